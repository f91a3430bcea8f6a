/*
 * Maps a payment tender between the payments SQLite table, XML-parsed key/value maps and
 * ContentValues. The parameterized insert and update list seven columns whose ? positions bindData
 * fills in the same order. fromStatement reads nine columns by index, including ID and tender_id,
 * which the parameterized statements do not write.
 */
package com.welverex.android.tablet_generic.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class PaymentObj extends IGROAMObj {

    public static String TBL = "payments";
    /**
     * This eight-column fixed insert includes tender_id, unlike getInsertParameteredSQL.
     */
    public static String TBL_INSERT_SQL = "INSERT INTO " + TBL + "(tender_id, tender_amount,tip_amount, room_number, additional_information,reference_key,draft_text,display_text) VALUES(?,?,?,?,?,?,?,?)";
    public static String TBL_SELECT_ALL_SQL = "SELECT * FROM " + TBL;
    public static String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL + " WHERE ID=?";
    public static String TBL_DELETE_ALL_SQL = "DELETE FROM " + TBL;
    public static String TBL_DELETE_BY_ID_SQL = "DELETE FROM " + TBL + " WHERE ID=?";
    public String ID;
    public String tender_id;
    public int tender_amount;
    public int tip_amount;
    public String room_number;
    public String additional_information;
    public String reference_key;
    public String draft_text;
    public String display_text;
    /**
     * Number of columns in the parameterized statements; SIZE + 1, here 8, is the position of the
     * WHERE value in bindData.
     */
    int SIZE = 7;

    public String createInsertSQL(){
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL(){
        // Returns the template with one ? for the ID still to be bound.
        return TBL_DELETE_BY_ID_SQL;
    }

    public String createSelectSQL(String ID){
        // The template has no specifier, so String.format ignores ID and the ? remains.
        return String.format(TBL_SELECT_BY_ID_SQL,  ID);
    }

    @Override
    public String getSafeString(Cursor statement, int atIdx) {
        String cStr = statement.getString(atIdx);
        if (cStr == null) cStr = "";
        return cStr;
    }

    @Override
    public String getSafeNumberString(Cursor statement, int atIdx) {
        int cStr = statement.getInt(atIdx);
        return cStr + "";
    }

    @Override
    public PaymentObj fromStatement(Cursor statement){
        PaymentObj obj = null;
        try {
            obj = new PaymentObj();
            obj.ID = getSafeString(statement, 0);
            obj.tender_id = getSafeString(statement, 1);
            obj.tender_amount = Integer.parseInt(getSafeNumberString(statement, 2));
            obj.tip_amount = Integer.parseInt(getSafeNumberString(statement, 3));
            obj.room_number = getSafeString(statement, 4);
            obj.additional_information = getSafeString(statement, 5);
            obj.reference_key  = getSafeString  (statement , 6);
            obj.draft_text = getSafeString  (statement , 7);
            obj.display_text = getSafeString (statement, 8);
        } catch (Exception exception){
            exception.printStackTrace();
            obj = null;
        }
        return obj;
    }

    public static PaymentObj fromNSDictionary(Hashtable<String, String> xmlData) {
        // A missing "tender-amount" or "tip-amount" key makes Integer.parseInt throw to the
        // caller; ID, reference_key, draft_text and display_text stay null.
        PaymentObj payment = new PaymentObj();
        payment.tender_amount = Integer.parseInt(xmlData.get("tender-amount"));
        payment.tender_id = xmlData.get("tender-id");
        payment.tip_amount = Integer.parseInt(xmlData.get("tip-amount"));
        payment.room_number = xmlData.get("room-number");
        payment.additional_information = xmlData.get("additional-information");
        return payment;
    }

    @Override
    public String createDeleteAllSQL(){
        // The template has no specifier, so the table argument is ignored and the string comes
        // back unchanged.
        return String.format(TBL_DELETE_ALL_SQL, getTable());
    }

    @Override
    public String createSelectAllSQL(){
        return TBL_SELECT_ALL_SQL;
    }

    /**
     * Keys use underscores, unlike the hyphenated keys fromNSDictionary reads, and neither ID nor
     * tender_id is included.
     */
    public ContentValues toNSDictionnary(){
        ContentValues nsData;
        nsData = new ContentValues();
        nsData.put("tender_amount",tender_amount);
        nsData.put("additional_information",additional_information);
        nsData.put("tip_amount",tip_amount);
        nsData.put("room_number",room_number);
        nsData.put("reference_key", reference_key);
        nsData.put("draft_text", draft_text);
        nsData.put("display_text",display_text);
        return nsData;
    }

    @Override
    public String getInsertParameteredSQL() {
        String result = "INSERT INTO " + TBL +"(";
        result = appendField("tender_amount", false, result);
        result = appendField("additional_information", false, result);
        result = appendField("tip_amount", false, result);
        result = appendField("room_number", false, result);
        result = appendField("reference_key", false, result);
        result = appendField("draft_text", false, result);
        result = appendField("display_text", true, result);
        result = result + ") VALUES (";
        result = appendQuote(result, SIZE);
        result = result + ")";
        IGROAMApplication.log(getClass().getSimpleName(),"INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key) {
        String result = "UPDATE " + TBL + " SET ";
        result = appendField("tender_amount=?", false, result);
        result = appendField("additional_information=?", false, result);
        result = appendField("tip_amount=?", false, result);
        result = appendField("room_number=?", false, result);
        result = appendField("reference_key=?", false, result);
        result = appendField("draft_text=?", false, result);
        result = appendField("display_text=?", true, result);
        if(p_key != null) result = result  + " WHERE " + p_key + "=?";
        IGROAMApplication.log(getClass().getSimpleName(),"UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
        stmt.bindLong(1, tender_amount);
        bindString(2, additional_information, stmt);
        stmt.bindDouble(3, tip_amount);
        bindString(4, room_number, stmt);
        bindString(5, reference_key, stmt);
        bindString(6, draft_text, stmt);
        bindString(7, display_text, stmt);
        if (p_key != null) bindString(SIZE + 1, ID, stmt);
        return stmt;
    }

    @Override
    public String getTable() {
        return TBL;
    }
}
