/*
 * Maps a table name to a row of table_list. fromStatement and fromNSDictionary build instances.
 * getInsertParameteredSQL and getUpdatedParameteredSQL each use one column, table_name, which
 * bindData binds at position 1.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class TableObj extends IGROAMObj
{
    public static final String TBL_INSERT_SQL = "INSERT INTO table_list(table_name) VALUES(?)";
    public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM table_list";
    public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM table_list WHERE ID=?";
    public static String TBL = "table_list";
    /**
     * Built once from TBL when the class initialises, so a later change to TBL does not change
     * this string.
     */
    public static final String TBL_DELETE_SQL = "DELETE FROM " + TBL;
    public String table_name;

    /**
     * One column in the insert and update builders.
     */
    int SIZE = 1;

    public String createInsertSQL()
    {
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL()
    {
        // Yields "DELETE FROM table_list WHERE table_name=?", which deletes by name with one value
        // to bind.
        return TBL_DELETE_SQL + " WHERE table_name=?";
    }

    public String createSelectSQL(String ID)
    {
        // With no arguments String.format returns the template unchanged; ID is not used, and the
        // ID placeholder still needs a bound value.
        return String.format(TBL_SELECT_BY_ID_SQL);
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

    public TableObj fromStatement(Cursor statement)
    {
        TableObj result;
        try
        {
            result = new TableObj();
            // Only the first column is read, as the table name, so SELECT * must return table_name
            // first; any failure is logged and yields null.
            result.table_name = getSafeString(statement, 0);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            result = null;
        }

        return result;
    }

    public static TableObj fromNSDictionary(Hashtable<String, String> xmlData)
    {
        TableObj table = new TableObj();

        // A missing table-name key leaves table_name null.
        table.table_name = xmlData.get("table-name");

        return table;
    }

    // create the sql to delete all
    public String createDeleteAllSQL()
    {
        return TBL_DELETE_SQL;
    }

    public String createSelectAllSQL()
    {
        return TBL_SELECT_ALL_SQL;
    }

    @Override
    public String getInsertParameteredSQL()
    {
        String result = "INSERT INTO " + TBL + "(";
        result = appendField("table_name", true, result);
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
        result = appendField("table_name=?", true, result);
        if (p_key != null)
        {
            // p_key goes into the SQL as a column name; null gives an update with no WHERE clause,
            // which changes every row.
            result += " WHERE " + p_key + "=?";
        }

        IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key)
    {
        bindString(1, table_name, stmt);
        return stmt;
    }

    @Override
    public String getTable()
    {
        return TBL;
    }
}
