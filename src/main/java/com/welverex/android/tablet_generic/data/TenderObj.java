/*
 * Maps a tender entry to a row of the tender table, with all six values held as strings. Rows come
 * in by position through fromStatement, and XML keys come in through fromNSDictionary. Going out,
 * the insert and update builders list columns in the order ID, description, class, button text,
 * over payment, early payment. bindData binds the fields in that same order at positions 1 to 6.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class TenderObj extends IGROAMObj
{
    public static final String TBL_INSERT_SQL = "INSERT INTO tender(ID, tender_description, tender_button_text, tender_class,over_payment,early_payment) VALUES(?,?,?,?,?,?)";
    public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM tender";
    public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM tender WHERE ID=?";
    public static final String TBL_DELETE_SQL = "DELETE FROM tender WHERE ID=?";

    public static final String TBL = "tender";

    public String tender_id;
    public String tender_description;

    public String tender_button_text;
    public String tender_class;
    public String over_payment;
    public String early_payment;

    /**
     * Number of columns the insert builder passes to appendQuote; it must equal the six columns
     * listed there.
     */
    int SIZE = 6;

    public String createInsertSQL()
    {
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL()
    {
        // The template has no format specifiers, so String.format returns "DELETE FROM tender
        // WHERE ID=?" unchanged; tender_id is not inserted and must be bound to the placeholder.
        return String.format(TBL_DELETE_SQL, tender_id);
    }

    public String createSelectSQL(String ID)
    {
        // Likewise returns the by-ID select unchanged; neither ID nor tender_id is inserted.
        return String.format(TBL_SELECT_BY_ID_SQL, tender_id);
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

    public TenderObj fromStatement(Cursor statement)
    {
        TenderObj result;
        try
        {
            result = new TenderObj();
            // Read by position as id, description, button text, class, over payment, early
            // payment; here button text comes before class, unlike the order in the builders and
            // bindData.
            result.tender_id = getSafeString(statement, 0);
            result.tender_description = getSafeString(statement, 1);
            result.tender_button_text = getSafeString(statement, 2);
            result.tender_class = getSafeString(statement, 3);
            result.over_payment = getSafeString(statement, 4);
            result.early_payment = getSafeString(statement, 5);
        }
        catch (Exception exception)
        {
            // Any read failure is printed and logged and yields null rather than a partly filled
            // tender.
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            result = null;
        }

        return result;
    }


    public TenderObj fromNSDictionary(Hashtable<String, String> xmlData)
    {
        TenderObj tender = new TenderObj();

        // Keys not in the map leave their fields null.
        tender.tender_id = xmlData.get("tender-id");
        tender.tender_description = xmlData.get("tender-description");
        tender.tender_class = xmlData.get("tender-class");
        tender.tender_button_text = xmlData.get("tender-button-text");
        tender.over_payment = xmlData.get("over-payment");
        tender.early_payment = xmlData.get("early-payment");

        return tender;
    }

    // create the sql to delete all
    public String createDeleteAllSQL()
    {
        return "DELETE FROM " + TBL;
    }
    public String createSelectAllSQL()
    {
        return TBL_SELECT_ALL_SQL;
    }

    @Override
    public String getInsertParameteredSQL()
    {
        String result = "INSERT INTO " + getTable() + "(";
        result = appendField("ID", false, result);
        result = appendField("tender_description", false, result);
        result = appendField("tender_class", false, result);
        result = appendField("tender_button_text", false, result);
        result = appendField("over_payment", false, result);
        result = appendField("early_payment", true, result);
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
        result = appendField("ID=?", false, result);
        result = appendField("tender_description=?", false, result);
        result = appendField("tender_class=?", false, result);
        result = appendField("tender_button_text=?", false, result);
        result = appendField("over_payment=?", false, result);
        result = appendField("early_payment=?", true, result);
        if (p_key != null)
        {
            // p_key is inserted as a column name, so "ID" appends " WHERE ID=?"; with null the
            // update has no WHERE clause and changes every row.
            result += " WHERE " + p_key + "=?";
        }

        IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key)
    {
        // Positions follow the builders' column order, so class goes to 3 and button text to 4.
        bindString(1, tender_id, stmt);
        bindString(2, tender_description, stmt);
        bindString(3, tender_class, stmt);
        bindString(4, tender_button_text, stmt);
        bindString(5, over_payment, stmt);
        bindString(6, early_payment, stmt);

        return stmt;
    }

    @Override
    public String getTable()
    {
        return TBL;
    }

    @Override
    public String toString()
    {
        // Returns the description, which is null if it was never set.
        return tender_description;
    }
}
