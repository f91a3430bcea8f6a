/*
 * Holds static helpers for a tablet client that talks to a SOAP server. callSoap checks the
 * network, arms a five-minute timer and records the caller's callback. soap then picks the plain
 * or TLS path from the session URL, posts the envelope built by soapToXML, and extracts and
 * base64-decodes the method's Result element. The static callback and pollTask fields are shared
 * across calls: the timer fires stopConnection, which lets a WaitScreen callback offer a retry,
 * while the submit methods stop the timer once a response arrives and close the wait screen on
 * exit. checkError and getTagContent read status and message tags out of returned XML by plain
 * string search, and the remaining members are config readers plus string, enum, serialization,
 * hex and date utilities.
 */
package com.welverex.android.tablet_generic.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.uis.ResponseCallback;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public final class MiscUtils {

	/**
	 * Throwing here makes any attempt to construct the class fail, including one made through
	 * reflection.
	 */
	private MiscUtils() {
		throw new Error();
	}

	/**
	 * Shared by every request: callSoap overwrites it on each call, and the timeout task and
	 * closeCallBack act on whichever callback was stored last.
	 */
	public static ResponseCallback callback=null;
	/**
	 * Joined to the folder from getFolderInSDCARD by both storeConfig and readConfigFromSDCARD, so
	 * the two address the same file.
	 */
	private static String FILE_NAME="igroam_config.xml";

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

	/**
	 * Treats any completion status other than "ok" (compared case-insensitively) as a failure,
	 * including a missing status tag, which getTagContent returns as an empty string. On failure
	 * it shows one OK dialog and returns true; otherwise it returns false and shows nothing.
	 */
	public static boolean checkError(Activity mainActivity, String theXML) {
		boolean hasError = false;
        String service_status = MiscUtils.getTagContent(theXML, "service-completion-status", false);

        IGROAMApplication.log(mainActivity.getClass().getSimpleName(), "service_status: " + service_status);
		if (!service_status.equalsIgnoreCase("ok")) {
			String message = getTagContent(theXML, "service-error-display-message", false);
	
			// With no display message, the raw XML is shown with the generic error string if the
			// error tag is also empty; otherwise the error text is passed along with the blank
			// message.
			if (message.trim().length() == 0) {
				String			error = getTagContent(theXML, "error", false);
				
				if (error.trim().length() == 0) {
					
					ViewUtils.showOkDialog(mainActivity, theXML, mainActivity.getString(R.string.gen_error));
				}
				else {
					ViewUtils.showOkDialog(mainActivity, error, message);
				}
			} else {
                // With a display message, it is shown alone unless an error tag is also present,
                // in which case both are passed.
                String error = getTagContent(theXML, "error", false);
				if (error.trim().length() == 0) 
					ViewUtils.showOkDialog(mainActivity, message);
				else{
					ViewUtils.showOkDialog(mainActivity, error, message);
				}
				
			}
			hasError = true;
		}
		return hasError;
	}
	public void decodeData(int typeloading, String theXML){
		String tag = "";
    	if(typeloading ==Constant.LOAD_CC_AUTH){
    		tag = "AuthCCResult";
    	}else if(typeloading ==Constant.LOAD_AUTH_ROOM)tag = "AuthRoomResult";
    	else if(typeloading ==Constant.LOAD_MOD_AUTH)tag = "ModifyAuthResult";
    	else if(typeloading ==Constant.LOAD_IGR_AUTH)tag = "AuthUserResult";
    	else if(typeloading ==Constant.LOAD_IGR_OPEN_CHECK)tag = "GetOpenChecksResult";
    	else if(typeloading ==Constant.LOAD_CALC_ORDER)tag = "GetOrderAmountResult";
    	else if(typeloading ==Constant.LOAD_ROOMACCOUNT)tag = "GetRoomAccountsResult";
    	else if(typeloading ==Constant.LOAD_IGR_CURRENT_CONFIG)tag = "IsConfigCurrentResult";
    	else if(typeloading ==Constant.LOAD_ORDER_SUMMARY)tag = "GetOrderSummaryResult";
    	else
		tag = "SendCheckResult";
		
		 String tag1 = String.format("<%s>", tag);
	     String tag2 = String.format("</%s>", tag);
	     int pos2 = theXML.indexOf(tag2);
	     int pos1 = theXML.indexOf(tag1);
	     
	     if(pos2 > 0){
	    	 theXML = theXML.substring(pos1 + tag1.length(), pos2);
	    	
	    	theXML= SessionController.decodeBase64WithString(theXML);
	    	
	     }
	}
	/**
	 * Matches the first closing tag and the first opening tag by exact text, so a tag with
	 * attributes such as <a id="1"> is not found. Example: for source "<a>x</a>" and tag "a",
	 * pos1=0 and pos2=4. Without tags it returns substring(3,4) = "x", and with tags it returns
	 * substring(0,8) = "<a>x</a>".
	 */
	public static String getTagContent(String source, String tagName, boolean includeTag) {
	     String tag1 = String.format("<%s>", tagName);
	     String tag2 = String.format("</%s>", tagName);
	     int pos2 = source.indexOf(tag2);
	     int pos1 = source.indexOf(tag1);
	     
	     // Yields "" when the closing tag is absent or sits at index 0.
	     if(pos2 > 0)
	    	 if (includeTag)
	    		 return source.substring(pos1, tag2.length() + pos2);
	    	 else
	    		 return source.substring(pos1 + tag1.length(), pos2);
		return "";
	}
	
	/**
	 * Reads the whole raw resource into a string using the platform default charset. Any failure
	 * is printed and leaves the result empty.
	 */
	public static String readFloorConfig(Context ctx) {
		String newFloorConfig = "";

		try {
			InputStream inputStream = ctx.getResources().openRawResource(R.raw.floor_section);

			byte[] inputBuffer = new byte[inputStream.available()];
			inputStream.read(inputBuffer);
			inputStream.close();

			newFloorConfig = new String(inputBuffer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return newFloorConfig;
	}
	
	/**
	 * Overwrites the config file with the XML encoded in the platform default charset. When no
	 * folder is available it only logs, and I/O errors are printed rather than thrown.
	 */
	public static void storeConfig(String xmlContent) {
		try {
			if (IGROAMApplication.getFolderInSDCARD() != null) {
				IGROAMApplication.log(MiscUtils.class.getSimpleName(), " ****** STORE NEW CONFIG: " + xmlContent);
				
				String logPath =IGROAMApplication.getFolderInSDCARD().getAbsolutePath() + File.separator + FILE_NAME; 
				IGROAMApplication.log("MiscUtils.storeConfig", "Store the file to:" + logPath);
				
				File f = new File(logPath);
				FileOutputStream fos = new FileOutputStream(f);
				
	    		fos.write(xmlContent.getBytes());
	    		
	    		fos.flush();
	    		fos.close();
	    	} else {
	    		IGROAMApplication.log(MiscUtils.class.getSimpleName(), " ****** CAN NOT STORE NEW CONFIG: " + xmlContent);
	    	}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads back the file written by storeConfig line by line, adding "\n" after each line, so a
	 * non-empty result always ends with a newline. Returns "" when the folder is unavailable or
	 * the file cannot be opened.
	 */
	public static String readConfigFromSDCARD() {
		String config = "";

		try {
			if (IGROAMApplication.getFolderInSDCARD() != null) {
				String logPath =IGROAMApplication.getFolderInSDCARD().getAbsolutePath() + File.separator + FILE_NAME;
				IGROAMApplication.log(MiscUtils.class.getSimpleName(), "*** CONF PATH: " + logPath);
				
				File f = new File(logPath);
				FileInputStream fos = new FileInputStream(f);

				StringBuffer buf=new StringBuffer();
				BufferedReader reader=new BufferedReader(new InputStreamReader(fos));
				if (fos != null) {
		            String str;
		            while ((str = reader.readLine()) != null) {
		            	buf.append(str + "\n" );
		            }
		        }
		        
		        fos.close();
		        return buf.toString();
			} else {
				IGROAMApplication.log(MiscUtils.class.getSimpleName(), "*** NOT FOUND SDCARD PATH: " +
						"");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return config;
	}
	
	/**
	 * Reads a raw resource the same way as readFloorConfig, but takes the application context from
	 * the application singleton instead of a parameter.
	 */
	public static String readTestHydeConfig() {
		String newFloorConfig = "";

		try {
			IGROAMApplication.log("MiscUtils.readTestHydeConfig", "Read test Hyde config: igroam_config_sept07_2012");
			
			Context ctx = IGROAMApplication.getInstance().getApplicationContext();
			InputStream inputStream = ctx.getResources().openRawResource(R.raw.igroam_config_sept07_2012);

			byte[] inputBuffer = new byte[inputStream.available()];
			inputStream.read(inputBuffer);
			inputStream.close();

			newFloorConfig = new String(inputBuffer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return newFloorConfig;
	}
	
	/**
	 * Loads another raw resource through the application context, with the same empty-on-failure
	 * behaviour.
	 */
	public static String readHydeConfig() {
		String newFloorConfig = "";

		try {
			IGROAMApplication.log("MiscUtils.java", "Reading HYDE hyde_igroam_config_aug2012 - FOR LOAD MENUS");
			
			Context ctx = IGROAMApplication.getInstance().getApplicationContext();
			InputStream inputStream = ctx.getResources().openRawResource(R.raw.hyde_igroam_config_aug2012);

			byte[] inputBuffer = new byte[inputStream.available()];
			inputStream.read(inputBuffer);
			inputStream.close();

			newFloorConfig = new String(inputBuffer);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return newFloorConfig;
	}	
	
	/**
	 * Sentinel object; as a plain new Object it equals only itself.
	 */
	public static final Object NULL=new Object();

	/**
	 * Places nulls before or after every non-null value depending on nullFirst, and otherwise
	 * defers to compareTo. Example: with nullFirst true, (null, "a") gives -1, ("a", null) gives 1
	 * and (null, null) gives 0.
	 */
	public static <T extends Comparable<? super T>> int nullCompare(T o1, T o2, boolean nullFirst) {
		final int nullCompareToObject=nullFirst ? -1 : 1;
		return o1==null ? o2==null ? 0 : nullCompareToObject : o2==null ? -nullCompareToObject : o1.compareTo(o2);
	}

	/**
	 * Builds the SOAP 1.1 envelope text by hand. The request name becomes the body element in
	 * namespace "SMC", and each property becomes a child element holding its value's string form,
	 * in property order. For example, request "AuthUser" with property id=7 yields <AuthUser
	 * xmlns="SMC"><id>7</id></AuthUser> inside soap:Body. Returns null if building fails.
	 */
	public static String soapToXML(SoapObject request) {
		try {
			String	soapXML;
			
			soapXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			soapXML += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			soapXML += "<soap:Body>";
			soapXML += "<" + request.getName() + " xmlns=\"SMC\">";
			for (int x=0; x<request.getPropertyCount(); x++) {
				PropertyInfo info = new PropertyInfo();
				
				request.getPropertyInfo(x, info);
				soapXML += "<" + info.getName() + ">" + request.getProperty(info.getName()) + "</" + info.getName() + ">";
			}
			soapXML += "</" + request.getName() + ">";
			soapXML += "</soap:Body>";
			soapXML += "</soap:Envelope>";
			IGROAMApplication.log(MiscUtils.class.getSimpleName(), "SOAP XML: " + soapXML);
			return soapXML;
		} catch (Exception e) {
            e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Pending timeout task; it is non-null only between startTimer and the next stopTimer.
	 */
	public static TimerTask		pollTask;
	
	/**
	 * Arms a one-shot task that calls stopConnection after 300000 ms (five minutes). Each call
	 * creates a new Timer and replaces pollTask, so stopTimer can cancel only the most recent
	 * task.
	 */
	public static void startTimer() {
		Timer				timer = new Timer();
		
		pollTask = new TimerTask() {
			@Override
			public void run() {
				IGROAMApplication.log(MiscUtils.class.getSimpleName(), "TIMETASK RUN");
				stopConnection();
			}
		};
		IGROAMApplication.log(MiscUtils.class.getSimpleName(), "SCHEDULE TIMETASK AGAIN: 300000");
		timer.schedule(pollTask, 300000L);
	}
	
	/**
	 * When called by the timer it runs on the Timer's thread. It acts only while pollTask is still
	 * set: it clears the timer and, when the callback is a WaitScreen, lets it offer a retry.
	 */
	public static void stopConnection() {
		try {
			if (pollTask != null){
				stopTimer();
				if (callback instanceof WaitScreen)
					((WaitScreen)callback).doneOfferingRetry();
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Cancels and clears the pending task; with no task set it only reassigns null. Any exception
	 * is swallowed.
	 */
	public static void stopTimer() {
		try {
			if (pollTask != null) {
				IGROAMApplication.log(MiscUtils.class.getSimpleName(), "STOP TIMETASK");
				pollTask.cancel();
			}
			pollTask = null;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null without sending anything when the network check fails. Otherwise the timer is
	 * armed before the request, so a stalled exchange still reaches the retry path.
	 */
	public static String callSoap(String methodName, SoapObject request,ResponseCallback callback) {
		String res = null;
		// check network
        if (IGROAMApplication.getInstance().checkNetwork()) {
        	// The callback must be stored before soap runs, because the submit methods close it in
        	// their finally blocks.
        	startTimer();
			MiscUtils.callback = callback;
			res = soap(methodName, request);
			IGROAMApplication.log(MiscUtils.class.getSimpleName(), "SOAP RES: " + res);
		} else  {
			// The caller hands the null result to its callback once this returns; the message is
			// shown on the main thread.
			if (callback instanceof WaitScreen && ((WaitScreen)callback)._context instanceof Activity) {
				final Context context = ((WaitScreen)callback)._context;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						ViewUtils.showOkDialog(context, IGROAMApplication.getInstance().getString(R.string.network_error));
					}
				});
			}

		}
	
		return res;
	}

    /**
     * Alternative request path through ksoap2 that soap does not call. The envelope is SOAP 1.1
     * with .NET encoding, the SOAPAction is "SMC/" plus the method name, and the response is
     * base64-decoded. Any failure returns the exception's text instead of throwing.
     */
    public static String callHTTPSoap(String methodName, SoapObject request) {
        String resultSoapString = "";
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;
        String URL = SessionController.getInstance().getFullURL();
        HttpTransportSE httpTransport = new HttpTransportSE(URL);
        httpTransport.debug = true;
        IGROAMApplication.log("SOAP REQUEST ------------- >>>>>>>>>>> ", request.toString());
        try {
            httpTransport.call("SMC/" + methodName, envelope);
            resultSoapString = SessionController.decodeBase64WithString(envelope.getResponse().toString());
			IGROAMApplication.log("SOAP RESPONSE ------------- >>>>>>>>>>> ", resultSoapString);
        } catch (IOException e) {
            resultSoapString = e.toString();
			e.printStackTrace();
        } catch (XmlPullParserException e) {
            resultSoapString = e.toString();
            e.printStackTrace();
        } catch (Exception e) {
            resultSoapString = e.toString();
            e.printStackTrace();
        }

        return resultSoapString;
    }

    /**
     * Checks whether the session URL contains "https:"; soap uses the result to choose between
     * SubmitSSL and SubmitHttp.
     */
    private static boolean isHttps() {
		String URL = SessionController.getInstance().getFullURL();

        return URL.contains("https:");
    }

    /**
     * The element sought in the reply is the method name plus "Result". For example, "AuthUser"
     * looks for <AuthUserResult>…</AuthUserResult>, and its text is base64-decoded by the submit
     * method.
     */
    public static String soap(String methodName, SoapObject request) {

		if (isHttps()) {
	        return SubmitSSL(soapToXML(request), methodName + "Result");
		} else {
	        return SubmitHttp(soapToXML(request), methodName + "Result");
		}
    }
	
	/**
	 * Posts the envelope over HttpURLConnection and returns the decoded text of FindTag. Failures
	 * also come back as strings: a fixed message when the connection cannot be set up, "Can not
	 * find tag: <…>" when the tag is missing, or the exception's message.
	 */
	public static String SubmitHttp(String Request, String FindTag)
	{   
		    HttpURLConnection con = null;

		    int IDX = 0; 
		    String soap_response = "";
		    String myURL = SessionController.getInstance().getFullURL();

		    // Logs the request in 3000-character slices so long envelopes are not cut by log entry
		    // limits. For example, a 7000-character request logs slices 0–3000, 3000–6000 and
		    // 6000–7000.
		    for (IDX = 0; IDX< Request.length(); IDX+=3000)
		    {
		    	int pos = IDX+3000; 
		    	if (pos > Request.length())
		    		pos = Request.length();
		    	String item = Request.substring(IDX, pos);
		    	Log.i(MiscUtils.class.getSimpleName(), "SOAP 1: " + item);
		    }
		    Log.i(MiscUtils.class.getSimpleName(), "SOAP LENGTH: "+Request.length());
		    try
		    {
				 URL myurl = new URL(myURL);
				 // Content-Length uses the UTF-8 byte count rather than the character count, so
				 // multi-byte characters are measured correctly.
				 byte[] body = Request.getBytes("UTF-8");
				 
				 // Turns off HTTP keep-alive for the whole process, so each request opens a fresh
				 // connection.
				 System.setProperty("http.keepAlive", "false");
				 
				 try
				 {	
					 con = (HttpURLConnection) myurl.openConnection();
					 con.setRequestMethod("POST"); //Set method POST
					 con.setRequestProperty("Content-Type", "text/xml; charset=utf-8"); // Set format
					 con.setRequestProperty("Content-Length",""+ body.length);  //Set the Length
					 con.setUseCaches(false);
					 con.setDoInput(true);
					 con.setDoOutput(true);			
				 }
				 catch(Exception e)
				 {
					 return "Cannot open connection. Please check your network!";
				 }

				 DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				 wr.write(body); //Write the request
				 wr.flush();
				 wr.close();
				 
				 //Get Response	
				 DataInputStream is = new DataInputStream (con.getInputStream());
				 StringBuffer response = new StringBuffer(); 
				 String line;
				 // The timer stops only after getInputStream returns, once the server has begun
				 // replying, so the five-minute timeout covers connecting, sending and waiting.
				 stopTimer();
				 // Lines are joined without separators, so the extracted text carries no line
				 // breaks from the response.
				 while((line = is.readLine()) != null) { 
					 response.append(line)	; 
				 }
				 is.close();
				 String FindMe = "<" + FindTag + ">";
				 int start = response.indexOf(FindMe) + FindMe.length();
				 int end   = response.indexOf("</" + FindTag);
				 if (start >= 0 && end >= 0)
				 {
				 	soap_response = response.substring(start, end);
				 	soap_response = SessionController.decodeBase64WithString(soap_response);
				 }
				 else
				 {
					soap_response = "Can not find tag: " + FindMe;
				 }
			 }
			 catch(Exception ex) 
			 { 
				 ex.printStackTrace();
				 stopTimer();
				 return ex.getMessage();
			 }
			 finally
			 {
				 // Runs on every exit, including the early connection-failure return, so a
				 // WaitScreen callback is closed however the request ends.
				 closeCallBack();
			 }
		return soap_response;
	}
	
	private static void closeCallBack() {
		if (callback instanceof WaitScreen) {
			((WaitScreen)callback).closeWaitScreen();
		}
	}

	/**
	 * Same exchange as SubmitHttp but over HttpsURLConnection; it logs the URL instead of the
	 * request body.
	 */
	public static String SubmitSSL(String Request, String FindTag)
		{   
			    HttpsURLConnection con = null;
			    String myURL = SessionController.getInstance().getFullURL();
			    try
			    {
					 IGROAMApplication.log(MiscUtils.class.getSimpleName(), "SOAP URL: " + SessionController.getInstance().getFullURL());
					 URL myurl = new URL(myURL);
					 byte[] body = Request.getBytes("UTF-8");
					 System.setProperty("http.keepAlive", "false");
					 
					 try
					 {	
						 con = (HttpsURLConnection) myurl.openConnection();
						 con.setRequestMethod("POST"); //Set method POST
						 con.setRequestProperty("Content-Type", "text/xml; charset=utf-8"); // Set format
						 con.setRequestProperty("Content-Length",""+body.length);  //Set the Length
						 con.setUseCaches(false);
						 con.setDoInput(true);
						 con.setDoOutput(true);			
		
					 }
					 catch(Exception e)
					 {
						 return "Cannot open connection. Please check your network!";
					 }

					 DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					 wr.write(body); //Write the request
					 wr.flush();
					 wr.close();
					 
					 //Get Response	
					 DataInputStream is = new DataInputStream (con.getInputStream());
					 StringBuffer response = new StringBuffer(); 
					 String line;
					 stopTimer();
					 while((line = is.readLine()) != null) { 
						 response.append(line); 
					 }
					 is.close();
					 String FindMe = "<" + FindTag + ">";
					 int start = response.indexOf(FindMe) + FindMe.length();
					 int end   = response.indexOf("</" + FindTag);
					 String soap_response;
					 if (start >= 0 && end >= 0)
					 {
					 	soap_response = response.substring(start, end);
					 	soap_response  = SessionController.decodeBase64WithString(soap_response);
					 }
					 else
					 {
						soap_response = "Can not find tag: " + FindMe;
					 }
					 return soap_response;
				 }
				 catch(Exception ex) 
				 { 
					 ex.printStackTrace();
					 stopTimer();
					 return ex.getMessage();
				 }
				finally{
					 closeCallBack();
				}
		}

    public static void allowAllSSL() {
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});

	}

    private static void trustAllHosts() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			public void checkClientTrusted(javax.security.cert.X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			public void checkServerTrusted(javax.security.cert.X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			public void checkClientTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType)
					throws CertificateException {
			}
				
		}};

		// Install the all-trusting trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * Returns the constant that follows the given one, wrapping from the last constant to the
	 * first, or the same constant when next is false. Example: in an enum A, B, C, passing C with
	 * next true gives A.
	 */
	public static <T extends Enum<T>> T nextOrThis(T constant, boolean next) {
		if (next) {
			Class<T> clazz=constant.getDeclaringClass();
			T[] values=clazz.getEnumConstants();
			int ordinal=constant.ordinal()+1;
			if (ordinal>=values.length) {
				ordinal=0;
			}
			constant=values[ordinal];
		}
		return constant;
	}

	/**
	 * Collects the interfaces declared directly on the class and then on each superclass up to
	 * Object, in that order. Interfaces extended by those interfaces are not added, and an
	 * interface declared at two levels appears twice.
	 */
	public static List<Class<?>> getInterfaces(Class<?> clazz) {
		List<Class<?>> result=new ArrayList<Class<?>>();
		Class<?> cl=clazz;
		while (cl!=Object.class) {
			List<Class<?>> interfaces=Arrays.asList(cl.getInterfaces());
			result.addAll(interfaces);
			cl=cl.getSuperclass();
		}
		return result;
	}
	
	/**
	 * Maps null, and strings made only of whitespace such as "  ", to null; any other string is
	 * returned unchanged and untrimmed.
	 */
	public static String nullIfEmptyOrWhitespace(String str) {
		if (str==null) {
			str=null;
		} else {
			if (str.trim().length()==0) {
				str=null;
			}
		}
		return str;
	}
	
	public static String emptyIfNull(String str) {
		if (str==null) {
			str="";
		}
		return str;
	}
	
	public static boolean isEmptyOrWhitespace(String str) {
		return nullIfEmptyOrWhitespace(str)==null;
	}
	
	/**
	 * Unlike isEmptyOrWhitespace, this does not trim, so " " is not empty here.
	 */
	public static boolean isEmpty(String str) {
		return str==null||str.length()==0;
	}

	/**
	 * Two nulls count as equal, a null and a non-null do not, and otherwise o1.equals decides.
	 */
	public static <T> boolean nullEquals(T o1, T o2) {
		return o1==null?o2==null:o1.equals(o2);
	}
	
	/**
	 * The file stream is closed by deserialize.
	 */
	public static Serializable deserializeFromFile(File file) throws IOException{		
		return deserialize(new FileInputStream(file));
	}
	
	/**
	 * Resolves each class by name through the loader that loaded this class, and closes the stream
	 * in all cases, including failure. A null stream yields null, and a class that cannot be found
	 * is rethrown as an unchecked RuntimeException.
	 */
	public static Serializable deserialize(InputStream stream) throws IOException{

		Serializable result;

		if(stream==null){
			result=null;
		}else{
			try{	

				ObjectInputStream in=new ObjectInputStream(stream){
					protected Class<?> resolveClass(ObjectStreamClass objectStreamClass) throws ClassNotFoundException{						
						return Class.forName(objectStreamClass.getName(),true,MiscUtils.class.getClassLoader());
					}
				};

				try{					
					result=(Serializable) in.readObject();
				}catch(ClassNotFoundException e){
					throw new RuntimeException(e);
				}				

			}
			finally{
				closeQuietly(stream);
			}
		}

		return result;

	}

	/**
	 * Closing the ObjectOutputStream first flushes its buffered data into out. out is then closed
	 * as well, even when writing fails.
	 */
	public static void serialize(Serializable object,OutputStream out) throws IOException{
		try{	
			ObjectOutputStream oout=new ObjectOutputStream(out);
			oout.writeObject(object);
			closeQuietly(oout);			
		}finally{
			closeQuietly(out);
		}	
	}
	
	/**
	 * Closing a ByteArrayOutputStream has no effect, so its bytes are still readable after
	 * serialize closes it. A null object gives null rather than an empty array, and I/O errors
	 * become unchecked.
	 */
	public static byte[] serializeToBytes(Serializable object){

		byte[] b;

		if(object==null){
			b=null;
		}else{
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			try{				
				serialize(object, out);
			}catch(IOException e){
				throw new RuntimeException(e);
			}
			b=out.toByteArray();
		}
		return b;
	}
	
	/**
	 * Reverses serializeToBytes: null gives null, and I/O errors are rethrown unchecked.
	 */
	public static Serializable deserialize(byte[] serialized){					
		try{
			return serialized==null?null:deserialize(new ByteArrayInputStream(serialized));			
		}catch(IOException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Ignores null and prints close failures instead of throwing them.
	 */
	public static void closeQuietly(Closeable c){
		if(c!=null){
			try{
				c.close();
			}catch(Exception e){
                e.printStackTrace();
			}			
		}
	}
	/**
	 * Wraps the socket as a Closeable so the shared close-and-print handling applies.
	 */
	public static void closeQuietly(final Socket socket){
		closeQuietly(new Closeable(){public void close() throws IOException{socket.close();}});
	}
	public static void closeQuietly(final ServerSocket socket){
		closeQuietly(new Closeable(){public void close() throws IOException{socket.close();}});
	}
	
	/**
	 * Copies the elements into a new ArrayList in iteration order.
	 */
	public static <T> List<T> iterableToList(Iterable<? extends T> i){
		List<T> result=new ArrayList<T>();
		for(T t:i){
			result.add(t);
		}
		return result;
	}

	/**
	 * Prefix letters for successive powers of 1024, starting at kilo.
	 */
	private static final char[] PREFIXES={'k','M','G','T','P'};
	
	/**
	 * Works in tenths: the length is multiplied by 10, then shifted right 10 bits per prefix step
	 * while it exceeds 10240. The last digit becomes one decimal place, which is dropped when it
	 * is 0. Examples: 1536 gives 15360, shifted to 15, printed "1.5kb"; 2048 gives 20 and prints
	 * "2kb"; 1600 truncates to 15 and also prints "1.5kb". A length of 1024 or less prints as the
	 * plain count plus "b".
	 */
	public static String formatByteLength(long length){

		long len=length*10;

		int prefix=-1;
		while(len>1024*10&&prefix<PREFIXES.length){
			len>>=10;
			prefix++;
		}

		StringBuilder result=new StringBuilder();

		if(prefix<0){
			result.append(length);
			result.append('b');
		}else{
			result.append(len);
			result.insert(result.length()-1,'.');
			if(result.charAt(result.length()-1)=='0'){
				result.delete(result.length()-2,result.length());
			}
			result.append(PREFIXES[prefix]);
			result.append('b');
		}

		return result.toString();

	}
 	
	/**
	 * Trims the name and moves a leading "The" followed by whitespace to the end, matching
	 * case-insensitively. For example, "The Lamps" becomes "Lamps, The", and "the   Who" skips the
	 * extra spaces to become "Who, the". Names shorter than five characters after trimming are
	 * only trimmed.
	 */
	public static String fixArtistAlbumName(String artistAlbum) {
		if(artistAlbum==null){
			artistAlbum=null;
		}else{

			artistAlbum=artistAlbum.trim();

			if(artistAlbum.length()>=5&&artistAlbum.substring(0,3).equalsIgnoreCase("the")&&Character.isWhitespace(artistAlbum.charAt(3))){
				int i=4;
				while(i<artistAlbum.length()&&Character.isWhitespace(artistAlbum.charAt(i))) i++;
				artistAlbum=artistAlbum.substring(i)+", "+artistAlbum.substring(0,3);
			}
		}
		return artistAlbum;
	}
	
	/**
	 * Null-tolerant hash, returning 0 for null.
	 */
	public static int hashCode(Object o){
		return o==null?0:o.hashCode();
	}
	
	/**
	 * The English locale keeps day and month names such as "Mon" and "Jan" parseable whatever the
	 * device locale. A new formatter is built on each call because SimpleDateFormat is not
	 * thread-safe.
	 */
	public static Date parseRFC2822Date(String date) throws ParseException{
		SimpleDateFormat sdf=new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z",Locale.ENGLISH);
		return sdf.parse(date);
	}
	
	/**
	 * Uses the same pattern and locale as parseRFC2822Date, so its output parses back to the same
	 * second.
	 */
	public static String getRFC2822Date(Date date){
		SimpleDateFormat sdf=new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z",Locale.ENGLISH);
		return sdf.format(date);
	}

	private static final char[] HEX={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

	/**
	 * Writes two lowercase hex digits per byte, shifting negative bytes into 0–255 first, so -1
	 * becomes "ff" and 10 becomes "0a". A null array gives the text "null", which fromHexa maps
	 * back to null.
	 */
	public static String toHexa(byte[] array){

		String s;

		if(array==null){
			s="null";
		}else{
			StringBuilder b=new StringBuilder(array.length*2);
			for(byte by:array){
				int bval=by;
				if(bval<0){
					bval=256+bval;
				}
				b.append(HEX[bval>>4]);
				b.append(HEX[bval&15]);
			}
			s=b.toString();
		}

		return s;

	}

	/**
	 * Reads each pair of characters as high and low nibble; for example, "ff" gives 15*16+15 =
	 * 255, which is cast to the byte -1. An odd trailing character is ignored, and getHexa rejects
	 * uppercase digits.
	 */
	public static byte[] fromHexa(String hexaArray){
		byte[] result;
		if(hexaArray==null||hexaArray.equals("null")){
			result=null;
		}else{
			int length=hexaArray.length()/2;
			result=new byte[length];
			for(int i=0;i<length;i++){
				int pos=i*2;
				result[i]=(byte)(getHexa(hexaArray.charAt(pos))*16+getHexa(hexaArray.charAt(pos+1)));
			}
		}
		return result;
	}

	/**
	 * binarySearch works because HEX is in ascending character order ('0'–'9' come before
	 * 'a'–'f'), and the index found is the digit's value.
	 */
	private static byte getHexa(char hexa){
		int result=Arrays.binarySearch(HEX, hexa);
		if(result<0){
			throw new IllegalArgumentException("Not a hexa character: "+hexa);
		}
		return (byte)result;
	}

	public static void sysout(String string){
	}
	/**
	 * The PrintWriter is flushed before the StringWriter is read, so the full trace is included.
	 */
	public static String getStackTrace(Throwable throwable){

		StringWriter writer=new StringWriter();

		PrintWriter pw=new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.flush();

		return writer.toString();

	}

}
