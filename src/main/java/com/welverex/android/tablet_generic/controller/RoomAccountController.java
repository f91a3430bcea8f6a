/*
 * Builds the SOAP request that asks for a room's guest accounts and turns the parsed reply into
 * RoomAccountObj records. The request reads the room-charge tender from TenderController and the
 * client, device and user ids from SessionController, so both must be filled first. Parsing runs
 * through SAX-style start and end callbacks that share activeObj and dataArr: the list is reset at
 * the response data tag, gains one record per guest element, and is written to storage when the
 * response body closes.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.RoomAccountObj;
import com.welverex.android.tablet_generic.data.TenderObj;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.Attributes;

// ---------------------------------------------------------------------------------------------------------------

public class RoomAccountController extends AppController {

    public SoapObject createIGRRequest(String room_number) {

        TenderController tenderCrtl = TenderController.getInstance();

        // Needs a tender of class room-charge in TenderController's list; with none, indexOfTender
        // gives -1 and get throws.
        TenderObj tenderObj = (TenderObj) tenderCrtl.dataArr.get(tenderCrtl.indexOfTender("room-charge"));

        SoapObject request = new SoapObject("SMC", "GetRoomAccounts");

        SessionController session = SessionController.getInstance();

        request.addProperty("ClientID", session.loginUser.client_id);
        request.addProperty("UDID", session.UUID);
        request.addProperty("UserID", session.loginUser.user_id);
        request.addProperty("TenderID", tenderObj.tender_id);
        request.addProperty("RoomNumber", room_number);
        // Room name and both card track fields are sent empty, so only the room number carries a
        // search value.
        request.addProperty("RoomName","");
        request.addProperty("Track1Length","");
        request.addProperty("Track1Data","");
        request.addProperty("Track2Length","");
        request.addProperty("Track2Data","");

        return request;
    }

    public int activeIdx;
    public RoomAccountObj activeObj;

    public String expire;
    public String authName;
    public String authNumber;
    public String folioNumber;
    public String searchRoom;

    // cache it -------------------------
    // for singleton
    protected static RoomAccountController instance = null;

    protected RoomAccountController() {
        super();
        // aObject is set before load() runs, so it is in place while loading.
        aObject = new RoomAccountObj();
        load();
    }

    //for singleton
    public static RoomAccountController getInstance() {
        if (instance == null) {
            instance = new RoomAccountController();
        }

        return instance;
    }
    // cache it -------------------------

    // ================================================================
    // XML Parsing

    public void processStartElement(String uri, String localName,
                                    String name, Attributes attributes) {

        if (localName.equalsIgnoreCase("room-account-guest-record")) {

            activeObj = new RoomAccountObj();

        }
        if (localName.equalsIgnoreCase("room-list-response-data")) {

            // The first response creates the list; later responses empty it, so records from an
            // earlier lookup do not linger.
            if (dataArr == null) {
                dataArr = new ArrayList();
            } else {
                dataArr.clear();
            }
        }

    }

// ---------------------------------------------------------------------------------------------------------------

    public void processEndElement(String uri, String localName, String qName) {

        // Field tags fill the record opened by the last guest-record start tag, so they must sit
        // inside one.
        if (localName.equalsIgnoreCase("room-number")) {
            activeObj.room_number = currentElementValue;
        }

        if (localName.equalsIgnoreCase("account-number")) {
            activeObj.account_number = currentElementValue;
        }

        if (localName.equalsIgnoreCase("guest-name")) {

            activeObj.guest_name = currentElementValue;
        }

        if (localName.equalsIgnoreCase("charge-allowed")) {
            activeObj.charge_allowed = currentElementValue;
        }

        if (localName.equalsIgnoreCase("room-account-guest-record")) {

            dataArr.add(activeObj);
        }

        // Runs after the whole body is parsed, so dataArr holds every guest record; old rows are
        // deleted before the new list is saved.
        if (localName.equalsIgnoreCase("room-list-response-Body")) {

            deleteAll(); //delete all the old available
            saveAll();   // save the new available

        }
    }

}
