/*
 * Maps rows of the "jobcodes" table, which has three text columns (id, description, button text).
 * Records are built from a cursor row or from a table of hyphenated keys. They are written through
 * the base insert and update using the SQL and bindings below. Insert is not overridden, so unlike
 * ItemObj it does no existence check first.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class JobcodeObj extends IGROAMObj {
	public static final String TBL = "jobcodes";
	public String jobcode_id;
	public String jobcode_description;
	public String jobcode_button_text;

	public static final String TBL_INSERT_SQL = "INSERT INTO " + TBL
			+ "(ID, jobcode_description,jobcode_button_text) VALUES(?,?,?)";
	public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM " + TBL;
	public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL
			+ " WHERE ID=?";
	public static final String TBL_DELETE_SQL = "DELETE FROM " + TBL
			+ " WHERE ID=?";
		

	public JobcodeObj() { 
	}
	/**
	 * Three bound columns, so updates bind the key at index 4.
	 */
	int SIZE = 3;
	public String createInsertSQL() {
		return TBL_INSERT_SQL;
	}
	
	public String createDeleteSQL() {
		return String.format(TBL_DELETE_SQL, jobcode_id);
	}
	
	public String createSelectSQL(String ID) {
		return String.format(TBL_SELECT_BY_ID_SQL, jobcode_id);
	}
	
	@Override
	public String getSafeString(Cursor statement, int atIdx){
		String cStr = statement.getString(atIdx);
		if (cStr == null) {
			cStr = "";
		}
		return cStr;
	}
	@Override
	public String getSafeNumberString(Cursor statement, int atIdx){
		int cStr = statement.getInt(atIdx);
		return cStr + "";
	}
	
	/**
	 * Reads columns 0 to 2 in order; any exception is logged and yields null.
	 */
	@Override
	public JobcodeObj fromStatement(Cursor statement){
		JobcodeObj lObj = null;
		try
		{
		    lObj = new JobcodeObj();
		    lObj.jobcode_id = this.getSafeString(statement, 0);
			lObj.jobcode_description = this.getSafeString(statement, 1);
	        lObj.jobcode_button_text = this.getSafeString(statement, 2);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(), String.format("******** ERROR: %s", e.getMessage()));
			lObj = null;
		}
		return lObj;
	}

	/**
	 * Keys missing from the table leave fields null, which bindData later stores as "".
	 */
	public static JobcodeObj fromNSDictionary(Hashtable<String, String> xmlData){
		JobcodeObj lObj = null;
		lObj = new JobcodeObj();
		lObj.jobcode_id = xmlData.get("jobcode-id");
		lObj.jobcode_description = xmlData.get("jobcode-description");
		lObj.jobcode_button_text = xmlData.get("jobcode-button-text");
        return lObj;
	}
	
	@Override
	public String createDeleteAllSQL() {
		return "DELETE FROM " + TBL;
	}
	@Override
	public String createSelectAllSQL() {
		return TBL_SELECT_ALL_SQL;
	}

	/**
	 * Produces "INSERT INTO jobcodes(ID,jobcode_description,jobcode_button_text) VALUES (?,?,?)".
	 */
	@Override
	public String getInsertParameteredSQL() {
		String s = "INSERT INTO " + TBL + "(";
		s = this.appendField("ID", false, s);
		s = this.appendField("jobcode_description", false, s);
		s = this.appendField("jobcode_button_text", true, s);
		s = s + ") VALUES (";
		s = this.appendQuote(s, SIZE);
		s = s + ")";
		IGROAMApplication.log(this.getClass().getSimpleName(), "INSERT PR SQL: " + s);
		return s;
	}

	/**
	 * The WHERE is added only for a non-null p_key, and bindData fills its parameter with
	 * jobcode_id.
	 */
	@Override
	public String getUpdatedParameteredSQL(String p_key) {
		String s = "UPDATE " + TBL + " SET ";
		s = this.appendField("ID=?", false, s);
		s = this.appendField("jobcode_description=?", false, s);
		s = this.appendField("jobcode_button_text=?", true, s);
		
		if (p_key != null)
			s = s + " WHERE " + p_key + "=?";

		IGROAMApplication.log(this.getClass().getSimpleName(), "UPDATE PR SQL: " + s);
		return s;
	}

	/**
	 * Positions 1 to 3 follow the column order of both SQL builders; the key at 4 is bound only
	 * for updates.
	 */
	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
	    this.bindString(1, this.jobcode_id, stmt);
		this.bindString(2, this.jobcode_description, stmt);
		this.bindString(3, this.jobcode_button_text, stmt);
		
		if (p_key != null)
			this.bindString(SIZE + 1, this.jobcode_id, stmt);
		return stmt;
	}

	/**
	 * Used by the base delete, query and insert helpers to name this table.
	 */
	@Override
	public String getTable() {
		return TBL;
	}
}
