/*
 * Maps a screen to a row of the screens table and keeps two lists for it: items holds its
 * ScreenItemObj entries, and menu_items holds the menu items they resolve to. fromStatement and
 * fromNSDictionary build instances. The insert and update builders produce SQL whose placeholders
 * bindData fills in the same column order. fetchMenu turns items into menu_items by looking up
 * each id through MenuItemController.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.MenuItemController;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScreenObj extends IGROAMObj
{
    public static final String TBL = "screens";
    public static final String TBL_INSERT_SQL = "INSERT INTO screens(screen_id,name,button_text) VALUES(?,?,?)";
    public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM screens";
    public static final String TBL_DELETE_ALL_SQL = "DELETE FROM screens";
    public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM screens WHERE screen_id=?";

    String screen_id;
    String screen_name;
    String button_text;

    ArrayList<Object> items = new ArrayList<Object>();              // "item" (holds ScreenItemObj)
    ArrayList<Object> menu_items = new ArrayList<Object>();              // holds ItemObj

    public String createInsertSQL()
    {
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL()
    {
        // Yields "DELETE FROM screens WHERE screen_id=?", with one value to bind.
        return TBL_DELETE_ALL_SQL + " WHERE screen_id=?";
    }

    public String createSelectSQL(String ID)
    {
        // The template has no format specifiers, so the result is the by-id query unchanged;
        // neither ID nor screen_id is inserted.
        return String.format(TBL_SELECT_BY_ID_SQL, screen_id);
    }

    public String getSafeString(Cursor statement, int atIdx)
    {
        String cStr = statement.getString(atIdx);
        if (cStr == null)
            cStr = "";
        return cStr;
    }

    public String getSafeNumberString(Cursor statement, int atIdx)
    {
        int cStr = statement.getInt(atIdx);
        return "" + cStr;
    }

    public ScreenObj fromStatement(Cursor statement)
    {
        ScreenObj result;
        try
        {
            result = new ScreenObj();
            // Columns are read by position as screen id, name, then button text; any failure is
            // logged and yields null.
            result.screen_id = getSafeString(statement, 0);
            result.screen_name = getSafeString(statement, 1);
            result.button_text = getSafeString(statement, 2);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            result = null;
        }

        return result;
    }


    public ScreenObj fromNSDictionary(Hashtable<String, String> xmlData)
    {
        ScreenObj screen = new ScreenObj();

        // Missing keys leave their fields null, and the new object's lists start empty.
        screen.screen_id = xmlData.get("id");
        screen.button_text = xmlData.get("button-text");
        screen.screen_name = xmlData.get("name");

        return screen;
    }

    // create the sql to delete all
    public String createDeleteAllSQL()
    {
        return TBL_DELETE_ALL_SQL;
    }
    public String createSelectAllSQL()
    {
        return TBL_SELECT_ALL_SQL;
    }

    /**
     * Number of columns in the insert and update builders; bindData puts the WHERE value at SIZE +
     * 1, which is 4.
     */
    int SIZE = 3;

    @Override
    public String getInsertParameteredSQL()
    {
        String result = "INSERT INTO " + getTable() + "(";
        result = appendField("screen_id", false, result);
        result = appendField("button_text", false, result);
        // The order screen_id, button_text, name here must match the bind order in bindData.
        result = appendField("name", true, result);
        result += ") VALUES (";
        result = appendQuote(result, SIZE);
        result += ")";

        IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key)
    {
        String result = "UPDATE " + getTable() + " SET ";
        result = appendField("screen_id=?", false, result);
        result = appendField("button_text=?", false, result);
        result = appendField("name=?", true, result);
        // p_key is pasted in as a column name; with null the update has no WHERE clause and
        // touches every row.
        if (p_key != null)
        {
            result += " WHERE " + p_key + "=?";
        }

        IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key)
    {
        bindString(1, screen_id, stmt);
        bindString(2, button_text, stmt);
        bindString(3, screen_name, stmt);
        if (p_key != null)
        {
            // Matches the row to update by this screen's id.
            bindString(SIZE + 1, screen_id, stmt);   // where param
        }

        return stmt;
    }

    @Override
    public String getTable()
    {
        return TBL;
    }

    public void fetchMenu()
    {
        // Rebuilds menu_items on each call: the list is cleared, then each entry of items is cast
        // to ScreenItemObj and its item_id is resolved through the MenuItemController singleton.
        if(menu_items == null)
            menu_items = new ArrayList<Object>(items.size());
        menu_items.clear();

        MenuItemController menuItemCtrl = MenuItemController.getInstance();
        for(int idx = 0; idx < items.size(); ++idx)
        {
            ScreenItemObj sItem = (ScreenItemObj)items.get(idx);
            ItemObj item = menuItemCtrl.getItem(sItem.item_id);
            // Ids with no menu item are skipped, so menu_items keeps the order of items but may be
            // shorter; for example, three items with one unknown id give two entries.
            if(item != null)
                menu_items.add(item);
        }
    }
}
