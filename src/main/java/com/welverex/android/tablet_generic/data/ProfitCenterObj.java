/*
 * Maps a profit center between the profitcenter SQLite table, SAX XML attributes and objects whose
 * text form and equality both rest on the profit center id. The parameterized insert and update
 * name four columns that bindData fills in the same order, while fromStatement reads columns 1 to
 * 4 and skips column 0.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import org.xml.sax.Attributes;

public class ProfitCenterObj extends IGROAMObj {

    public static final String TBL = "profitcenter";
    /**
     * The fixed insert names the key column ID, whereas the parameterized statements use
     * profitcenter_id.
     */
    public static final String TBL_INSERT_SQL = "INSERT INTO " + TBL + "(ID, profitcenter_primary_indicator, profitcenter_description, profitcenter_button_text) VALUES(?,?,?,?)";
    public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM " + TBL;
    public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL + " WHERE ID=?";
    public static final String TBL_DELETE_SQL = "DELETE FROM " + TBL;
    public String profitcenter_id;
    public String profitcenter_primary_indicator;
    public String profitcenter_description;
    public String profitcenter_button_text;
    /**
     * Four parameterized columns; bindData puts the WHERE value at SIZE + 1, position 5.
     */
    int SIZE = 4;

    public String createInsertSQL() {
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL() {
        return TBL_DELETE_SQL + " WHERE ID=?";
    }

    public String createSelectSQL(String ID) {
        // Neither the ID argument nor profitcenter_id reaches the result, since the template has
        // no format specifier; the ? stays in place.
        return String.format(TBL_SELECT_BY_ID_SQL, profitcenter_id);
    }

    @Override
    public String getSafeString(Cursor statement, int atIdx) {
        String cStr = statement.getString(atIdx);
        if (cStr == null) cStr = "";
        return cStr;
    }

    @Override
    public String toString() {
        // Returns the id, which equals also uses when it compares this center with another object.
        return profitcenter_id;
    }

    @Override
    public boolean equals(Object o) {
        // Compares this id with o.toString(), ignoring case, so a plain String "pc1" equals a
        // center with id "PC1". A null id or a null o throws NullPointerException.
        return profitcenter_id.equalsIgnoreCase(o.toString());
    }

    @Override
    public String getSafeNumberString(Cursor statement, int atIdx) {
        int cStr = statement.getInt(atIdx);
        return cStr + "";
    }

    @Override
    public ProfitCenterObj fromStatement(Cursor statement) {
        ProfitCenterObj obj = null;
        try {
            obj = new ProfitCenterObj();
            obj.profitcenter_id = getSafeString(statement, 1);
            obj.profitcenter_primary_indicator = getSafeString(statement, 2);
            obj.profitcenter_description = getSafeString(statement, 3);
            obj.profitcenter_button_text = getSafeString  (statement, 4);
        } catch (Exception exception) {
            exception.printStackTrace();
            IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", exception.getMessage()));
            obj = null;
        }
        return obj;
    }

    public static ProfitCenterObj fromNSDictionary(Attributes xmlData) {
        // getValue returns null for an absent attribute. The id falls back to an empty string, the
        // description may stay null, and the primary indicator and button text are not set.
        ProfitCenterObj center = new ProfitCenterObj();
        String profitCenter = xmlData.getValue("profit-center-id");
        if(profitCenter==null) profitCenter = "";
        center.profitcenter_id = profitCenter;
        center.profitcenter_description = xmlData.getValue("profit-center-description");
        return center;
    }

    @Override
    public String createDeleteAllSQL() {
        return TBL_DELETE_SQL;
    }

    @Override
    public String createSelectAllSQL() {
        return TBL_SELECT_ALL_SQL;
    }

    @Override
    public String getInsertParameteredSQL() {
        String result = "INSERT INTO " + TBL +"(";
        result = appendField("profitcenter_id", false, result);
        result = appendField("profitcenter_description", false, result);
        result = appendField("profitcenter_button_text", false, result);
        result = appendField("profitcenter_primary_indicator", true, result);
        result = result + ") VALUES (";
        result = appendQuote(result, SIZE);
        result = result + ")";
        IGROAMApplication.log(getClass().getSimpleName(),"INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key) {
        String result = "UPDATE " + TBL + " SET ";
        result = appendField("profitcenter_id=?", false, result);
        result = appendField("profitcenter_description=?", false, result);
        result = appendField("profitcenter_button_text=?", false, result);
        result = appendField("profitcenter_primary_indicator=?", true, result);
        if(p_key != null) result = result  + " WHERE " + p_key + "=?";
        IGROAMApplication.log(getClass().getSimpleName(),"UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
        bindString(1, profitcenter_id, stmt);
        bindString(2, profitcenter_description, stmt);
        bindString(3, profitcenter_button_text, stmt);
        bindString(4, profitcenter_primary_indicator, stmt);
        if (p_key != null) bindString(SIZE + 1, profitcenter_id, stmt);
        return stmt;
    }

    @Override
    public String getTable() {
        return TBL;
    }
}
