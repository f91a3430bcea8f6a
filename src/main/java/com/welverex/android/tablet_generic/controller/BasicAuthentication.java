/*
 * Builds the authentication and XML-test SOAP requests through the shared createRequest, so both
 * also carry the session's client, device and user ids. Its SAX hooks do nothing.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.IGUser;

import java.util.Hashtable;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

public class BasicAuthentication extends AppController{
    private static BasicAuthentication instance;
    /**
     * Created on the first call; the same instance is returned afterwards.
     */
    public static BasicAuthentication getInstance(){
        if (instance==null){
            instance = new BasicAuthentication();
        }
        return instance;
    }

    public SoapObject createIGRRequest(IGUser loginUser) {
        String methodName="AuthUser";
        Hashtable<String, String> values = new Hashtable<String, String>();
        // The login user's authentication code goes out as the Password property.
        values.put("Password",loginUser.authentication_code);

        return createRequest(methodName,values);
    }
    public SoapObject createIGRTestXML() {
        String methodName="TestXml";
        Hashtable<String, String> values = new Hashtable<String, String>();

        return createRequest(methodName,values);
    }

    @Override
    public void processEndElement(String uri, String localName, String qName) {

    }

    @Override
    public void processStartElement(String uri, String localName, String name, Attributes attributes) {

    }
}
