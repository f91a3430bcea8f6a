/*
 * Represents one menu screen row of the menu table. It is built either from a database cursor or
 * from XML attributes, and it writes itself back as parameterised INSERT or UPDATE SQL plus bound
 * values. Choice group ids travel as a single comma-separated column: bindData joins the list, and
 * fromStatement splits it again and drops empty entries. The SQL from getInsertParameteredSQL or
 * getUpdatedParameteredSQL must be paired with bindData on the resulting statement, because
 * bindData fills the placeholders by position in the same column order. Loaded menu items live in
 * menu_items, and indexOfItem looks them up by id.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

public class MenuObj extends IGROAMObj {
	public static String TBL = "menu";

	public MenuObj() {
	}

	public String createInsertSQL() {
		return TBL_INSERT_SQL;
	};

	public String createDeleteSQL() {
		// The single placeholder is the screen_id whose menu rows are deleted.
		return TBL_DELETE_ALL_SQL + " WHERE screen_id=?";
	};

	public String createSelectSQL(String ID) {
		return String.format(TBL_SELECT_BY_ID_SQL, ID);
	};

	@Override
	public String getSafeString(Cursor statement, int atIdx) {
		// Null column values become empty strings, so the choice-group parsing in fromStatement
		// never has to handle null.
		String cStr = statement.getString(atIdx);
		if (cStr == null)
			cStr = "";
		return cStr;
	}

	@Override
	public String getSafeNumberString(Cursor statement, int atIdx) {
		// Reads the column as an int and returns its decimal text, for example 12 becomes "12".
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	/**
	 * Reads columns strictly by position 0 to 6, so it depends on the column order the query
	 * returns. Any exception is printed and null is returned instead of a partly filled object, so
	 * callers must check for null.
	 */
	public MenuObj fromStatement(Cursor statement) {
		MenuObj menu;
		try {
			menu = new MenuObj();

			menu.profit_center_id = getSafeString(statement, 0);
			menu.profit_center_description = getSafeString(statement, 1);

			menu.meal_period_id = getSafeString(statement, 2);
			menu.meal_period_name = getSafeString(statement, 3);

			menu.screen_id = getSafeString(statement, 4);
			menu.screen_name = getSafeString(statement, 5);

			// Get choices groups
			menu.choice_groups.clear();
			// Example: "c1,,c2" splits into c1, an empty entry and c2, and the loop below keeps
			// only c1 and c2. An empty column gives one empty entry, which leaves the list empty.
			String choices_str = getSafeString(statement, 6);
			String[] choices_arr = choices_str.split(",");
			menu.choice_groups.addAll(Arrays.asList(choices_arr));
			// idx only advances when nothing was removed, because a removal shifts the next entry
			// into the current slot.
			for (int idx = 0; idx < menu.choice_groups.size(); ) {
				if (menu.choice_groups.get(idx).length() == 0) {
					menu.choice_groups.remove(idx);
				} else {
					idx++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			menu = null;
		}

		return menu;
	}

	/**
	 * A missing attribute leaves the matching field null. Choice groups and layout values are not
	 * read here.
	 */
	public static MenuObj fromNSDictionary(Attributes xmlData) {

		MenuObj menu = new MenuObj();

		menu.is_local_xml = false;
		menu.profit_center_description = xmlData
				.getValue("profit-center-description");
		menu.profit_center_id = xmlData.getValue("profit-center-id");
		menu.meal_period_id = xmlData.getValue("meal-period-id");
		menu.meal_period_name = xmlData.getValue("meal-period-name");
		menu.screen_id = xmlData.getValue("screen-id");
		menu.screen_name = xmlData.getValue("screen-name");

		return menu;
	}

	/**
	 * Besides the screen fields, this also reads grid placement and background. The first two
	 * characters of screen-name are dropped for both screen_name and name, so a missing name, or
	 * one shorter than two characters, throws.
	 */
	public static MenuObj fromNSDictionaryHyde(Attributes xmlData) {
		MenuObj menu = new MenuObj();
		menu.is_local_xml = true;

		menu.profit_center_description = xmlData
				.getValue("profit-center-description");
		menu.profit_center_id = xmlData.getValue("profit-center-id");
		menu.meal_period_id = xmlData.getValue("meal-period-id");
		menu.meal_period_name = xmlData.getValue("meal-period-name");
		menu.screen_id = xmlData.getValue("screen-id");
		menu.screen_name = xmlData.getValue("screen-name").substring(2);

		// Layout values are parsed only when the attribute is present. A non-numeric value throws
		// NumberFormatException out of this method.
		if (xmlData.getValue("row") != null)
			menu.row = Integer.parseInt(xmlData.getValue("row"));
		if (xmlData.getValue("column") != null)
			menu.column = Integer.parseInt(xmlData.getValue("column"));
		if (xmlData.getValue("spanx") != null)
			menu.spanx = Integer.parseInt(xmlData.getValue("spanx"));
		if (xmlData.getValue("spany") != null)
			menu.spany = Integer.parseInt(xmlData.getValue("spany"));
		menu.background = xmlData.getValue("item-background");
		menu.name = xmlData.getValue("screen-name").substring(2);

		return menu;
	}

	public String createDeleteAllSQL() {
		return String.format(TBL_DELETE_ALL_SQL, getTable());
	}

	public String createSelectAllSQL() {
		return TBL_SELECT_ALL_SQL;
	}

	/**
	 * The column order here fixes the placeholder order that bindData fills. SIZE matches these
	 * eight columns.
	 */
	public String getInsertParameteredSQL() {
		String result = "INSERT INTO " + TBL + "(";

		result = appendField("screen_id", false, result);
		result = appendField("meal_period_id", false, result);
		result = appendField("meal_period_name", false, result);
		result = appendField("profit_center_description", false, result);
		result = appendField("profit_center_id", false, result);
		result = appendField("screen_name", false, result);
		result = appendField("choice_groups", false, result);
		result = appendField("modifiers_global", true, result);

		result += ") VALUES (";
		result = appendQuote(result, SIZE);
		result += ")";

		IGROAMApplication.log(getClass().getSimpleName(), "INSERT PR SQL: "
				+ result);
		return result;
	}

	public String getUpdatedParameteredSQL(String p_key) {
		String result = "UPDATE " + TBL + " SET ";

		result = appendField("screen_id=?", false, result);
		result = appendField("meal_period_id=?", false, result);
		result = appendField("meal_period_name=?", false, result);
		result = appendField("profit_center_description=?", false, result);

		result = appendField("profit_center_id=?", false, result);
		result = appendField("screen_name=?", false, result);
		result = appendField("choice_groups=?", false, result);
		result = appendField("modifiers_global=?", true, result);
		// With a key column, the WHERE placeholder is number 9, after the eight SET placeholders,
		// and bindData binds screen_id to it.
		if (p_key != null)
			result += " WHERE " + p_key + "=?";

		IGROAMApplication.log(getClass().getSimpleName(), "UPDATE PR SQL: "
				+ result);
		return result;
	}

	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {

		int bindNdx = 1;
		// Joins choice_groups with commas, the inverse of the split in fromStatement. For example,
		// [c1, c2] becomes "c1,c2", and an empty list becomes an empty string.
		String modifiers_str = "";
		for (int i = 0; i < choice_groups.size(); i++) {
			String choice_id = choice_groups.get(i);
			if (i > 0)
				modifiers_str += "," + choice_id;
			else
				modifiers_str += choice_id;
		}

		// modifiers_global is always stored as an empty string.
		String modifiers_global = "";
		bindString(bindNdx++, screen_id, stmt);
		bindString(bindNdx++, meal_period_id, stmt);
		bindString(bindNdx++, meal_period_name, stmt);
		bindString(bindNdx++, profit_center_description, stmt);
		bindString(bindNdx++, profit_center_id, stmt);
		bindString(bindNdx++, screen_name, stmt);
		bindString(bindNdx++, modifiers_str, stmt);
		bindString(bindNdx++, modifiers_global, stmt);

		// SIZE + 1 is 9, the WHERE placeholder that getUpdatedParameteredSQL adds when p_key is
		// given.
		if (p_key != null)
			bindString(SIZE + 1, screen_id, stmt);

		return stmt;
	}

	@Override
	public String getTable() {
		return TBL;
	}

	int SIZE = 8;

	public static String TBL_INSERT_SQL = "INSERT INTO "
			+ TBL
			+ "(profit_center_id,profit_center_description,meal_period_id,meal_period_name,screen_id,screen_name) VALUES(?,?,?,?,?,?)";
	public static String TBL_SELECT_ALL_SQL = "SELECT * FROM " + TBL
			+ " ORDER BY screen_name ASC";
	public static String TBL_SELECT_BY_ID_SQL = "SELECT * FROM " + TBL
			+ " WHERE screen_id=? ORDER BY screen_name ASC";
	public static String TBL_DELETE_ALL_SQL = "DELETE FROM " + TBL;

	/**
	 * Set to false by fromNSDictionary and to true by fromNSDictionaryHyde.
	 */
	public boolean is_local_xml = false;

	public String profit_center_id;
	public String profit_center_description;
	public String meal_period_id;
	public String meal_period_name;
	public String screen_id;
	public String screen_name;
	/**
	 * Holds ItemObj instances, since indexOfItem casts every entry to ItemObj.
	 */
	public ArrayList<IGROAMObj> menu_items = new ArrayList<IGROAMObj>();

	public List<String> choice_groups = new ArrayList<String>();

	/**
	 * Returns the position of the first item whose item_id matches ignoring case, or -1 when none
	 * does.
	 */
	public int indexOfItem(String item_id) {
		for (int idx = 0; idx < menu_items.size(); idx++) {
			ItemObj item = (ItemObj) menu_items.get(idx);
			if (item.item_id.equalsIgnoreCase(item_id)) {
				return idx;
			}
		}

		return -1;
	}

	@Override
	public int compareTo(IGROAMObj another) {
		// Orders menus by screen_name ignoring case. The argument must be a MenuObj and both names
		// must be non-null, or this throws.
		return this.screen_name.compareToIgnoreCase(((MenuObj) another).screen_name);
	}

}
