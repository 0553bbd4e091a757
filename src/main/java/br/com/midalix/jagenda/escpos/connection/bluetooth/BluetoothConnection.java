/*
 * Opens an RFCOMM socket to a paired device with a fixed service UUID and hands the socket's
 * output stream to the inherited outputStream field, which is where DeviceConnection's writes go.
 * connect must run before any write. disconnect closes both the stream and the socket and sets
 * them to null, so the same object can connect again.
 */
package br.com.midalix.jagenda.escpos.connection.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import br.com.midalix.jagenda.escpos.connection.DeviceConnection;
import br.com.midalix.jagenda.escpos.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.util.UUID;

/**
 * Impressora Bluetooth pareada, ligada pela porta serial (RFCOMM).
 */
public class BluetoothConnection extends DeviceConnection {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;
    private BluetoothSocket socket = null;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public BluetoothConnection connect() throws EscPosConnectionException {
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            // Closes whatever was opened before the failure, so a half-open socket or stream is
            // not left behind when the exception is thrown.
            disconnect();
            throw new EscPosConnectionException("Unable to connect to bluetooth device.");
        }
        return this;
    }

    @Override
    public BluetoothConnection disconnect() {
        try {
            if (outputStream != null) outputStream.close();
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // These are set to null even when a close threw, so a later connect always starts with no
        // socket held.
        outputStream = null;
        socket = null;
        return this;
    }
}
