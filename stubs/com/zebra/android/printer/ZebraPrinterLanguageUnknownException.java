// Stand-in for the Zebra printer SDK's ZebraPrinterLanguageUnknownException: the printer's control
// language could not be determined. The stand-in factory never raises it.
package com.zebra.android.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
