/*
 * Parses table records from XML into dataArr as TableObj items and records the table chosen for
 * the active order. Each table or table-data start tag opens a new activeObj, the table-name end
 * tag sets its name, and the matching end tag appends it; the response body start tag resets the
 * list. load and deleteAll do nothing, and saveAll inserts each parsed table through the given
 * DatabaseController.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.TableObj;

import java.util.ArrayList;

import org.xml.sax.Attributes;

// ---------------------------------------------------------------------------------------------------------------

public class TableController extends AppController {
    // cache it -------------------------
    // for singleton
    private static AppController instance;
    public int activeIdx;
    public TableObj activeObj;
    public String table_name;

    protected TableController() {
        super();
        aObject = new TableObj();
        load();
    }

    // for singleton
    public static TableController getInstance() {
        if (instance == null) {
            instance = new TableController();
        }

        return (TableController) instance;
    }

    // cache it -------------------------

    // ---------------------------------------------------------------------------------------------------------------

    @Override
    public void load() {
    }


    @Override
    public void saveAll(DatabaseController db) {
        // Inserts the parsed tables one at a time into the given database; an empty list inserts
        // nothing.
        for (int i = 0; i < dataArr.size(); i++) {
            insert(dataArr.get(i),db);    //call insert
        }
    }

    @Override
    public void deleteAll() {
    }

    public void processStartElement(String uri, String localName,
                                    String name, Attributes attributes) {

        /*
        <table-data>
  <table-name>1</table-name>
  <status>Reserved</status>
  <server-number>4</server-number>
  <order-number>88</order-number>
  <pax-count>5</pax-count>
  <checks-count>3</checks-count>
  <total-amount>15</total-amount>
</table-data>
         */

        if (localName.equalsIgnoreCase("table") || localName.equalsIgnoreCase("table-data")) {
            activeObj = new TableObj();
        }

        if (localName.equalsIgnoreCase("table-data-response-Body")) {
            if (dataArr == null) {
                // The first response creates the list; later ones clear it, so each response
                // replaces the tables held before.
                dataArr = new ArrayList();
            } else {
                dataArr.clear();
            }
        }
    }

    @Override
    public void processEndElement(String uri, String localName, String qName) {
        // Only the table name is copied; other child elements such as status or pax-count are
        // ignored.
        if (localName.equalsIgnoreCase("table-name")) {
            activeObj.table_name = currentElementValue;
        }


        if (localName.equalsIgnoreCase("table") || localName.equalsIgnoreCase("table-data")) {
            dataArr.add(activeObj);
        }

        if (localName.equalsIgnoreCase("table-data-response-Body")) {
        }

    }

    /**
     * Needs an active order in OrderController; sets its table, marks it changed, and always
     * returns true.
     */
    public boolean setActiveTable(String gotTableName) {


        table_name = gotTableName;
        OrderController.getInstance().activeObj.table = gotTableName;
        OrderController.getInstance().activeObj.setChange(true);
        return true;
    }


}
