// Stand-in for the Zebra printer SDK's PrinterStatus. The stand-in cannot query a printer, so it
// knows only whether the link is open: ready to print when it is; paused, head open and paper out
// are never known and stay false.
package com.zebra.android.printer;

public class PrinterStatus {
    public final boolean isReadyToPrint;
    public final boolean isPaused = false;
    public final boolean isHeadOpen = false;
    public final boolean isPaperOut = false;

    PrinterStatus(boolean isReadyToPrint) {
        this.isReadyToPrint = isReadyToPrint;
    }
}
