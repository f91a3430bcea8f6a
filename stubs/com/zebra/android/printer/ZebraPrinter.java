// Stand-in for the Zebra printer SDK's ZebraPrinter: a printer on an open connection.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;

public class ZebraPrinter {
    private final ZebraPrinterConnection connection;

    ZebraPrinter(ZebraPrinterConnection connection) {
        this.connection = connection;
    }

    public PrinterStatus getCurrentStatus() {
        return new PrinterStatus(connection.isConnected());
    }
}
