/*
 * Base for the singleton controllers. Each one keeps IGROAMObj records in dataArr, writes them
 * through a DatabaseController, builds SOAP requests stamped with the session's client, device and
 * user ids, and acts as a SAX handler that fills dataArr. SAX start and end events go to the
 * subclass hooks, and the element's text is gathered in currentElementValue. A subclass must set
 * aObject in its constructor, because the table-wide SQL and deleteAll read its table.
 */
package com.welverex.android.tablet_generic.controller;

import android.app.Activity;
import android.content.DialogInterface;

import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AppController extends DefaultHandler {
	

    public static final String NAMESPACE = "SMC";
    protected IGROAMObj aObject;
    public ArrayList<IGROAMObj> dataArr =new ArrayList<IGROAMObj>();
    final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			  dialog.dismiss();   
		}    };

		
		public AppController(){
			
		}
		public AppController(Activity mainAct){
			
		}
    /**
     * Each subclass declares its own static getInstance; calling it on the base class always
     * throws.
     */
    public static AppController getInstance(){
    	throw new UnsupportedOperationException("Can not call this on AppController");
    	
    }

    
    	
    public String createDeleteAllSQL(){
        return "DELETE FROM "+aObject.getTable();
    }
    public String createSelectAllSQL(){
        return "SELECT * FROM "+aObject.getTable();
    }
    

    /**
     * Opens a fresh DatabaseController for one insert and closes it afterwards. saveAll()
     * therefore opens and closes one connection per record, while saveAll(db) reuses the caller's
     * connection.
     */
    public void insert(Object object){
    	DatabaseController db = new DatabaseController();
    	insert(object,db);
    	db.close();
    }

    
    /**
     * The object must implement IGROAMObj or the cast throws ClassCastException.
     */
    public void insert(Object object,DatabaseController db){
        ((IGROAMObj)object).insert(db.getDb());
    }
    
    public void saveAll(){
    	for (int i=0;i<dataArr.size();i++){
    		insert(dataArr.get(i));
    	}
       
    }
    
    public void deleteAll(DatabaseController db){
        aObject.deleteAll(db.getDb());
    }
    public void saveAll( DatabaseController db){
    	for (int i=0;i<dataArr.size();i++){
    		insert(dataArr.get(i),db);
    	}
        
    }

    public void deleteAll(){
    	DatabaseController db = new DatabaseController();
    	deleteAll(db);
    	db.close();
    }
    
    public void load(){
    	
    }
    
    /**
     * Adds ClientID, UDID and UserID from the SessionController first, then every entry of values.
     * SessionController must already hold a login user.
     */
    public SoapObject createRequest(String methodName,Hashtable<String,String> values){

        SoapObject request= new SoapObject(NAMESPACE,methodName);
        request.addProperty("ClientID",SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID",SessionController.getInstance().UUID);
        request.addProperty("UserID",SessionController.getInstance().loginUser.user_id);

        // Hashtable enumeration order is unspecified, so the added properties may appear in any
        // order.
        Enumeration<String> keys=values.keys();
        String theKey,obj;
        while(keys.hasMoreElements()){
            theKey=keys.nextElement();
            obj=values.get(theKey);
            request.addProperty(theKey,obj);

        }
        return request;

    }

	 protected String currentElementValue;

	

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}



	public void foundValue(String newValue){
		currentElementValue += newValue;
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// Reset on every start tag, so at an end tag the value holds only the text seen since the
		// most recent start tag.
		currentElementValue="";
		processStartElement(uri, localName, name, attributes);

	}

	
	public abstract void processStartElement(String uri, String localName, String name,
			Attributes attributes) ;
	public abstract void processEndElement(String uri, String localName, String qName);


	/**
	 * SAX may split one text node across several calls, so each chunk is appended rather than
	 * assigned.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
        String newValue = new String(ch, start, length);
        foundValue(newValue);

	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
			processEndElement(uri, localName, qName);
	}
	
}
