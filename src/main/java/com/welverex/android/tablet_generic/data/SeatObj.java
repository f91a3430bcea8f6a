/*
 * Holds a seat's name and its OrderObj in memory only; every persistence override returns null, so
 * seats have no table, no row reading, no SQL and no binding.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class SeatObj extends IGROAMObj
{
    public String name;
    public OrderObj order;

    @Override
    public String getTable()
    {
        return null;
    }

    @Override
    public IGROAMObj fromStatement(Cursor statement)
    {
        return null;
    }

    @Override
    public String getInsertParameteredSQL()
    {
        return null;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key)
    {
        return null;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key)
    {
        return null;
    }
}
