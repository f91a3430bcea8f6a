/*
 * Holds the floor plan's sections parsed from XML and finds the open orders seated in a section. A
 * section start tag adds a SectionObj to dataArr and makes it activeObj; each row tag that follows
 * adds a SectionRowObj to that section's rows, so a row belongs to the nearest section before it.
 * getOrdersOfsection derives each seat's table name from the section, row and seat number and
 * looks it up among OrderController's orders.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.SectionObj;
import com.welverex.android.tablet_generic.data.SectionRowObj;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SectionController extends AppController {


    // for singleton
    private static SectionController instance;


    public static SectionController getInstance() {
        if (instance == null) {
            instance = new SectionController();
        }

        return instance;
    }

    // -------------------------------------------------------------------------
    public SectionController() {
    }





    /**
     * Names join section name, row name and seat number 1 to seat_qty; for the sample section
     * aaaa, row A with seat_qty 4 gives aaaaA1 through aaaaA4. A seat with no order, or with an
     * order whose status is closed in any letter case, is left out.
     */
    public List<OrderObj> getOrdersOfsection(SectionObj sectObj) {
        List<OrderObj> listOrders = new ArrayList<OrderObj>();
        List<IGROAMObj> listRow = sectObj.listRows;

        for (int i = 0; i < listRow.size(); i++) {
            SectionRowObj rowObj = (SectionRowObj) listRow.get(i);

            for (int j = 0; j < rowObj.seatQty; j++) {

                String tableName = sectObj.name + rowObj.name + (j + 1);
                OrderObj orderObj = getOrderByTableName(tableName);
                if (orderObj != null && !orderObj.status.equalsIgnoreCase("closed") ) {
                    listOrders.add(orderObj);
                }
            }
        }

        return listOrders;
    }

    // -------------------------------------------------------------------------
    private OrderObj getOrderByTableName(String table) {
        // Linear scan of the shared order list; the first case-insensitive table match wins, and
        // null is returned when none matches.
        for (int i = 0; i < OrderController.getInstance().dataArr.size(); i++) {
            OrderObj obj = (OrderObj) OrderController.getInstance().dataArr.get(i);
            if (obj.table.equalsIgnoreCase(table)) {
                return obj;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------
    public SectionObj activeObj = null;

    public SectionRowObj rowObj;

    // -------------------------------------------------------------------------
    public void processStartElement(String uri, String localName,
                                    String name, Attributes attributes) {

        if (localName.equalsIgnoreCase("section")) {

            activeObj = SectionObj.fromNSDictionary(attributes);
            // The section is added before its rows are parsed; rows parsed later go into this same
            // object.
            dataArr.add(activeObj);
        }

/*

pool_floor>
<section section_width="673" section_height="184" section_place_y="250" section_place_x="198" name="aaaa">
<row y="0" direction="0" name="A" x="0" seat_qty="4" />
<row y="0" direction="1" name="B" x="200" seat_qty="2" />
<row y="60" direction="0" name="C" x="0" seat_qty="4" />
<row y="120" direction="0" name="D" x="0" seat_qty="4" />
</section>
</pool_floor>
*/

        if (localName.equalsIgnoreCase("pool_floor")) {

            // A new floor plan clears the old sections; dataArr must already exist, since this
            // class never creates it.
            dataArr.clear();
        }

        if (localName.equalsIgnoreCase("row")) {

            rowObj = SectionRowObj.fromNSDictionary(attributes);
            // Rows for which fromNSDictionary returns null are skipped.
            if (rowObj != null) {
                activeObj.listRows.add(rowObj);
            }
        }

    }

// ---------------------------------------------------------------------------------------------------------------

    public void processEndElement(String uri, String localName, String qName) {
        // All section and row data comes from start-tag attributes, so end tags add nothing.
        if (localName.equalsIgnoreCase("row")) {
        }

        if (localName.equalsIgnoreCase("seat")) {
        }
    }
}
