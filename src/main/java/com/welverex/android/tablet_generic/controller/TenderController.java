/*
 * Holds the tenders parsed from XML and finds them by class or by id. The IGR-Tenders start tag
 * creates or clears dataArr, each tender-data start tag opens a TenderObj, the field end tags fill
 * it and the tender-data end tag appends it. load, saveAll and deleteAll are overridden to do
 * nothing. Lookups such as RoomAccountController's room-charge search read dataArr, so the tender
 * list must be parsed before them.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.TenderObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

// ---------------------------------------------------------------------------------------------------------------

public class TenderController extends AppController {

    // cache it -------------------------
    // for singleton
    private static AppController instance;
    public int activeIdx;
    public TenderObj activeObj;
    /**
     * Starts true; nothing in this class changes it.
     */
    public boolean isPreauth = true;

    protected TenderController() {
        super();
        aObject = new TenderObj();
        load();
    }

    // for singleton
    public static TenderController getInstance() {
        if (instance == null) {
            instance = new TenderController();
        }

        return (TenderController) instance;
    }

    // cache it -------------------------

    // ---------------------------------------------------------------------------------------------------------------


    @Override
    public void load() {
    }

    @Override
    public void saveAll(DatabaseController db) {
        //do nothing here
    }

    @Override
    public void deleteAll() {
    }


    public void processStartElement(String uri, String localName,
                                    String name, Attributes attributes) {
        if (localName.equalsIgnoreCase("tender-data")) {


            activeObj = new TenderObj();

        }

        if (localName.equalsIgnoreCase("IGR-Tenders")) {

            if (dataArr == null) {
                dataArr = new ArrayList();
            } else {
                dataArr.clear();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------

    public void processEndElement(String uri, String localName, String qName) {

        // Field end tags fill the TenderObj opened by the last tender-data start tag, so they must
        // sit inside one.
        if (localName.equalsIgnoreCase("tender-id")) {
            activeObj.tender_id = currentElementValue;
        }

        if (localName.equalsIgnoreCase("tender-description")) {
            activeObj.tender_description = currentElementValue;
        }

        if (localName.equalsIgnoreCase("tender-class")) {
            activeObj.tender_class = currentElementValue;
        }

        if (localName.equalsIgnoreCase("tender-button-text")) {
            activeObj.tender_button_text = currentElementValue;
        }

        if (localName.equalsIgnoreCase("over-payment")) {
            activeObj.over_payment = currentElementValue;
        }

        if (localName.equalsIgnoreCase("early-payment")) {
            activeObj.early_payment = currentElementValue;
        }


        if (localName.equalsIgnoreCase("tender-data")) {
            dataArr.add(activeObj);
        }


        if (localName.equalsIgnoreCase("IGR-Tenders")) {
        }

    }

    // return the index {0, 1, 2...}  or -1 for not found
    public int indexOfTender(String tender_class) {
        // Linear scan comparing tender_class without regard to case, where the first match wins;
        // with classes cash and room-charge at positions 0 and 1, room-charge gives 1 and an
        // unknown class gives -1.
        for (int i = 0; i < dataArr.size(); i++) {
            TenderObj item = (TenderObj) dataArr.get(i);
            if (item.tender_class.equalsIgnoreCase(tender_class)) {
                return i;
            }
        }
        return -1;
    }

    public TenderObj getTender(String tender_id) {
        // Same scan by tender_id, returning the object itself, or null when no id matches.
        for (int i = 0; i < dataArr.size(); i++) {
            TenderObj item = (TenderObj) dataArr.get(i);
            if (item.tender_id.equalsIgnoreCase(tender_id)) {
                return item;
            }
        }
        return null;
    }

}
