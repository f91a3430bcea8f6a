/*
 * Holds the flat list of parsed menu items and the order item and modifier item currently being
 * edited. The list is filled by MenuController, since this class's own parse callbacks do nothing.
 * Selecting an order item always clears the active modifier item.
 */
package com.welverex.android.tablet_generic.controller;

import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;

import org.xml.sax.Attributes;

public class MenuItemController extends AppController {
    public String SKU = "";
    public int SKU_QTY = -1;
    public OrderItemObj activeOrderItemObj = null;
    public ModifierItemObj activeModItemObj = null;
    public ItemObj activeObj;
    public int temp_activeIdx;
    public int activeIdx;
    private static AppController _instance = null;

    protected MenuItemController() {
        super();
        aObject = new ItemObj();
        activeIdx = -1;
        load();
    }

    /**
     * A null argument is ignored; setActiveModItemObjToNull is the way to clear it.
     */
    public void setActiveModItemObj(ModifierItemObj m_modItem){
        if (m_modItem != null) {
            activeModItemObj = m_modItem;
        }
    }
    public void setActiveModItemObjToNull() {
        this.activeModItemObj = null;
    }
    public void setActiveOrderItemObjToNull(String act_name) {
        setActiveOrderItemObj(null);
    }

    /**
     * Every call, including one with null, also clears activeModItemObj.
     */
    public void setActiveOrderItemObj(OrderItemObj m_activeOrderItemObj) {
        activeOrderItemObj = m_activeOrderItemObj;
        setActiveModItemObjToNull();
    }

    public static MenuItemController getInstance() {
        if (_instance == null) {
            _instance = new MenuItemController();
        }
        return (MenuItemController) _instance;
    }

    @Override
    public void processStartElement(String namespaceURI, String localName, String name, Attributes atts) {

    }

    @Override
    public void processEndElement(String namespaceURI, String localName, String qName) {

    }

    /**
     * Returns the earliest added item with a matching id, ignoring case, or null.
     */
    public ItemObj getItem(String item_id) {
        ItemObj object;
        for (int ir = 0; ir < dataArr.size(); ir++) {
            object = (ItemObj) dataArr.get(ir);
            if (object.item_id.equalsIgnoreCase(item_id)) {
                return object;
            }
        }
        return null;
    }
    /**
     * Scans from the end and returns the most recently added match. MenuController adds items
     * without a duplicate check, so the same id can appear more than once.
     */
    public ItemObj getLatestItem(String item_id) {
        ItemObj object;
        for (int ir = dataArr.size()-1; ir >= 0 ; ir--) {
            object = (ItemObj) dataArr.get(ir);
            if (object.item_id.equalsIgnoreCase(item_id)) {
                return object;
            }
        }
        return null;
    }

}
