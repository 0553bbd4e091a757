/*
 * Criteria holder; the constructor clears both dates, turns date use off and zeroes cliente.
 */
package br.com.midalix.jagenda.classes;

import java.util.Date;

public class Filtro {
  public Date inicio;
  public Date fim;
  public Boolean usardatas;
  public long cliente;

  public Filtro(){
    inicio = null;
    fim = null;
    usardatas = false;
    cliente = 0;
  }
}
