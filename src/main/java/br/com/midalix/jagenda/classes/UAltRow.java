package br.com.midalix.jagenda.classes;

/**
 * Plain pair of strings, unidade and origem, both starting null.
 */
public class UAltRow {
  public String unidade;
  public String origem;

  public UAltRow(){

  }

}
