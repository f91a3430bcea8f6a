// Stand-in for the Zebra printer SDK's BluetoothPrinterConnection: no Bluetooth printer link can be
// made here, so open always fails and nothing is ever connected.
package com.zebra.android.comm;

public class BluetoothPrinterConnection implements ZebraPrinterConnection {
    private final String macAddress;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    public void open() throws ZebraPrinterConnectionException {
        throw new ZebraPrinterConnectionException("Bluetooth printer " + macAddress + " is not available");
    }

    public void write(byte[] data) throws ZebraPrinterConnectionException {
        throw new ZebraPrinterConnectionException("The connection is not open");
    }

    /** Nothing is ever open, so there is nothing to close. */
    public void close() {
    }

    public boolean isConnected() {
        return false;
    }
}
