package br.com.midalix.jagenda.classes;

/**
 * Plain holder for vencto, valor and obs; all start at Java defaults.
 */
public class ParcelaClasse {
  public String vencto;
  public double valor;
  public String obs;

  public ParcelaClasse(){
  }
}
