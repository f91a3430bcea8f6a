/*
 * Parses a profit-center response into a list of ProfitCenterObj. The body start clears the list,
 * each profitcenter-data start creates activeObj, the child ends fill its fields, and the
 * profitcenter-data end appends it. MenuController also fills this list and sets activeObj while
 * parsing menus. Here load, deleteAll and saveAll(db) do nothing, while saveAll() inserts each
 * entry one by one.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.ProfitCenterObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ProfitCenterController extends AppController {

    int activeIdx;
    public ProfitCenterObj activeObj;
    private static AppController _instance = null;


    protected ProfitCenterController() {
        super();
        aObject = new ProfitCenterObj();
        load();
    }

    @Override
    public void load(){
    }

    /**
     * Calls the single-object insert for each entry in list order.
     */
    @Override
    public void saveAll(){
        for (int ir=0; ir < dataArr.size(); ir++){
            insert(dataArr.get(ir));
        }
    }
    @Override
    public void saveAll(DatabaseController db) {

    }

    @Override
    public void deleteAll(){
    }

    public static ProfitCenterController getInstance() {
        if (_instance == null) {
            _instance = new ProfitCenterController();
        }
        return (ProfitCenterController)_instance;
    }
    @Override
    public void processStartElement(String namespaceURI, String localName, String name, Attributes atts) {
        if (localName.equalsIgnoreCase("profitcenter-data")) {
            activeObj = new ProfitCenterObj();
        }
        if (localName.equalsIgnoreCase("profitcenter-data-response-Body")) {
            // Creates the list if absent, otherwise empties it before new entries arrive.
            if (dataArr == null) {
                dataArr = new ArrayList<>();
            } else {
                dataArr.clear();
            }
        }
    }
    @Override
    public void processEndElement(String namespaceURI, String localName, String qName) {
        if (localName.equalsIgnoreCase("profitcenter-id")) {
            // These handlers assume a profitcenter-data start already created activeObj.
            activeObj.profitcenter_id = currentElementValue;
        }
        if (localName.equalsIgnoreCase("profitcenter-primary-indicator")) {
            activeObj.profitcenter_primary_indicator = currentElementValue;
        }
        if (localName.equalsIgnoreCase("profitcenter-button-text")) {
            activeObj.profitcenter_button_text = currentElementValue;
        }
        if (localName.equalsIgnoreCase("profitcenter-description")) {
            activeObj.profitcenter_description = currentElementValue;
        }
        if (localName.equalsIgnoreCase("profitcenter-data")) {
            // Appended on close without a duplicate check.
            dataArr.add(activeObj);
        }
        if (localName.equalsIgnoreCase("profitcenter-data-response-Body")) {
        }
    }
}
