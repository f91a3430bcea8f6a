/*
 * Downloads the body of an HTTP GET as text. execute checks connectivity through
 * IGROAMApplication, then calls downloadText, which opens the request with OpenHttpConnection and
 * joins the response lines. Any exception inside execute ends as an IOException that carries the
 * network_error string. The request codes matter here only for logging: option equal to
 * GET_SETTINGS logs in execute, and GET_ALL_CODES logs in downloadText. getInputStreamFromUrl is a
 * separate path through the Apache HttpClient that hands back the raw stream.
 */
package com.welverex.android.tablet_generic.http;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Dispatcher extends Thread{

	public static final int CHECK_CREDIT=1;
	public static final int GET_ACCOUNT=0;
	public static final int GET_SETTINGS=2;
	public static final int GET_COUNTRY=3;
	public static final int GET_MEP=4;
	public static final int GET_MODEL=5;
	public static final int GET_OPERATOR=6;
	public static final int GET_ORDER=7;
	public static final int APP_SETTINGS_REQUEST=8;
	public static final int LOGIN_REQ=9;
	public static final int BULK_ORDER=10;
	public static final int RCEMAIL_STORE=11;
	public static final int TRANSFER_CREDITS=12;
	public static final int SAVE_SETTINGS=13;
	public static final int GET_PROFILE=14;
	public static final int APP_INFOS_REQUEST=15;
	public static final int GET_EMAIL_TEMP=16;
	public static final int GET_ALL_CODES=17;
	public static final int GET_CLIENTS=18;
	public static final int GET_DATA=19;
	public static final int REGISTER=20;
	public static final int GET_SPC=21;
	public static final int SUBTRACT_CREDITS=22;
	protected int option;
	/**
	 * Read by getResult. execute keeps its text in a local of the same name and never stores it
	 * here.
	 */
	protected String result;
	
	
	public String getResult() {
		return result;
	}
	
	
	/**
	 * Joins lines with "\r" and drops the text of blank lines but keeps their separator: lines
	 * "a", "", "b" give "a\r\rb". Blank lines before any text add nothing. A read error returns ""
	 * rather than throwing.
	 */
	private String downloadText(String URL){  
		InputStream in=null;
		try {
			in = OpenHttpConnection(URL);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
		// A non-200 response leaves in null, so this constructor throws NullPointerException,
		// which execute's catch turns into the network-error IOException.
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader bufferedInputStream = new BufferedReader(isr);
		StringBuffer text = new StringBuffer();
		try {
			String str = bufferedInputStream.readLine();
		
			while (str != null) {
				if(text.length()>0)text.append("\r");
				if(str.trim().length()>0)text.append(str);
				if(option==Dispatcher.GET_ALL_CODES)
				IGROAMApplication.log(this.getClass().getSimpleName(), "READED STRING: "+str+"/str="+text);
				str = bufferedInputStream.readLine();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		if(option==Dispatcher.GET_ALL_CODES)
		IGROAMApplication.log(this.getClass().getSimpleName(), "FULL READED STRING: "+text);
		return text.toString();
	}

	/**
	 * Returns null for any status other than 200 instead of throwing. Any failure while connecting
	 * is replaced by a plain "Error connecting" IOException without its cause.
	 */
	private InputStream OpenHttpConnection(String urlString) 
			throws IOException
			{
			InputStream in = null;
			int response = -1;
			URL url = new URL(urlString); 
			URLConnection conn = url.openConnection();

			if (!(conn instanceof HttpURLConnection)) 
			throw new IOException("Not an HTTP connection");

			try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			response = httpConn.getResponseCode(); 
			if (response == HttpURLConnection.HTTP_OK)
				in = httpConn.getInputStream(); 
			}
			catch (Exception ex){
				throw new IOException("Error connecting");            
			}
			return in; 
			}
	
	
	   /**
	    * Returns the entity stream whatever the status code, and the caller must close it. Any
	    * failure is rethrown as a plain Exception that keeps only the message.
	    */
	   public InputStream getInputStreamFromUrl(String url) throws Exception {
		        InputStream content = null;
		        try {
		            HttpGet httpGet = new HttpGet(url);
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpResponse response = httpclient.execute(httpGet);
		            content = response.getEntity().getContent();
		        } catch (Exception e) {
		            e.printStackTrace();
		            throw new Exception(e.getMessage());
		        }
		        return content;
		    }
	

	public String execute(String url) throws IOException{
		
		String result="";
		// The offline check throws inside this try, so the catch below rethrows it with the same
		// message. Callers therefore see one kind of error for offline, bad URL and connection
		// failures, while read errors still come back as "" from downloadText.
		try{
			
			if(!IGROAMApplication.getInstance().checkNetwork()){
				throw new IOException(IGROAMApplication.getInstance().getString(R.string.network_error));
			}
			
			if(option==Dispatcher.GET_SETTINGS)
			IGROAMApplication.log(this.getClass().getSimpleName(), "RUN URL: "+url);
			result=downloadText(url);
			if(option==Dispatcher.GET_SETTINGS)
			IGROAMApplication.log(this.getClass().getSimpleName(), "READED RESULT: "+result);
		}catch(Exception e){
			e.printStackTrace();
			throw new IOException(IGROAMApplication.getInstance().getString(R.string.network_error));
		}
		return result;

	}
	
}
