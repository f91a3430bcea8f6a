/*
 * Builds the GetOpenChecks SOAP request from the logged-in session. Before returning the request,
 * it sets OrderController's PARSE_ORDER_LIST flag. Its parse callbacks are empty.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.MenuObj;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

public class OpenCheckController  extends AppController{
    MenuObj activeObj;
    int activeIdx;
    String SKU;
    private static AppController _instance = null;
    protected OpenCheckController(){
        super();
        aObject = new MenuObj();
    }

    public static OpenCheckController getInstance() {
        if (_instance == null) {
            _instance = new OpenCheckController();
        }
        return (OpenCheckController)_instance;
    }
    @Override
    public void processStartElement(String namespaceURI, String localName, String name, Attributes atts) {

    }

    @Override
    public void processEndElement(String namespaceURI, String localName, String qName) {
    }

    /**
     * Uses namespace "SMC" and reads the client id, device UUID and user id from
     * SessionController, so loginUser must already be set.
     */
    public SoapObject createIGRRequest(){
        SoapObject request = new SoapObject("SMC", "GetOpenChecks");
        OrderController.getInstance().PARSE_ORDER_LIST = true;
        request.addProperty("ClientID", SessionController.getInstance().loginUser.client_id);
        request.addProperty("UDID", SessionController.getInstance().UUID);
        request.addProperty("UserID", SessionController.getInstance().loginUser.user_id);
        return request;
    }

}
