/*
 * Checked exception holding only a message, used when a device connection fails.
 */
package br.com.midalix.jagenda.escpos.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message){
        super(message);
    }
}
