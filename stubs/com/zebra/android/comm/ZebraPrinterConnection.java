// Stand-in for the Zebra printer SDK's ZebraPrinterConnection: a link to a printer that bytes are written to.
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    void write(byte[] data) throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;

    boolean isConnected();
}
