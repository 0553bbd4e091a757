/*
 * Settings holder whose constructor starts both strings empty and both numbers at zero.
 */
package br.com.midalix.jagenda.classes;

public class ConfigClasse {
  public String servlocal;
  public String servremoto;
  public int vendedor;
  public int filial;

  public ConfigClasse(){
    servlocal = "";
    servremoto = "";
    vendedor = 0;
    filial = 0;
  }
}
