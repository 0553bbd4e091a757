/*
 * Pairs an old and a new integer id. The two-argument constructor takes the old id first. The
 * no-argument one leaves both ids at zero.
 */
package br.com.midalix.jagenda.classes;

public class IdAlterado {

  private int idNovo;
  private int idAntigo;

  public IdAlterado(int idAntigo, int idNovo){
    this.idAntigo=idAntigo;
    this.idNovo = idNovo;
  }

  public IdAlterado(){

  }

  public int getIdNovo() {
    return idNovo;
  }

  public void setIdNovo(int idNovo) {
    this.idNovo = idNovo;
  }

  public int getIdAntigo() {
    return idAntigo;
  }

  public void setIdAntigo(int idAntigo) {
    this.idAntigo = idAntigo;
  }
}
