/*
 * Prints one line of text on a Zebra printer as a ZPL or CPCL label, over TCP or Bluetooth, using
 * the address, port or MAC stored in the SessionController config. Each send opens a connection,
 * asks checkPrinterStatus whether the printer is ready, writes the label only if it is, and then
 * closes. Problems are reported as OK dialogs on the application's current activity. The TCP
 * senders block the calling thread, while the Bluetooth senders do their work on a new thread for
 * each call.
 */
package com.welverex.android.tablet_generic.http;

import android.os.Looper;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.TcpPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterStatus;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;
import com.zebra.android.printer.ZebraPrinterLanguageUnknownException;

public class PrinterUtils {

	/**
	 * States are tested in the order ready, paused, head open, paper out, and the first that holds
	 * decides; any other state gives "Cannot Print.". A dialog is shown only when the printer is
	 * not ready. On a connection or printer-language error it shows the open-failure dialog and
	 * still returns true, so the caller goes on to write.
	 */
	private static boolean checkPrinterStatus(ZebraPrinterConnection thePrinterConn) {
		String status = null;
		boolean printStatus=true;
		try {
			
			ZebraPrinter printer = ZebraPrinterFactory
					.getInstance(thePrinterConn);
			PrinterStatus printerStatus = printer.getCurrentStatus();
			if (printerStatus.isReadyToPrint) {
				printStatus=true;
			} else if (printerStatus.isPaused) {
				status = "Cannot Print because the printer is paused.";
				printStatus=false;
				System.out.println("Cannot Print because the printer is paused.");
			} else if (printerStatus.isHeadOpen) {
				printStatus=false;
				status = "Cannot Print because the printer head is open.";				
				System.out.println("Cannot Print because the printer head is open.");
			} else if (printerStatus.isPaperOut) {
				printStatus=false;				
				status = "Cannot Print because the paper is out.";
				System.out.println("Cannot Print because the paper is out.");
			} else {
				printStatus=false;				
				status = "Cannot Print.";
				System.out.println("Cannot Print.");
			}
			
			if(status!=null){
			ViewUtils.showOkDialog(IGROAMApplication.getInstance().getCurrActivity(), status);
			}
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
			errorCannotOpen();
		} catch (ZebraPrinterLanguageUnknownException e) {
			e.printStackTrace();
			errorCannotOpen();
		}

		return printStatus;
	}

	private static void errorCannotOpen() {
		ViewUtils.showOkDialog(
				IGROAMApplication.getInstance().getCurrActivity(),
				"Cannot open the connection to printer");
	}

	private static String getIpAddress() {
		return SessionController.getInstance().config.igroam_printer_tcpip_address;
	}

	private static int getTcpIPPort() {

		// An empty port falls back to 9100. A non-numeric port throws NumberFormatException, which
		// the callers report as a connection failure.
		return SessionController.getInstance().config.igroam_printer_tcpip_port
				.length() > 0 ? Integer
				.parseInt(SessionController.getInstance().config.igroam_printer_tcpip_port)
				: 9100;
	}

	private static String getBtMacAddress() {
		return SessionController.getInstance().config.igroam_printer_mac_address;

	}

	/**
	 * Runs on the calling thread. The label is one ZPL format from ^XA to ^XZ whose single field
	 * holds textPrint, and getBytes uses the platform default charset.
	 */
	public static void sendZplOverTcp(String textPrint) {
		try {
			ZebraPrinterConnection thePrinterConn = new TcpPrinterConnection(
					getIpAddress(), getTcpIPPort());
			thePrinterConn.open();

			String zplData = "^XA" + "^FO20,20^A0N,25,25^FD" + textPrint
					+ "^FS" + "^XZ";
			if(checkPrinterStatus(thePrinterConn)){
			thePrinterConn.write(zplData.getBytes());
			}
			thePrinterConn.close();
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
			errorCannotOpen();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			errorCannotOpen();
		}
	}

	/**
	 * Same flow as sendZplOverTcp, but with a CPCL label: a header line, one TEXT command holding
	 * textPrint, then FORM and PRINT, each line ending in CRLF.
	 */
	public static void sendCpclOverTcp(String textPrint) {
		try {
			ZebraPrinterConnection thePrinterConn = new TcpPrinterConnection(
					getIpAddress(), getTcpIPPort());
			thePrinterConn.open();
			String cpclData = "! 0 200 200 210 1\r\n" + "TEXT 4 0 30 40 "
					+ textPrint + "\r\n" + "FORM\r\n" + "PRINT\r\n";
			if(checkPrinterStatus(thePrinterConn)){
			thePrinterConn.write(cpclData.getBytes());
			}
			thePrinterConn.close();
		} catch (ZebraPrinterConnectionException e) {
			e.printStackTrace();
			errorCannotOpen();
		} catch (NumberFormatException e) {
			e.printStackTrace();
			errorCannotOpen();
		}
	}

	public static void sendZplOverBluetooth(final String textPrint) {

		
		// Each call needs a fresh thread, because Looper.prepare may run only once per thread; the
		// looper is quit after the connection closes.
		Thread thread = new Thread(new Runnable() {
            public void run() {
                
                try {
                	ZebraPrinterConnection thePrinterConn = new BluetoothPrinterConnection(getBtMacAddress());                	
                	Looper.prepare();
                	thePrinterConn.open();
        			String zplData = "^XA" + "^FO20,20^A0N,25,25^FD" + textPrint
        					+ "^FS" + "^XZ";
        			if(PrinterUtils.checkPrinterStatus(thePrinterConn)){
        			thePrinterConn.write(zplData.getBytes());
        			}
        			Thread.sleep(500);
        			thePrinterConn.close();
        			Looper.myLooper().quit();
                  
                } catch (Exception e) {
                    e.printStackTrace();
                    PrinterUtils.errorCannotOpen();
             
                }

            } 
		});
		
		thread.start();
		

	}

	/**
	 * Bluetooth counterpart of sendCpclOverTcp. It runs the same open, check, write and close
	 * steps as sendZplOverBluetooth on its own thread.
	 */
	public static void sendCpclOverBluetooth(final String textPrint) {

		Thread thread = new Thread(new Runnable() {
            public void run() {                
                try {
                	ZebraPrinterConnection thePrinterConn = new BluetoothPrinterConnection(getBtMacAddress());
                	Looper.prepare();
            		thePrinterConn.open();
        			String cpclData = "! 0 200 200 210 1\r\n" + "TEXT 4 0 30 40 "
        					+ textPrint + "\r\n" + "FORM\r\n" + "PRINT\r\n";
        			 if(PrinterUtils.checkPrinterStatus(thePrinterConn)){
        			thePrinterConn.write(cpclData.getBytes());
        			 }
        			 Thread.sleep(500);
        			thePrinterConn.close();
        			Looper.myLooper().quit();
                } catch (Exception e) {
                    e.printStackTrace();
                    PrinterUtils.errorCannotOpen();
             
                }
            }
		});
		
		thread.start();
	}
}
