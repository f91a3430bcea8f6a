/*
 * Provides the shared base for records kept in SQLite tables, with some screen-layout fields
 * (column, row, spans, background) on every record. Subclasses supply the table name,
 * parameterised insert and update SQL, parameter binding and row-to-object mapping. insert,
 * insertID and update compile the subclass SQL, pass the statement to bindData, execute it and
 * close it. appendField and appendQuote build the SQL text. Static helpers query or delete on any
 * named table and pick a sort order from the table name.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class IGROAMObj implements Comparable<IGROAMObj>{
	public int column;
	public int row;
	public String name;
	public String background = "";
	public int spanx;
	public int spany;
	public String orginal_background;
	
	/**
	 * Turns a NULL column, which Cursor.getString reports as null, into "" so callers need no null
	 * check.
	 */
	public String getSafeString(Cursor statement, int atIdx){
		String cStr = statement.getString(atIdx);
		if (cStr == null) {
			cStr = "";
		}
		return cStr;
	}
	/**
	 * Reads the column as an int and renders it as decimal text, e.g. 250 gives "250".
	 */
	public String getSafeNumberString(Cursor statement, int atIdx){
		int cStr = statement.getInt(atIdx);
		return cStr + "";
	}

	public String createDeleteAllSQL() {
		return "DELETE FROM " + this.getTable();
	}

	public String createSelectAllSQL() {
		return "SELECT * FROM " + this.getTable();
	}
	
	/**
	 * Ranks every pair as equal, so sorting keeps the input order unless a subclass overrides
	 * this, as ItemObj does.
	 */
	@Override
	public int compareTo(IGROAMObj another) {
		return 0;
	}
	
	/**
	 * Binds "stagging" to the single parameter of OrderObj's count query and returns the first
	 * column of the first row, cut to int.
	 */
	public static int countStag(SQLiteDatabase db) {
		SQLiteStatement stmt = db.compileStatement(OrderObj.TBL_ORDER_SELECT_STAG_ALL_SQL);
		stmt.bindString(1, "stagging");
		int ret = (int) stmt.simpleQueryForLong();
		stmt.close();
		return ret;
	}
	
	/**
	 * True when the lookup returns at least one row; the cursor is closed before returning.
	 */
	public static boolean isExistOrder(SQLiteDatabase db, String order_id) {
		Cursor cur = db.rawQuery(OrderObj.TBL_SELECT_BY_ID_SQL,
    			new String[] { order_id });
		boolean ret = cur.moveToFirst();
		cur.close();
		return ret;
	}
	
	/**
	 * Example: ("ID", false, "INSERT INTO item(") gives "INSERT INTO item(ID,"; only the last
	 * field passes end=true, which leaves off the comma.
	 */
	public String appendField(String field, boolean end, String source) {
		String s = source + field;
		if (!end)
			s = s + ",";
		return s;
	}
	
	public void delete(SQLiteDatabase db, String whereClause,
			String[] whereArgs) {
		db.delete(this.getTable(), whereClause, whereArgs);
	}

	/**
	 * The column name goes into the SQL text while the value is bound, so field must be a real
	 * column name.
	 */
	public void deleteByField(SQLiteDatabase db, String field, String value) {
		db.delete(this.getTable(), field + "=?", new String[] { value });
	}

	public static void deleteByField(SQLiteDatabase db, String field,
			String value, String table) {
		db.delete(table, field + "=?", new String[] { value });
	}

	public static void delete(SQLiteDatabase db, String whereClause,
			String[] whereArgs, String table) {
		db.delete(table, whereClause, whereArgs);
	}

	/**
	 * Null where arguments make SQLiteDatabase.delete remove every row of getTable().
	 */
	public void deleteAll(SQLiteDatabase db) {
		delete(db, null, null);
	}

	/**
	 * Goes through the static getData, so the "modifier" table comes back sorted by
	 * modifier_button_text.
	 */
	public static Cursor getAll(SQLiteDatabase db, String table) {
		return getData(db, null, null, table);
	}

	public static void deleteAll(SQLiteDatabase db, String table) {
		delete(db, null, null, table);
	}

	public Cursor getAll(SQLiteDatabase db) {
		return getData(db, null, null);
	}

	/**
	 * Table names match case-insensitively; a null whereStr selects all rows and the null column
	 * list returns all columns.
	 */
	public static Cursor getData(SQLiteDatabase db, String whereStr,
			String[] selectionArgs, String table) {
		if (table.equalsIgnoreCase("modifier")) {
			return db.query(false, table, null, whereStr,
					selectionArgs, null, null, "modifier_button_text ASC", null);
		} else {
			return db.query(false, table, null, whereStr,
					selectionArgs, null, null, null, null);
		}
	}

	/**
	 * Unlike the static overload, this one applies no ordering.
	 */
	public Cursor getDataByField(SQLiteDatabase db, String field, String value) {
		return db.query(false, this.getTable(), null, field + "=?", new String[] { value },
				null, null, null, null);
	}

	/**
	 * Rows from "orderitem" come back newest orderitem_id first; ScreenItemObj rows come back by
	 * button_text.
	 */
	public static Cursor getDataByField(SQLiteDatabase db, String field,
			String value, String table) {
		if (table.equalsIgnoreCase("orderitem")) {
			return db.query(false, table, null, field + "=?", new String[] { value },
					null, null, " orderitem_id DESC", null);
		} else if (table.equalsIgnoreCase(ScreenItemObj.TBL)) {
			return db.query(false, table, null, field + "=?", new String[] { value },
					null, null, " button_text ASC", null);
		}else{
			return db.query(false, table, null, field + "=?", new String[] { value },
					null, null, null, null);
		}
	}

	/**
	 * Menu rows sort by screen_name and choice-group rows by button_text; other tables keep
	 * SQLite's order.
	 */
	public Cursor getData(SQLiteDatabase db, String whereStr,
			String[] selectionArgs) {
		String table = this.getTable();
		if (table.equalsIgnoreCase(MenuObj.TBL)) { 
			return db.query(false, table, null, whereStr,
					selectionArgs, null, null, "screen_name ASC", null);
		} else if (table.equalsIgnoreCase(ChoiceGroupObj.TBL)) { 
			return db.query(false, table, null, whereStr,
					selectionArgs, null, null, "button_text ASC", null);
		} else {
			return db.query(false, table, null, whereStr,
					selectionArgs, null, null, null, null);
		}			
	}

	/**
	 * Example: numfields 3 on "... VALUES (" gives "... VALUES (?,?,?"; zero leaves source
	 * unchanged.
	 */
	public String appendQuote(String source, int numfields) {
		for (int i = 0; i < numfields; i++) {
			source = appendField("?", (i == numfields - 1), source);
		}
		return source;
	}

	/**
	 * A null value is stored as "" rather than SQL NULL.
	 */
	public void bindString(int idx, String value, SQLiteStatement stmt) {
		stmt.bindString(idx, value==null ? "" : value.toString());
	}

	public void insert(SQLiteDatabase db) {
		SQLiteStatement stmt = db.compileStatement(getInsertParameteredSQL());
		stmt = bindData(stmt, null);
		stmt.execute();
		stmt.close();
	}
	
	/**
	 * executeInsert returns the new row id, or -1 when the insert fails; the id is cut to int.
	 */
	public int insertID(SQLiteDatabase db) {
		SQLiteStatement stmt = db.compileStatement(getInsertParameteredSQL());
		stmt = bindData(stmt, null);
		long row = stmt.executeInsert();
		stmt.close();
		return (int)row;
	}

	/**
	 * p_key both names the WHERE column in the SQL and tells bindData to bind the extra key
	 * parameter, so both steps must see the same value.
	 */
	public void update(SQLiteDatabase db, String p_key) {
		SQLiteStatement stmt = db.compileStatement(getUpdatedParameteredSQL(p_key));
		stmt = bindData(stmt, p_key);
		stmt.execute();
		stmt.close();
	}

	/**
	 * Must bind the parameters in the SQL's column order and, when p_key is non-null, the key
	 * value at the next index.
	 */
	public abstract SQLiteStatement bindData(SQLiteStatement stmt, String p_key);

	public abstract String getTable();

	public abstract String getInsertParameteredSQL();

	public abstract IGROAMObj fromStatement(Cursor statement);

	public abstract String getUpdatedParameteredSQL(String p_key);
}
