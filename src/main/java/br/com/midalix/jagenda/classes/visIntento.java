package br.com.midalix.jagenda.classes;

/**
 * Three-string holder whose constructor sets marca, modelo and ano empty.
 */
public class visIntento {
  public String marca;
  public String modelo;
  public String ano;

  public visIntento(){
    this.marca = "";
    this.modelo = "";
    this.ano = "";
  }

}
