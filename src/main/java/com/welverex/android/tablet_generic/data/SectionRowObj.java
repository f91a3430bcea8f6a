/*
 * Holds one row of a section, meaning its name, seat count, grid position and span, parsed from
 * XML attributes; every persistence override returns null, so rows are not stored in a table.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.xml.sax.Attributes;

public class SectionRowObj extends IGROAMObj
{
    public String name;
    public int seatQty;
    public int rowy;
    public int columnx;
    public int spanx;
    public int spany;

    @Override
    public String getTable()
    {
        return null;
    }

    public static SectionRowObj fromNSDictionary(Attributes xmlData)
    {
        SectionRowObj row = new SectionRowObj();

        row.name = xmlData.getValue("name");
        // Each numeric attribute must be present and an integer; for example, seat-qty "12" gives
        // seatQty 12, while a missing or bad value makes Integer.parseInt throw
        // NumberFormatException.
        row.seatQty = Integer.parseInt(xmlData.getValue("seat-qty"));
        row.rowy = Integer.parseInt(xmlData.getValue("rowy"));
        row.columnx = Integer.parseInt(xmlData.getValue("columnx"));
        row.spanx = Integer.parseInt(xmlData.getValue("spanx"));
        row.spany = Integer.parseInt(xmlData.getValue("spany"));

        return row;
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
