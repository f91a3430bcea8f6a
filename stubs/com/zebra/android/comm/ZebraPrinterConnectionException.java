// Stand-in for the Zebra printer SDK's ZebraPrinterConnectionException: a printer link failed.
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {
    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
