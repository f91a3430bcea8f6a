/*
 * Maps one button entry of a screen to a row of the screenitems table and back. Rows come in
 * through fromStatement, and parsed XML values come in through fromNSDictionary. Going out,
 * getInsertParameteredSQL or getUpdatedParameteredSQL builds a statement whose placeholders
 * bindData then fills, so the column order in those builders and in bindData must stay the same.
 * SIZE ties the placeholder count to the four bound columns.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScreenItemObj extends IGROAMObj
{
    public static String TBL = "screenitems";
    public static String TBL_INSERT_SQL = "INSERT INTO screenitems(type, id, button_text,screen_id) VALUES(?,?,?,?)";
    public static String TBL_SELECT_BY_SCREEN_ID_SQL = "SELECT * FROM screenitems WHERE screen_id=? ORDER BY button_text ASC";
    public static String TBL_DELETE_ALL_SQL = "DELETE FROM screenitems";

    public String item_id;      /// ID of the item in the menu_items
    public String type;
    public String button_text;
    public String screen_id;
    /**
     * qty, price and modifiers are neither read from a row nor parsed by this class; qty starts at
     * zero.
     */
    public int qty = 0;
    public double price;
    public ArrayList<Object> modifiers = new ArrayList<Object>();

    public String createInsertSQL()
    {
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL()
    {
        // Yields "DELETE FROM screenitems WHERE id=? AND screen_id=?", which needs two bound
        // values, the item id first and the screen id second.
        return TBL_DELETE_ALL_SQL + " WHERE id=? AND screen_id=?";
    }

    public String createSelectSQL(String ID)
    {
        // The template has no format specifiers, so String.format returns it unchanged and ID is
        // not inserted; the screen_id placeholder still needs a bound value.
        return String.format(TBL_SELECT_BY_SCREEN_ID_SQL, ID);
    }

    public String getSafeString(Cursor statement, int atIdx)
    {
        // A null from the cursor becomes the empty string, so callers never get null back.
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

    public String toString()
    {
        return button_text;
    }

    public ScreenItemObj fromStatement(Cursor statement)
    {
        ScreenItemObj result;
        try
        {
            result = new ScreenItemObj();
            // Columns are read by position, so SELECT * must return item id, type, button text and
            // screen id in that order.
            result.item_id = getSafeString(statement, 0);
            result.type = getSafeString(statement, 1);
            result.button_text = getSafeString(statement, 2);
            result.screen_id = getSafeString(statement, 3);
        }
        catch (Exception exception)
        {
            // Any failure while reading is printed and logged, and the method then returns null
            // instead of a partly filled object.
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            result = null;
        }

        return result;
    }


    public static ScreenItemObj fromNSDictionary(Hashtable<String, String> xmlData)
    {
        ScreenItemObj screenItem = new ScreenItemObj();

        // A key missing from the map leaves its field null; screen_id is not taken from the parsed
        // data and stays null until set.
        screenItem.item_id = xmlData.get("id");
        screenItem.type = xmlData.get("type");
        screenItem.button_text = xmlData.get("button-text");

        return screenItem;
    }

    // create the sql to delete all
    public String createDeleteAllSQL()
    {
        return "DELETE FROM " + TBL;
    }

    public static String getDeleteAllSQL()
    {
        return "DELETE FROM " + TBL;
    }

    public static String createSelectAllSQL(String screen_id)
    {
        return String.format(TBL_SELECT_BY_SCREEN_ID_SQL, screen_id);
    }

    /**
     * Number of columns written by the insert and update builders; bindData puts the WHERE value
     * at SIZE + 1, which is 5.
     */
    int SIZE = 4;

    @Override
    public String getInsertParameteredSQL()
    {
        String result = "INSERT INTO " + TBL + "(";
        result = appendField("ID", false, result);
        result = appendField("type", false, result);
        result = appendField("button_text", false, result);
        result = appendField("screen_id", true, result);
        result += ") VALUES (";
        result = appendQuote(result, SIZE);
        result += ")";

        IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key)
    {
        String result = "UPDATE " + TBL + " SET ";
        result = appendField("ID=?", false, result);
        result = appendField("type=?", false, result);
        result = appendField("button_text=?", false, result);
        result = appendField("screen_id=?", true, result);
        // p_key is pasted into the SQL as text, so it must be a column name; with null there is no
        // WHERE clause and the update applies to every row.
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
        bindString(1, item_id, stmt);
        bindString(2, type, stmt);
        bindString(3, button_text, stmt);
        bindString(4, screen_id, stmt);
        if (p_key != null)
        {
            // Fills the fifth placeholder added by getUpdatedParameteredSQL, matching rows by this
            // item's id.
            bindString((SIZE + 1), item_id, stmt);   // where param
        }

        return stmt;
    }

    @Override
    public String getTable()
    {
        return TBL;
    }

    @Override
    public int compareTo(IGROAMObj another)
    {
        // Orders by button text, ignoring case; both objects must be ScreenItemObj with non-null
        // button_text, or the cast or the comparison throws.
        ScreenItemObj item = (ScreenItemObj) another;
        return this.button_text.compareToIgnoreCase(item.button_text);
    }
}
