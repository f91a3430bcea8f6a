/*
 * Maps a check type, an ID and a display name, between a parsed XML Hashtable, a database Cursor
 * and the check_type table. Rows are read by column position, 0 for the ID and 1 for the name.
 * They are written through parametered SQL whose placeholders bindData fills in that same order.
 * toString gives the name, so the object shows by its name wherever it is turned to text.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class CheckTypeObj extends IGROAMObj {

	public String check_type_id;
	public String check_type_name;
	public boolean selected=false;
	/**
	 * Database Table
	 */
	public static final String TBL = "check_type";

	/**
	 * Database Statements
	 */
	public static final String TBL_INSERT_SQL = "INSERT INTO "
			+ CheckTypeObj.TBL
			+ "(ID, check_type_name) VALUES(?,?)";
	public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM "
			+ CheckTypeObj.TBL + " ORDER BY check_type_name ASC";
	public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM "
			+ CheckTypeObj.TBL + " WHERE ID=?";
	public static final String TBL_DELETE_SQL = "DELETE FROM "
			+ CheckTypeObj.TBL;

	public String createInsertSQL() {
		return CheckTypeObj.TBL_INSERT_SQL;
	}

	public String createDeleteSQL() {
		return CheckTypeObj.TBL_DELETE_SQL + " WHERE ID=?";
	}

	public String createSelectSQL(String ID) {
		return String.format(CheckTypeObj.TBL_SELECT_BY_ID_SQL,
				this.check_type_id);
	}

	/**
	 * Turns a SQL NULL into an empty string, so a column read never yields null.
	 */
	@Override
	public String getSafeString(Cursor statement, int atIdx) {
		String cStr = statement.getString(atIdx);
		if (cStr == null) {
			cStr = "";
		}
		return cStr;
	}
	
	public String toString(){
		return this.check_type_name;
	}
	
	/**
	 * Reads the column as an int and returns its decimal text, e.g. 12 becomes "12".
	 */
	@Override
	public String getSafeNumberString(Cursor statement, int atIdx) {
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	/**
	 * This returns a CheckTypeObj based on cursor
	 * 
	 * @param statement
	 * @return
	 */
	
	public CheckTypeObj fromStatement(Cursor statement) {
		// Any read error is logged and yields null instead of a half-filled object, so callers
		// must check for null.
		try {
			CheckTypeObj obj = new CheckTypeObj();

			obj.check_type_id = getSafeString(statement, 0);
			obj.check_type_name = getSafeString(statement, 1);			
			return obj;
		} catch (Exception exception) {
			exception.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(),
					String.format("******** ERROR: %s", exception.getMessage()));
		}
		return null;
	}

	/**
	 * This grabs data from parsed XML
	 * 
	 * @param xmlData
	 * @return
	 */
	public static CheckTypeObj fromNSDictionary(Hashtable<String, String> xmlData) {
		// Keys missing from the Hashtable leave the matching field null.
		CheckTypeObj checkType = new CheckTypeObj();
		checkType.check_type_id = xmlData.get("check-type-id");
		checkType.check_type_name = xmlData.get("check-type-name");
		
		return checkType;
	}
	

	@Override
	public String createDeleteAllSQL() {
		return TBL_DELETE_SQL;
	}

	@Override
	public String createSelectAllSQL() {
		return CheckTypeObj.TBL_SELECT_ALL_SQL;
	}

	@Override
	public String getInsertParameteredSQL() {
		String result = "INSERT INTO " + CheckTypeObj.TBL + "(";
		
		result = appendField("ID", false, result);
		result = appendField("check_type_name", true, result);
		
		
		result += ") VALUES (";
		// Two placeholders, one for each column named above; bindData fills them at indexes 1 and
		// 2.
		result = appendQuote(result, 2);
		result += ")";
		IGROAMApplication.log(this.getClass().getSimpleName(),
				"INSERT PR SQL: " + result);
		return result;
	}

	@Override
	public String getUpdatedParameteredSQL(String p_key) {
		String result = "UPDATE " + CheckTypeObj.TBL + " SET ";

		result = appendField("ID=?", false, result);
		result = appendField("check_type_name=?", true, result);
		
		// With a key column such as ID, the statement gets a WHERE clause with a third
		// placeholder; with null it has no WHERE and updates every row.
		if (p_key != null)
			result = result + " WHERE " + p_key + "=?";

		IGROAMApplication.log(this.getClass().getSimpleName(),
				"UPDATE PR SQL: " + result);
		return result;
	}

	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
		bindString(1, this.check_type_id, stmt);
		bindString(2, this.check_type_name, stmt);
		
		// Index 3 matches the WHERE placeholder added by getUpdatedParameteredSQL; the ID is bound
		// there whatever column p_key names.
		if (p_key != null) {
			bindString(3, this.check_type_id, stmt);
			
		}
		return stmt;
	}
	
	@Override
	public String getTable() {
		return TBL;
	}
}
