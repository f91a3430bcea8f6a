// Stand-in for the Zebra printer SDK's ZebraPrinterFactory: gives the printer on an open connection.
package com.zebra.android.printer;

import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(ZebraPrinterConnection connection)
            throws ZebraPrinterConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) {
            throw new ZebraPrinterConnectionException("The connection is not open");
        }
        return new ZebraPrinter(connection);
    }
}
