/*
 * Keeps a singleton list of MenuObj menus that SAX callbacks fill and lookups read. An IGR-Menus
 * start tag empties the list, and each menu start tag appends a MenuObj built from its attributes.
 * The IGR-Menus end tag stamps the config time and sorts the menus, their items, and
 * ChoiceGroupController's groups and modifiers. Lookups return the first case-insensitive match or
 * null, and activeObj is shared between parsing and setActiveObj.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.text.format.DateFormat;

import com.welverex.android.tablet_generic.controller.AppController;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ProfitCenterController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.ProfitCenterObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.xml.sax.Attributes;

public class HYDEMenuController extends AppController {
    /**
     * Parsed from the session config's primary_menu_id in the constructor; it stays -1 when that
     * id is null or not a number.
     */
    public int activeIdx = -1;
    public ProfitCenterController proCtrl;
    public OrderItemObj activeOItem;
    public ScreenItemObj activeSItem;
    public boolean mod_globals;
    public boolean choice_globals;
    public ItemObj mItem;
    public ScreenItemObj sItem;
    public ProfitCenterObj profitCenter;
    public ChoiceGroupObj cGroup;
    public String SKU;
    public ItemObj rememberBackSItem;
    public MenuObj rememberBackObj;
    /**
     * Typed as AppController; getInstance creates it on the first call and casts it back on every
     * return.
     */
    private static AppController instance;
    /**
     * setActiveObj sets both activeMenu and activeObj, but parsing reassigns only activeObj, so
     * after a parse the two can differ.
     */
    private MenuObj activeMenu;
    private MenuObj activeObj;

    public void setActiveObj(MenuObj activeObj) {
        this.activeObj = activeObj;
        this.activeMenu = activeObj;
    }

    public void reset() {
        getInstance().resetQty();
        ChoiceGroupController.getInstance().resetQty();
        getInstance().activeSItem = null;
        getInstance().activeOItem = null;
        MenuItemController.getInstance().setActiveOrderItemObj(null);
        Item_Adapter.resetActiveScreenItemNActiveMods();
    }

    /**
     * With real set, the stored menu is passed through MenuController.getRealItem; otherwise it is
     * returned as stored.
     */
    public MenuObj getActiveMenu(boolean real) {
        return (real) ? MenuController.getInstance().getRealItem(activeMenu) : activeMenu;
    }

    public void resetQty() {
        for (int i = 0; i < dataArr.size(); i++) {

        }
    }

    protected HYDEMenuController() {
        aObject = new MenuObj();
        proCtrl = ProfitCenterController.getInstance();

        // A non-numeric id such as "abc" throws in parseInt, and the catch only prints it, so
        // activeIdx keeps its initial -1; "12" gives 12.
        try {
            if (SessionController.getInstance().config.primary_menu_id == null) activeIdx = -1;
            else
                activeIdx = Integer.parseInt(SessionController.getInstance().config.primary_menu_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // load runs last, after proCtrl is set; in this class its body is empty.
        load();
    }


    public static HYDEMenuController getInstance() {
        if (instance == null) {
            instance = new HYDEMenuController();
        }
        return (HYDEMenuController) instance;
    }

    /**
     * The caller owns db and closes it; the menu row is inserted before each of its screen items,
     * and every menu_items entry must be a ScreenItemObj.
     */
    public void insert(Object object, DatabaseController db) {
        MenuObj screen = (MenuObj) object;
        screen.insert(db.getDb());
        for (int i = 0; i < screen.menu_items.size(); i++) {
            ScreenItemObj sItem = (ScreenItemObj) screen.menu_items.get(i);
            sItem.insert(db.getDb());
        }
    }

    public void insert(Object object) {
        DatabaseController db = new DatabaseController();
        insert(object, db);
        db.close();
    }

    public void saveAll(DatabaseController db) {

    }

    public void deleteAll(DatabaseController db) {

    }

    /**
     * Relies on the natural ordering of menus and their items; unlike the end of a parse, it
     * leaves choice groups unsorted.
     */
    public void sort() {
        Collections.sort(dataArr);
        for (int i = 0; i < dataArr.size(); i++) {
            MenuObj menu = (MenuObj) dataArr.get(i);
            Collections.sort(menu.menu_items);
        }
    }

    public void load() {
    }


    /**
     * Returns the first menu, in list order, holding an item whose item_id matches ignoring case,
     * so "a12" matches "A12"; returns null if none does.
     */
    public MenuObj getMenu(ItemObj item) {
        MenuObj obj = null;
        for (int i = 0; i < dataArr.size(); i++) {
            obj = (MenuObj) dataArr.get(i);
            for (int j = 0; j < obj.menu_items.size(); j++) {
                ScreenItemObj o_item = (ScreenItemObj) obj.menu_items.get(j);
                if (o_item.item_id.equalsIgnoreCase(item.item_id)) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as getMenu, but returns the matching screen item instead of the menu that holds
     * it.
     */
    public ScreenItemObj getScreenItem(ItemObj item) {
        for (int i = 0; i < dataArr.size(); i++) {
            MenuObj menu = (MenuObj) dataArr.get(i);
            for (int j = 0; j < menu.menu_items.size(); j++) {
                ScreenItemObj obj = (ScreenItemObj) menu.menu_items.get(j);
                if (obj.item_id.equalsIgnoreCase(item.item_id)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public void processStartElement(String uri, String localName, String name, Attributes attributes) {
        if (localName.equalsIgnoreCase("menu")) {
            // The menu is appended as soon as its start tag arrives, before any of its items, and
            // is kept in activeObj for the end tag.
            activeObj = MenuObj.fromNSDictionaryHyde(attributes);
            dataArr.add(activeObj);
        }

        // IGR-Menus must open before its menu elements, because it empties both this list and
        // ProfitCenterController's list.
        if (localName.equalsIgnoreCase("IGR-Menus")) {
            if (dataArr == null) dataArr = new ArrayList<>();
            else dataArr.clear();
            proCtrl.dataArr.clear();
        }
    }


    public void processEndElement(String uri, String localName, String qName) {
        // Adds the menu only if it has items and is not already listed, so a menu already appended
        // at its start tag is not added twice.
        if (localName.equalsIgnoreCase("menu") && activeObj.menu_items.size() > 0 && !this.dataArr.contains(activeObj)) {
            this.dataArr.add(activeObj);
        }
        if (localName.equalsIgnoreCase("IGR-Menus")) {
            if (dataArr.size() > 0) {
                // The stamp is written only when at least one menu was parsed; hh is the 12-hour
                // field and the pattern has no AM/PM marker.
                String dateString = DateFormat.format("MM/dd/yyyy hh:mm", new Date()).toString();
                SessionController.getInstance().config.last_config_time = dateString;
            }

            Collections.sort(dataArr);
            for (int idx = 0; idx < dataArr.size(); idx++) {
                MenuObj menu = (MenuObj) dataArr.get(idx);
                if (menu.menu_items.size() > 0) {
                    Collections.sort(menu.menu_items);
                }
            }

            ChoiceGroupController cController = ChoiceGroupController.getInstance();
            Collections.sort(cController.dataArr);
            for (int idx = 0; idx < cController.dataArr.size(); idx++) {
                ChoiceGroupObj choiceGroup = (ChoiceGroupObj) cController.dataArr.get(idx);
                if (choiceGroup.modifiers.size() > 0) {
                    Collections.sort(choiceGroup.modifiers);
                }
            }
        }
    }

    /**
     * Linear search by screen_id ignoring case; the first match wins when ids repeat, and null is
     * returned when none matches.
     */
    public MenuObj getItem(String screen_id) {
        MenuObj obj = null;
        for (int idx = 0; idx < dataArr.size(); idx++) {
            obj = (MenuObj) dataArr.get(idx);
            if (obj.screen_id.equalsIgnoreCase(screen_id)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Same first-match rule as getItem, but compares menu names.
     */
    public MenuObj getMenuByName(String name) {
        MenuObj obj = null;
        for (int idx = 0; idx < dataArr.size(); idx++) {
            obj = (MenuObj) dataArr.get(idx);
            if (obj.name.equalsIgnoreCase(name)) {
                return obj;
            }
        }
        return null;
    }
}
