/*
 * Static helpers for an Android app: launching ACTION_SEND email intents, showing OK dialogs
 * through ViewUtils, formatting prices, splitting and replacing strings, and SAX-parsing XML. The
 * email methods build an Intent and fill in subject, body and recipients. Recipient strings that
 * hold several addresses go through parseString2Emails, and attachment types come from
 * getMIMEType2. Any exception before or during startActivity becomes a "no email available" dialog
 * and a false return. The split variants share one scanning loop and differ only in which empty
 * pieces they keep.
 */
package com.welverex.android.tablet_generic.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Utils {
	/**
	 * One formatter is shared by every call, and formatPrice resets its fraction digits each time
	 * before using it; its format follows the default locale.
	 */
	static private NumberFormat formater = NumberFormat.getInstance();

	public static void log(String TAB, String message) {
		System.out.println(TAB + ": " + message);
	}

	/**
	 * The output always has exactly two decimals, using NumberFormat's default half-even rounding;
	 * for example 1234.5 becomes "1,234.50" in a US locale.
	 */
	public static String formatPrice(double baseprice) {
		formater.setMaximumFractionDigits(2);
		formater.setMinimumFractionDigits(2);

		return formater.format(baseprice);
	}
	
	public static boolean sendingASingleFile( Context context, String emailTo, String subject,String bodyContent, File attachmentFile) {
		boolean sent= true;
		try{
			Intent thesendMailAppIntent = new Intent(Intent.ACTION_SEND);							
			thesendMailAppIntent.setType(getMIMEType2(attachmentFile));			
			thesendMailAppIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( attachmentFile));
			
			
			final String[] em =new String[]{emailTo};
			thesendMailAppIntent.putExtra(Intent.EXTRA_EMAIL, em);			
			thesendMailAppIntent.putExtra(Intent.EXTRA_SUBJECT, subject );
	        thesendMailAppIntent.putExtra(Intent.EXTRA_TEXT, bodyContent );
	        context.startActivity(thesendMailAppIntent);
		}
		catch(Exception e){			
			ViewUtils.showOkDialog(context, context.getString(R.string.no_email_available));
			sent = false;
		}
		return sent;
	}
	
	/**
	 * emailTo and emailCC may each hold several addresses separated by commas or semicolons. A
	 * null address string makes the tokenizer throw inside the try, which is reported with the
	 * same dialog as a missing mail app.
	 */
	public static boolean sendingASingleFile( Context context, String emailTo, String emailCC, String subject, String bodyContent, File attachmentFile) {
		boolean sent= true;
		try{
			Intent thesendMailAppIntent = new Intent(Intent.ACTION_SEND);							
			thesendMailAppIntent.setType(getMIMEType2(attachmentFile));			
			thesendMailAppIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile( attachmentFile));
			
			final String[] emailTOs = parseString2Emails(emailTo);
			final String[] emailCCs = parseString2Emails( emailCC);
			thesendMailAppIntent.putExtra(Intent.EXTRA_EMAIL, emailTOs);			
			thesendMailAppIntent.putExtra(Intent.EXTRA_CC, emailCCs);
			thesendMailAppIntent.putExtra(Intent.EXTRA_SUBJECT, subject );
	        thesendMailAppIntent.putExtra(Intent.EXTRA_TEXT, bodyContent );
	        context.startActivity(thesendMailAppIntent);
		}
		catch(Exception e){			
			ViewUtils.showOkDialog(context, context.getString(R.string.no_email_available));
			sent = false;
		}
		return sent;
	}
	  /**
	   * Runs of delimiters collapse and spaces are not trimmed, so "a; b,,c" yields ["a", " b",
	   * "c"]; the array is sized from countTokens, so it has no empty slots.
	   */
	  private static String[] parseString2Emails(String manyEmailStr ){
			StringTokenizer tokens = new StringTokenizer(manyEmailStr,",;" );
		 	String[] emails = new String[ tokens.countTokens() ];
		 	int i = 0;
			while ( tokens.hasMoreElements() ) {
				String object = (String) tokens.nextElement();
				emails[ i ] = object;
				i++;
			}
			
		  return emails;
	  }
	  /**
	   * The extension is the text after the last dot, lowercased, so "report.PDF" gives
	   * application/pdf. A name without a dot uses the whole name as the extension. Anything other
	   * than pdf or txt falls back to text/html.
	   */
	  private static String getMIMEType2(File f) {
		    String type = null;
		    String end = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase();
		    type = "text/html";
		    if (end.equals("pdf")) {
		      type = "application/pdf";
		    }
		    if (end.equals("txt")) {
		      type = "text/plain";
		    }
		    return type;
		  }
	/**
	 * The single address is placed in both the To and the CC fields, and the body is sent as
	 * text/html with no attachment.
	 */
	public static boolean email_us(Context context, String subject, String email, String body) {
		boolean sent = true;
		IGROAMApplication.log( Utils.class.getSimpleName(), "EMAIL TO: "+ email );
		
		try{
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject );
		    
		    final String[] emails = new String[]{email};
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, emails );
		    emailIntent.putExtra(Intent.EXTRA_CC, emails );
		    emailIntent.setType("text/html");
		    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		    context.startActivity(emailIntent);
		}
		catch(Exception e){			
			ViewUtils.showOkDialog(context, context.getString(R.string.no_email_available));
			sent = false;
		}
		return sent;
	}
public static boolean email_us(Context context, String subject, String emailTo, String emailCC, String body) {
		boolean sent = true;
		IGROAMApplication.log(Utils.class.getSimpleName(), "EMAIL TO: "+ emailTo );
		
		try{
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject );
		    
		    final String[] emailsTO = parseString2Emails(emailTo);
		    final String[] emailsCC = parseString2Emails( emailCC);
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailsTO );
		    emailIntent.putExtra(Intent.EXTRA_CC, emailsCC );
		    emailIntent.setType("text/html");
		    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		    context.startActivity(emailIntent);
		    
		}
		catch(Exception e){			
			ViewUtils.showOkDialog(context, context.getString(R.string.no_email_available));
			sent = false;
		}
		return sent;
	}

	public static void requestAddContact(String PIN, String message, String user, String subject) {
	}
	
	/**
	 * The dialog text is built from dispatcher.getResult(), so the dispatcher must already hold a
	 * result when this is called.
	 */
	public static void requestFailed(Context context, Dispatcher dispatcher) {
		ViewUtils.showOkDialog(context, "Request failed. Detail: " + dispatcher.getResult());
	}
	
	public static void inform(Context context, String message) {
		ViewUtils.showOkDialog(context, message);
	}
	public static void alert(Context context, String message) {
		ViewUtils.showOkDialog(context, message);
	}

	public static void requestSucceeded(Context context, Dispatcher dispatcher) {
		ViewUtils.showOkDialog(context, "Successful. Detail: " + dispatcher.getResult());
		return;
	}

	/**
	 * Splits on commas, drops blank pieces and trims the rest, as split(original, separator) does
	 * below.
	 */
	public static String[] split(String original) {
		final String separator = ",";
		return Utils.split(original, separator );
	}
	public static String[] splitbySpace(String original) {
		final String separator = " ";
		return Utils.split(original, separator );
	}
	

	/**
	 * Pattern and replacement are matched literally, not as regular expressions; a null source
	 * gives "". Example: ("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static String replaceAll(String source, String pattern, String replacement) {

		if (source != null) {
			final StringBuffer sb = new StringBuffer();
			int idx = 0;
			int patIdx = 0;
			while ((idx = source.indexOf(pattern, patIdx)) != -1) {
				sb.append(source.substring(patIdx, idx));
				sb.append(replacement);
				patIdx = idx + pattern.length();
			}
			sb.append(source.substring(patIdx));
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Keeps piece positions: blank pieces leave a null slot instead of being removed. "a,,b" gives
	 * ["a", null, "b"], and "a," gives ["a", null] because the empty tail is still added and then
	 * left null.
	 */
	public static String[] splitKeepEmpty( String original, String separator) {
		final Vector<String> nodes = new Vector<String>();

		int index = original.indexOf(separator);

		while (index >= 0) {
			final String value = original.substring(0, index);
			if (null != value) {
				nodes.addElement(value);
			}
			original = original.substring(separator.length() + index);

			index = original.indexOf(separator);
		}

		if (null != original) {
			nodes.addElement(original);
		}

		final String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				final String value = nodes.elementAt(loop);
				if ((null != value) && (value.trim().length() > 0)) {
					result[loop] = value.trim();
				}

			}
		}
		return result;
	}

	/**
	 * Blank pieces are dropped and the rest are trimmed. For example, " a , ,b," is scanned as " a
	 * ", " " (skipped), "b" and an empty tail (skipped), which gives ["a", "b"]. original must not
	 * be null.
	 */
	public static String[] split(String original, String separator) {
		final Vector<String> nodes = new Vector<String>();

		int index = original.indexOf(separator);

		while (index >= 0) {
			final String value = original.substring(0, index);
			if ((null != value) && (value.trim().length() > 0)) {
				nodes.addElement(value);
			}
			original = original.substring(separator.length() + index);
			index = original.indexOf(separator);
		}

		if ((null != original) && (original.trim().length() > 0)) {
			nodes.addElement(original);
		}

		final String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				final String value = nodes.elementAt(loop);
				if ((null != value) && (value.trim().length() > 0)) {
					result[loop] = value.trim();
				}

			}
		}
		return result;
	}

	/**
	 * Blank pieces before the last separator are dropped, but the final piece is always added and
	 * trimmed, even when empty. So "a,b," gives ["a", "b", ""].
	 */
	public static String[] splitKeepOriginal(String original, String separator) {
		final Vector<String> nodes = new Vector<String>();
		int index = original.indexOf(separator);

		while (index >= 0) {
			final String value = original.substring(0, index);
			if ((null != value) && (value.trim().length() > 0)) {
				nodes.addElement(value);
			}
			original = original.substring(separator.length() + index);
			index = original.indexOf(separator);
		}
		nodes.addElement(original);

		final String[] result = new String[nodes.size()];
		if (nodes.size() > 0) {
			for (int loop = 0; loop < nodes.size(); loop++) {
				final String value = nodes.elementAt(loop);
				result[loop] = value.trim();
			}
		}
		return result;
	}

	/**
	 * The parser is non-validating and namespace-aware. The stream is always closed in the finally
	 * block, so callers must not reuse it after this returns or throws.
	 */
	public static void parseXML(InputStream in, DefaultHandler handler) throws IOException, SAXException {
		final SAXParserFactory parser = SAXParserFactory.newInstance();
		parser.setValidating(false);
		parser.setNamespaceAware(true);
		// keep external entities from being resolved
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (final Exception e) {
			// the parser does not support these features
		}
		// Any parse failure, including a SAXException raised by the handler, is rethrown as an
		// IOException that carries only the original message.
		try {
			parser.newSAXParser().parse(in, handler);
		} catch (final Exception e) {
			throw new IOException(e.getMessage());

		} finally {
			closeQuietly(in);
		}

	}

	/**
	 * A null stream is ignored, and errors while closing are printed rather than thrown, which
	 * lets this run inside finally blocks without hiding the first exception.
	 */
	public static void closeQuietly(InputStream in) {
		if (null != in) {
			try {
				in.close();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
