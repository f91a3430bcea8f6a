/*
 * Builds the in-memory menu catalog from a menus XML stream and answers lookups over it.
 * processStartElement and processEndElement share the cursor fields activeObj, mItem, sItem,
 * cGroup, mod_globals and choice_globals, so they must be called in document order. An IGR-Menus
 * start clears the lists, each menu collects its screen items, and the closing IGR-Menus sorts
 * menus, their items, choice groups and modifiers. Parsed items, choice groups, modifiers and
 * profit centers are pushed straight into the singleton lists of the sibling controllers, so those
 * lists are shared state. All lookups scan dataArr in order and compare ids ignoring case.
 */
package com.welverex.android.tablet_generic.controller;

import android.text.format.DateFormat;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.ProfitCenterObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.xml.sax.Attributes;

public class MenuController extends AppController {
    public String SKU;
    public MenuObj activeObj;
    private MenuObj activeMenu;
    public ChoiceGroupObj cGroup;
    public ProfitCenterObj profitCenter;
    public ScreenItemObj activeSItem;
    public OrderItemObj activeOItem;
    public MenuObj rememberBackObj;
    public ItemObj rememberBackSItem;
    private static AppController _instance = null;
    public ItemObj mItem;
    public boolean mod_globals;
    public boolean choice_globals;
    public ScreenItemObj sItem;
    /**
     * Starts from the configured primary_menu_id, or -1; getMenuSetIdx later overwrites it with a
     * position in dataArr.
     */
    public int activeIdx = -1;
    public ProfitCenterController proCtrl;

    /**
     * Any exception while reading or parsing primary_menu_id, for example a non-numeric id, is
     * printed and leaves activeIdx at -1.
     */
    protected MenuController() {
        super();
        aObject = new MenuObj();
        proCtrl = ProfitCenterController.getInstance();
        try {
            if (SessionController.getInstance().config.primary_menu_id == null) {
                activeIdx = -1;
            } else {
                activeIdx = Integer.parseInt(SessionController.getInstance().config.primary_menu_id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        load();
    }

    /**
     * Sets both fields, but parsing reassigns only activeObj, so getActiveMenu keeps returning the
     * menu last passed here.
     */
    public void setActiveObj(MenuObj m_activeObj) {
        activeObj = m_activeObj;
        activeMenu= m_activeObj;
    }

    /**
     * Zeroes modifier quantities reachable from the menus, then runs ChoiceGroupController's own
     * reset and clears the active screen and order items. Passing null to setActiveOrderItemObj
     * also clears MenuItemController's active modifier item.
     */
    public void reset(){
        MenuController.getInstance().resetQty();
        ChoiceGroupController.getInstance().resetQty();
        MenuController.getInstance().activeSItem = null;
        MenuController.getInstance().activeOItem = null;
        MenuItemController.getInstance().setActiveOrderItemObj(null);
    }

    public MenuObj getActiveMenu() {
        return activeMenu;
    }

    /**
     * For every menu, each choice group id is resolved through ChoiceGroupController, and every
     * modifier in that group gets qty 0.
     */
    public void resetQty() {
        for (int ir = 0; ir < dataArr.size(); ir++) {
            MenuObj menu = (MenuObj) dataArr.get(ir);
            String choice_id;
            ChoiceGroupObj choiceObj;
            for (int idx=0; idx < menu.choice_groups.size(); idx++) {
                choice_id = menu.choice_groups.get(idx);
                choiceObj = ChoiceGroupController.getInstance().getItem(choice_id);
                for (int idx_m=0; idx_m < choiceObj.modifiers.size(); idx_m++) {
                    ((ModifierObj) choiceObj.modifiers.get(idx_m)).qty = 0;
                }
            }
        }


    }

    /**
     * Creates the instance on first call. _instance is typed as AppController, hence the cast.
     */
    public static MenuController getInstance() {
        if (_instance == null) {
            _instance = new MenuController();
        }
        return (MenuController) _instance;
    }

    /**
     * Writes the menu row and then each of its screen items through the same database handle.
     */
    @Override
    public void insert(Object object, DatabaseController db) {
        MenuObj screen = (MenuObj) object;
        screen.insert(db.getDb());
        for (int idx = 0; idx < screen.menu_items.size(); idx++) {
            ScreenItemObj sItem = (ScreenItemObj) screen.menu_items.get(idx);
            sItem.insert(db.getDb());
        }


    }

    /**
     * Opens its own DatabaseController for a single insert and closes it afterwards.
     */
    @Override
    public void insert(Object object) {
        DatabaseController db = new DatabaseController();
        insert(object, db);
        db.close();
    }

    @Override
    public void saveAll(DatabaseController db) {

    }

    @Override
    public void deleteAll(DatabaseController db) {

    }

    /**
     * Orders the menus by MenuObj's natural ordering, then orders each menu's item list.
     */
    public void sort() {
        Collections.sort(dataArr);
        for (int idx = 0; idx < dataArr.size(); idx++) {
            MenuObj menu = (MenuObj) dataArr.get(idx);
            Collections.sort(menu.menu_items);
        }
    }

    @Override
    public void load() {
    }
    /**
     * Returns the first menu holding a screen item whose item_id matches the item's, ignoring
     * case, or null if none does.
     */
    public MenuObj getMenu(ItemObj item){
        MenuObj o_object;
        ScreenItemObj o_item;
        for (int idx = 0; idx < dataArr.size(); idx++) {
            o_object = (MenuObj) dataArr.get(idx);
            for (int idx_i = 0; idx_i < o_object.menu_items.size(); idx_i++){
                o_item = (ScreenItemObj) o_object.menu_items.get(idx_i);
                if (o_item.item_id.equalsIgnoreCase(item.item_id)) {
                    return o_object;
                }
            }
        }
        return null;
    }
    /**
     * Same search as getMenu, but also records the menu's position. For menus [A, B] with the item
     * in B, activeIdx becomes 1; on a miss activeIdx is left unchanged.
     */
    public MenuObj getMenuSetIdx(ItemObj item){
        MenuObj o_object;
        ScreenItemObj o_item;
        for (int idx = 0; idx < dataArr.size(); idx++) {
            o_object = (MenuObj) dataArr.get(idx);
            for (int idx_i = 0; idx_i < o_object.menu_items.size(); idx_i++){
                o_item = (ScreenItemObj) o_object.menu_items.get(idx_i);
                if (o_item.item_id.equalsIgnoreCase(item.item_id)) {
                    activeIdx = idx;
                    return o_object;
                }
            }
        }
        return null;
    }

    /**
     * Returns the matching screen item itself rather than its menu; the first match across all
     * menus wins.
     */
    public ScreenItemObj getScreenItem(ItemObj item) {
        MenuObj o_object;
        ScreenItemObj o_item;
        for (int ir=0; ir < dataArr.size(); ir++) {
            o_object = (MenuObj) dataArr.get(ir);
            for (int idx = 0; idx < o_object.menu_items.size(); idx++) {
                o_item = (ScreenItemObj) o_object.menu_items.get(idx);
                if (o_item.item_id.equalsIgnoreCase(item.item_id)) {
                    return o_item;
                }
            }
        }
        return null;
    }

    /**
     * Makes a synthetic choice group for a menu's global modifiers, with min and max choice 0. Its
     * id is the screen name plus "_choice_id", so "Bar-Drinks" gives "Drinks Mods_choice_id". The
     * id is added to the menu only once. If ChoiceGroupController already holds a group with that
     * id, that group is returned instead, so modifiers from repeated globals sections pile into
     * one group.
     */
    private ChoiceGroupObj addChoiceForModifierGlobals(MenuObj menuObj) {
        ChoiceGroupController cController = ChoiceGroupController.getInstance();
        ChoiceGroupObj drinkPrepcGroup = new ChoiceGroupObj();
        drinkPrepcGroup.screen_id = menuObj.screen_id;
        drinkPrepcGroup.name = getScreenName(menuObj);
        drinkPrepcGroup.choice_id = drinkPrepcGroup.name + "_choice_id";
        drinkPrepcGroup.max_choice = 0;
        drinkPrepcGroup.min_choice = 0;
        drinkPrepcGroup.button_text = drinkPrepcGroup.name;
        ChoiceGroupObj object = cController.getItem(drinkPrepcGroup.choice_id);
        if (menuObj.choice_groups.contains(drinkPrepcGroup.choice_id) == false) {
            menuObj.choice_groups.add(drinkPrepcGroup.choice_id);
        }
        if (object == null) {
            cController.dataArr.add(drinkPrepcGroup);
        } else {
            drinkPrepcGroup = object;
        }

        return drinkPrepcGroup;
    }


    /**
     * A name containing "drink prep" in any case maps to "Drink Prep". Otherwise the text after
     * the first hyphen gets " Mods": "Bar-Drinks" gives "Drinks Mods", "A-B-C" gives "B-C Mods"
     * and "Lunch" gives "Lunch Mods".
     */
    private String getScreenName(MenuObj menuObj) {
        String s = "";
        if (menuObj.screen_name.toLowerCase().indexOf("drink prep".toLowerCase()) > -1) {
            s = "Drink Prep";
        } else {
            String menu_name = menuObj.screen_name; //drinks or other
            int idx = menu_name.indexOf("-");
            if (idx > -1) {
                menu_name = menu_name.substring(idx + 1);
            }
            s = menu_name + " Mods";
        }
        return s;
    }

    private static void debugPrices(ItemObj sItem, double priceLevel) {
    }

    ChoiceGroupObj drinkPrepcGroup;

    @Override
    public void processStartElement(String namespaceURI, String localName, String name, Attributes atts) {
        // Menu and profit center are both built from the same attributes. The profit center is
        // added and made active only when the list does not already contain an equal one.
        if (localName.equalsIgnoreCase("menu")) {
            activeObj = MenuObj.fromNSDictionary(atts);
            profitCenter = ProfitCenterObj.fromNSDictionary(atts);
            if (proCtrl.dataArr.contains(profitCenter) == false) {
                proCtrl.dataArr.add(profitCenter);
                proCtrl.activeObj = profitCenter;
            }
            mod_globals = false;
            choice_globals = false;
        }
        // Before starting the item this tag opens, adds the pending item and screen item if the
        // pending item has an id. This covers items whose item-data end never came; after an
        // item-data end the objects are fresh.
        if (localName.equalsIgnoreCase("item-id")) {
            if (mItem != null) {
                if (mItem.item_id != null) {
                    MenuItemController mItemCtrl = MenuItemController.getInstance();
                    mItemCtrl.dataArr.add(mItem);
                    activeObj.menu_items.add(sItem);
                }
            }
            mItem = new ItemObj();
            sItem = new ScreenItemObj();
        }
        // Modifiers that follow go into the menu's synthetic group and keep their own
        // choicegroup_id.
        if (localName.equalsIgnoreCase("modifier-globals")) {
            mod_globals = true;
            cGroup = addChoiceForModifierGlobals(activeObj);
        }
        if (localName.equalsIgnoreCase("choicegroup-globals")) {
            choice_globals = true;
        }
        // The group inherits the menu's screen id. Inside choicegroup-globals its id is attached
        // to the menu here; otherwise the end handler attaches it to the current item.
        if (localName.equalsIgnoreCase("choicegroup-data")) {
            cGroup = ChoiceGroupObj.fromNSDictionary(atts);
            cGroup.screen_id = activeObj.screen_id;
            if (choice_globals == true) {
                activeObj.choice_groups.add(cGroup.choice_id);
            }
        }
        // The same modifier object is registered in ModifierController, when not already
        // contained, and in the current group. The choicegroup_id overwrite outside globals
        // therefore shows in both lists.
        if (localName.equalsIgnoreCase("modifier")) {
            ModifierObj modifier = ModifierObj.fromNSDictionary(atts);
            if (ModifierController.getInstance().dataArr.contains(modifier) == false) {
                ModifierController.getInstance().dataArr.add(modifier);
            }
            if (mod_globals == false) {
                modifier.choicegroup_id = cGroup.choice_id;
                cGroup.modifiers.add(modifier);
            } else {
                cGroup.modifiers.add(modifier);
            }
        }
        // The root start clears menus and profit centers and resets the flags.
        // ChoiceGroupController and MenuItemController lists are not cleared here.
        if (localName.equalsIgnoreCase("IGR-Menus")) {
            if (dataArr == null) {
                dataArr = new ArrayList<>();
            } else {
                dataArr.clear();
            }
            mod_globals = false;
            choice_globals = false;
            proCtrl.dataArr.clear();
        }

    }

    @Override
    public void processEndElement(String namespaceURI, String localName, String qName) {
        // A menu with no items is dropped from dataArr.
        if (localName.equalsIgnoreCase("menu")) {
            if (activeObj.menu_items.size() > 0) {
                dataArr.add(activeObj);
            }
            if (activeObj.screen_name.toLowerCase().indexOf("drink prep".toLowerCase()) > -1) {

            }
        }

        if (localName.equalsIgnoreCase("modifier-globals")) {
            mod_globals = false;
        }
        if (localName.equalsIgnoreCase("choicegroup-globals")) {
            choice_globals = false;
        }


        // The element text becomes the id of both the screen item and the item. The screen item is
        // tied to the current menu and typed "item".
        if (localName.equalsIgnoreCase("item-id")) {
            sItem.item_id = currentElementValue;
            sItem.screen_id = activeObj.screen_id;
            sItem.type = "item";
            mItem.item_id = currentElementValue;
        }
        if (localName.equalsIgnoreCase("item-description")) {
            mItem.item_description = currentElementValue;
        }
        if (localName.equalsIgnoreCase("item-button-text")) {
            sItem.button_text = currentElementValue;
            mItem.item_button_text = currentElementValue;
        }
        if (localName.equalsIgnoreCase("item-base-price")) {
            // Parsed as an int, so a non-numeric price throws NumberFormatException out of this
            // handler.
            mItem.item_base_price = Integer.parseInt(currentElementValue);
        }
        if (localName.equalsIgnoreCase("item-product-class")) {
            mItem.item_product_class = currentElementValue;
        }
        // Any stored group with the same id is removed and replaced by the parsed one, so the last
        // definition wins. Outside globals the group id is added to the current item.
        if (localName.equalsIgnoreCase("choicegroup-data")) {
            ChoiceGroupController cController = ChoiceGroupController.getInstance();
            ChoiceGroupObj object = cController.getItem(cGroup.choice_id);
            if (object != null) {
                cController.dataArr.remove(object);
            }
            cController.dataArr.add(cGroup);
            if (choice_globals == false) {
                mItem.choice_groups.add(cGroup.choice_id);
            }
        }
        // Applies to whichever group is current, which may be the synthetic globals group.
        if (localName.equalsIgnoreCase("minimum-choices")) {
            cGroup.min_choice = Integer.parseInt(currentElementValue);
        }
        if (localName.equalsIgnoreCase("maximum-choices")) {
            cGroup.max_choice = Integer.parseInt(currentElementValue);
        }
        // Adds the finished item and screen item, then starts fresh objects so the next item-id
        // start does not add them again.
        if (localName.equalsIgnoreCase("item-data")) {
            MenuItemController mItemCtrl = MenuItemController.getInstance();
            if (mItem.item_id != null) {
                mItemCtrl.dataArr.add(mItem);
                activeObj.menu_items.add(sItem);
                mItem = new ItemObj();
                sItem = new ScreenItemObj();
            }
        }
        if (localName.equalsIgnoreCase("IGR-Menus")) {
            // The timestamp is only set when at least one menu was kept. Its "hh" is a 12-hour
            // clock with no AM/PM marker.
            if (dataArr.size() > 0) {
                String dateString = DateFormat.format("MM/dd/yyyy hh:mm", new Date()).toString();
                SessionController.getInstance().config.last_config_time = dateString;
            }
            Collections.sort(dataArr);
            MenuObj menu;
            ChoiceGroupObj cObj;
            for (int ir =0; ir < dataArr.size(); ir++){
                menu = (MenuObj) dataArr.get(ir);
                if (menu.menu_items.size() >0) {
                    Collections.sort(menu.menu_items);
                }
            }
            ChoiceGroupController cController = ChoiceGroupController.getInstance();
            Collections.sort(cController.dataArr);
            for (int ir =0; ir < cController.dataArr.size(); ir++){
                cObj = (ChoiceGroupObj) cController.dataArr.get(ir);
                if (cObj.modifiers.size() >0) {
                    Collections.sort(cObj.modifiers);
                }
            }


        }

    }
    /**
     * Finds a parsed menu by screen_id and logs every lookup.
     */
    private MenuObj getItem(String screen_id){
        IGROAMApplication.log(getClass().getSimpleName(),"FIND : " + screen_id);
        MenuObj object;
        for (int ir =0; ir < dataArr.size(); ir++){
            object = (MenuObj) dataArr.get(ir);
            if (object.screen_id.equalsIgnoreCase(screen_id)) {
                return object;
            }
        }
        return null;
    }
    /**
     * For a menu flagged is_local_xml, returns the parsed menu with the same screen_id, or null if
     * there is none; otherwise returns the argument unchanged.
     */
    public MenuObj getRealItem(MenuObj in_obj){
        MenuObj object = in_obj;
        if (in_obj == null) {
            return null;
        }
        if (in_obj.is_local_xml){
            object = getItem(in_obj.screen_id);
        }
        return object;
    }
    /**
     * Returns the first menu whose screen_name matches ignoring case, or null.
     */
    public MenuObj getMenuByName(String screen_name){
        MenuObj object;
        for (int ir =0; ir < dataArr.size(); ir++){
            object = (MenuObj) dataArr.get(ir);
            if (object.screen_name.equalsIgnoreCase(screen_name)) {
                return object;
            }
        }
        return null;
    }

}
