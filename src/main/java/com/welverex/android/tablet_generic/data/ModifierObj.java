/*
 * Represents one selectable modifier that belongs to a choice group, stored in the modifier table
 * under the columns ID, modifier_description, modifier_button_text and choicegroup_id. It is read
 * from a cursor by position or from XML attributes. It is written through the parameterised insert
 * or update SQL together with bindData, which binds values in that same column order. compareTo
 * sorts by button text ignoring case, the same field the select-all queries order by.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import org.xml.sax.Attributes;

public class ModifierObj extends IGROAMObj {
	public static final String TBL = "modifier";

	public ModifierObj() {
	}

	public String createInsertSQL() {
		return TBL_INSERT_SQL;
	};

	public String createDeleteSQL() {
		// Deletes only the row that matches both the modifier id and the choice group id, bound in
		// that order.
		return TBL_DELETE_SQL + " WHERE ID=? AND choicegroup_id=?";
	};

	/**
	 * Lists the modifiers of one choice group. The query's single placeholder is the
	 * choicegroup_id.
	 */
	public static String createSelectSQL(String ID) {
		return String.format(TBL_SELECT_BY_ID_SQL, ID);
	};

	@Override
	public String getSafeString(Cursor statement, int atIdx) {
		String cStr = statement.getString(atIdx);
		if (cStr == null)
			cStr = "";
		return cStr;
	}

	@Override
	public String getSafeNumberString(Cursor statement, int atIdx) {
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	/**
	 * Reads the four columns by position. On any exception it logs the error and returns null.
	 */
	public ModifierObj fromStatement(Cursor statement) {
		ModifierObj obj;
		try {
			obj = new ModifierObj();

			obj.modifier_id = getSafeString(statement, 0);
			obj.modifier_description = getSafeString(statement, 1);
			obj.modifier_button_text = getSafeString(statement, 2);
			obj.choicegroup_id = getSafeString(statement, 3);
		} catch (Exception ex) {
			ex.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(),
					String.format("******** ERROR: %s", ex.getMessage()));
			obj = null;
		}

		return obj;
	}

	/**
	 * choicegroup_id is not among the attributes read, so it stays null here.
	 */
	public static ModifierObj fromNSDictionary(Attributes xmlData) {

		ModifierObj modifier = new ModifierObj();
		modifier.modifier_id = xmlData.getValue("id");
		modifier.modifier_description = xmlData.getValue("description");
		modifier.modifier_button_text = xmlData.getValue("button-text");

		return modifier;
	}

	public String createDeleteAllSQL() {
		return "DELETE FROM " + TBL;
	}

	public String createSelectAllSQL() {
		return "SELECT * FROM " + TBL + " ORDER BY modifier_button_text ASC";
	}

	public String getInsertParameteredSQL() {
		String result = "INSERT INTO " + TBL + "(";

		result = appendField("ID", false, result);
		result = appendField("modifier_description", false, result);
		result = appendField("modifier_button_text", false, result);		
		result = appendField("choicegroup_id", true, result);		

		result += ") VALUES (";
		// SIZE is 4, one placeholder for each listed column.
		result = appendQuote(result, SIZE);
		result += ")";

		IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: "
				+ result);
		return result;
	}

	public String getUpdatedParameteredSQL(String p_key) {
		String result = "UPDATE " + TBL + " SET ";

		result = appendField("ID=?", false, result);
		result = appendField("modifier_description=?", false, result);
		result = appendField("modifier_button_text=?", false, result);
		result = appendField("choicegroup_id=?", true, result);	
		
		if (p_key != null)
			result += " WHERE " + p_key + "=?";

		IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: "
				+ result);
		return result;
	}

	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {

		int bindNdx = 1;

		bindString(bindNdx++, modifier_id, stmt);		
		bindString(bindNdx++, modifier_description, stmt);	
		bindString(bindNdx++, modifier_button_text, stmt);		
		bindString(bindNdx++, choicegroup_id, stmt);		

		// With a key column, the WHERE placeholder is number 5 and is bound to modifier_id.
		if (p_key != null)
			bindString(SIZE + 1, modifier_id, stmt);

		return stmt;
	}

	int SIZE = 4;
	public static final String TBL_INSERT_SQL = "INSERT INTO " + TBL
			+ "(ID, modifier_description,modifier_button_text,choicegroup_id) VALUES(?,?,?,?)";
	public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM " + TBL
			+ " ORDER BY modifier_button_text ASC";
	public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL
			+ " WHERE choicegroup_id=?";
	public static final String TBL_DELETE_SQL = "DELETE FROM " + TBL;

	public String modifier_description;
	public String modifier_button_text;
	public String modifier_id;
	
	public String choicegroup_id;	
	public int qty = 0;

	@Override
	public String getTable() {
		return TBL;
	}
	
	@Override
	public int compareTo(IGROAMObj another) {
		// Both button texts must be non-null and the argument must be a ModifierObj, or this
		// throws.
		return this.modifier_button_text.compareToIgnoreCase(((ModifierObj) another).modifier_button_text);
	}

}
