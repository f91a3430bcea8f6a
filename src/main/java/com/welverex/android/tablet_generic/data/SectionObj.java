/*
 * Holds a section's name, background, corner coordinates and its rows, built from XML attributes;
 * every persistence override returns null, so sections are never stored in a table.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SectionObj extends IGROAMObj
{
    public String name;
    public String background;
    public int    x1;
    public int    x2;
    public int    y1;
    public int    y2;

    public List<IGROAMObj> listRows = new ArrayList<IGROAMObj>();

    @Override
    public int compareTo(IGROAMObj another)
    {
        // Every section compares equal, so a stable sort such as Collections.sort leaves sections
        // in their existing order.
        return 0;
    }

    public static SectionObj fromNSDictionary(Attributes xmlData)
    {
        SectionObj sect = new SectionObj();

        sect.name = xmlData.getValue("name");
        sect.background = xmlData.getValue("background");
        // Each coordinate attribute must be present and an integer; a missing or non-numeric value
        // makes Integer.parseInt throw NumberFormatException, and no section is returned.
        sect.x1 = Integer.parseInt(xmlData.getValue("x1"));
        sect.x2 = Integer.parseInt(xmlData.getValue("x2"));
        sect.y1 = Integer.parseInt(xmlData.getValue("y1"));
        sect.y2 = Integer.parseInt(xmlData.getValue("y2"));

        return sect;
    }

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
