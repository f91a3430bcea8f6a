/*
 * Maps a room's guest account between the roomaccount SQLite table, XML-parsed key/value maps and
 * objects whose text form is the guest name. Four columns, room number, account number, guest name
 * and charge flag, keep one order across the fixed insert, the parameterized insert and update,
 * bindData and the column positions that fromStatement reads.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class RoomAccountObj extends IGROAMObj {

    public static String TBL = "roomaccount";
    public static String TBL_INSERT_SQL = "INSERT INTO roomaccount(room_number,account_number,guest_name,charge_allowed) VALUES(?,?,?,?)";
    public static String TBL_SELECT_ALL_SQL = "SELECT * FROM roomaccount";
    public static String TBL_SELECT_BY_ID_SQL = "SELECT * FROM roomaccount WHERE room_number=?";
    public static String TBL_DELETE_ALL_SQL = "DELETE FROM " + TBL;
    public String room_number;
    public String account_number;
    public String guest_name;
    public String charge_allowed;
    /**
     * Four parameterized columns; bindData puts the WHERE value at SIZE + 1, position 5.
     */
    int SIZE = 4;

    public String createInsertSQL(){
        return TBL_INSERT_SQL;
    }

    public String createDeleteSQL(){
        // Leaves two ? placeholders, room_number first and account_number second.
        return TBL_DELETE_ALL_SQL + " WHERE room_number=? AND account_number=?";
    }

    public String createSelectSQL(String ID){
        // The template has no format specifier, so ID is ignored and the ? remains to be bound.
        return String.format(TBL_SELECT_BY_ID_SQL, ID);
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
    public String toString() {
        // Returns the guest name, which is null when the XML had no "guest-name" key and empty
        // when it was read from a NULL column.
        return guest_name;
    }

    @Override
    public RoomAccountObj fromStatement(Cursor statement){
        RoomAccountObj obj = null;
        try {
            obj = new RoomAccountObj();
            obj.room_number = getSafeString(statement, 0);
            obj.account_number = getSafeString(statement, 1);
            obj.guest_name = getSafeString(statement, 2);
            obj.charge_allowed = getSafeString(statement, 3);
        } catch (Exception exception){
            exception.printStackTrace();
            obj = null;
        }
        return obj;
    }

    public static RoomAccountObj fromNSDictionary(Hashtable<String, String> xmlData) {
        // Every value is copied as a string, so an absent key leaves its field null and nothing is
        // parsed or thrown.
        RoomAccountObj roomAccount = new RoomAccountObj();
        roomAccount.room_number = xmlData.get("room-number");
        roomAccount.account_number = xmlData.get("account-number");
        roomAccount.guest_name = xmlData.get("guest-name");
        roomAccount.charge_allowed = xmlData.get("charge-allowed");
        return roomAccount;
    }

    @Override
    public String createDeleteAllSQL(){
        // The template has no specifier, so the table argument is ignored and the DELETE covers
        // the whole table.
        return String.format(TBL_DELETE_ALL_SQL, getTable());
    }

    @Override
    public String createSelectAllSQL(){
        return TBL_SELECT_ALL_SQL;
    }

    @Override
    public String getInsertParameteredSQL() {
        String result = "INSERT INTO " + TBL +"(";
        result = appendField("room_number", false, result);
        result = appendField("account_number", false, result);
        result = appendField("guest_name", false, result);
        result = appendField("charge_allowed", true, result);
        result = result + ") VALUES (";
        result = appendQuote(result, SIZE);
        result = result + ")";
        IGROAMApplication.log(getClass().getSimpleName(),"INSERT PR SQL: " + result);
        return result;
    }

    @Override
    public String getUpdatedParameteredSQL(String p_key) {
        String result = "UPDATE " + TBL + " SET ";
        result = appendField("room_number=?", false, result);
        result = appendField("account_number=?", false, result);
        result = appendField("guest_name=?", false, result);
        result = appendField("charge_allowed=?", true, result);
        // p_key is pasted after WHERE, and bindData fills the fifth ? with room_number. With p_key
        // "room_number", the row matched is therefore the one whose room number equals the value
        // also written in the SET list.
        if(p_key != null) result = result  + " WHERE " + p_key + "=?";
        IGROAMApplication.log(getClass().getSimpleName(),"UPDATE PR SQL: " + result);
        return result;
    }

    @Override
    public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
        bindString(1, room_number, stmt);
        bindString(2, account_number, stmt);
        bindString(3, guest_name, stmt);
        bindString(4, charge_allowed, stmt);
        if (p_key != null) bindString(SIZE + 1, room_number, stmt);
        return stmt;
    }

    @Override
    public String getTable() {
        return TBL;
    }
}
