/*
 * Buffers outgoing bytes and pushes them to an output stream that subclasses set up in connect.
 * Callers append with write, then send writes and flushes the whole buffer, empties it and pauses
 * according to its size; send fails while no stream is set.
 */
package br.com.midalix.jagenda.escpos.connection;

import br.com.midalix.jagenda.escpos.exceptions.EscPosConnectionException;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream = null;
    /**
     * Pending bytes, appended in the order of write calls.
     */
    protected byte[] data = new byte[]{};

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] data) {
        byte[] newBuffer = new byte[data.length + this.data.length];

        System.arraycopy(this.data, 0, newBuffer, 0, this.data.length);
        System.arraycopy(data, 0, newBuffer, this.data.length, data.length);

        this.data = newBuffer;
    }

    public void send() throws EscPosConnectionException {
        this.send(0);
    }

    public void send(int delay) throws EscPosConnectionException {
        // The printer is not connected.
        if (!isConnected()) {
            throw new EscPosConnectionException("Unable to send data to device.");
        } else {
            try {
                this.outputStream.write(this.data);
                this.outputStream.flush();

                // Let's wait a little bit
                delay += this.data.length / 16;
                // Cleared only after a successful write and flush, so a failed write keeps the
                // pending bytes.
                this.data = new byte[]{};
                if (delay > 0) {
                    Thread.sleep(delay);
                }
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                throw new EscPosConnectionException(e.getMessage());
            }
        }
    }

    abstract public DeviceConnection connect() throws EscPosConnectionException;

    abstract public DeviceConnection disconnect();
}
