// Stand-in for the Zebra printer SDK's TcpPrinterConnection: a plain TCP socket to the printer's
// address and port; written bytes go to it unchanged.
package com.zebra.android.comm;

import java.io.IOException;
import java.net.Socket;

public class TcpPrinterConnection implements ZebraPrinterConnection {
    private final String address;
    private final int port;
    private Socket socket;

    public TcpPrinterConnection(String address, int port) {
        this.address = address;
        this.port = port;
    }

    public void open() throws ZebraPrinterConnectionException {
        try {
            socket = new Socket(address, port);
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException("Could not connect to " + address + ":" + port + ": " + e.getMessage());
        }
    }

    public void write(byte[] data) throws ZebraPrinterConnectionException {
        if (!isConnected()) {
            throw new ZebraPrinterConnectionException("The connection is not open");
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException("Write to " + address + ":" + port + " failed: " + e.getMessage());
        }
    }

    public void close() throws ZebraPrinterConnectionException {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException("Close failed: " + e.getMessage());
        } finally {
            socket = null;
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }
}
