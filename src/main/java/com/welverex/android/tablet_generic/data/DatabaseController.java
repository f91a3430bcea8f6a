/*
 * Wraps one SQLite database opened through DatabaseIGROAMHelper and gives callers a handle that
 * opens on demand, plus insert and update helpers driven by ContentValues. Every query and write
 * goes through getDb, which opens the database on first use or after close. The insert and update
 * paths build a SQL string that is only logged. They then strip null-valued entries from the
 * caller's ContentValues and pass what remains to SQLiteDatabase.insert or update. Inserts into
 * the item and choice group tables are skipped when a row with the same ID already exists.
 */
package com.welverex.android.tablet_generic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DatabaseController
{
	private static final String DATABASE_NAME = "IGROAM_TABLET_v5.db";
	/**
	 * Both versions reach onUpgrade through updateDatabase, but onUpgrade ignores them and
	 * rebuilds every table.
	 */
	private static final int DATABASE_VERSION = 35;
	private static final int DATABASE_NEW_VERSION = 36;

	private final Context context;
	private DatabaseIGROAMHelper dbHelper;
	/**
	 * Shared handle for all queries; only open assigns it, and it stays null until the first getDb
	 * call.
	 */
	private SQLiteDatabase db;

	public DatabaseController()
	{
		this.context = IGROAMApplication.getInstance().getBaseContext();
		dbHelper = new DatabaseIGROAMHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//---closes the database---
	public void close()
	{
		if (db != null)
			db.close();
	}

	// Getter
	public SQLiteDatabase getDb()
	{
		// Reopens after close() as well as on first use, so callers may close and later call getDb
		// again.
		if ((db == null) || (!db.isOpen()))
			open();
		return db;
	}

	//---opens the database---
	private void open() throws SQLiteException
	{
		try
		{
			db = dbHelper.getWritableDatabase();
			setPARAMOFF();
		} catch (SQLiteException ex)
		{
			ex.printStackTrace();
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Requires db to be non-null, so it must run after open; synchronous=OFF speeds writes at the
	 * cost of durability on power loss.
	 */
	public void setPARAMOFF()
	{
		db.execSQL("PRAGMA synchronous=OFF");
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		try
		{
			// Runs when the controller is garbage collected; errors from close are printed, not
			// rethrown.
			this.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateDatabase() throws SQLException
	{
		// Calls onUpgrade directly on the open handle, so all tables are dropped and recreated and
		// their rows are lost.
		dbHelper.onUpgrade(getDb(), DATABASE_VERSION, DATABASE_NEW_VERSION);
	}


	private Cursor querySelectWithNSString(String nssql)
	{
		IGROAMApplication.log(this.getClass().getSimpleName(), "EXEC SELECT WITH NSSTRING SQL:" + nssql);
		// Runs the raw SQL with no bind arguments; the caller owns the returned cursor and must
		// close it.
		return getDb().rawQuery(nssql,
				null);
	}

	private boolean exe_query_update(ContentValues data, String table, String whereStr, String p_key)
	{
		// This text is only logged; the real write at the end goes through SQLiteDatabase.update
		// with the remaining values.
		String sql = String.format("UPDATE %s SET ", table);
		Set<Map.Entry<String, Object>> sets = data.valueSet();
		Iterator<Map.Entry<String, Object>> iterator = sets.iterator();
		int i = 0;
		int count = sets.size();
		ArrayList<String> r_keys = new ArrayList<String>();
		while (iterator.hasNext())
		{
			Map.Entry<String, Object> type = iterator.next();
			String key = type.getKey();
			Object value = type.getValue();
			if (value == null)
			{
				// Null-valued keys are removed from the caller's own ContentValues after the loop,
				// so the update leaves those columns untouched.
				r_keys.add(key);
				continue;
			}

			// p_key is left out of the logged SET list only; data still carries that column into
			// update().
			if (key.equalsIgnoreCase(p_key))
			{
				continue;
			} else
			{
				if (i < count - 1)
				{
					sql += String.format("%s='%s',", key, value);
				} else
				{
					sql += String.format("%s='%s' ", key, value);
				}
				i++;
			}
		}

		if (whereStr != null)
		{
			sql += String.format(" WHERE %s", whereStr);
		}

		for(int j=0;j<r_keys.size();j++)
		{
			data.remove(r_keys.get(j));
		}
		IGROAMApplication.log(this.getClass().getSimpleName(), "SQL: " + sql);

		// whereStr is used with no arguments, so it must be complete SQL, and a null whereStr
		// updates every row; true means at least one row changed.
		return getDb().update(table, data, whereStr, null) > 0;
	}


	public void insertdata()
	{
		// Menu has no primary key, so each call adds another copy of this fixed row.
		String xx = "INSERT INTO menu (profit_center_id,profit_center_description,screen_id,screen_name,meal_period_name,modifiers_global,choice_groups,meal_period_id) VALUES('25','Sample Cafe','554','SC Breakfast','All Day','','266,86','13')";
		getDb().execSQL(xx);
	}

	private long exe_query_insert(ContentValues data, String tableName)
	{
		String key_str = "";
		String value_str = "";
		Set<Map.Entry<String, Object>> sets = data.valueSet();
		Iterator<Map.Entry<String, Object>> iterator = sets.iterator();
		int i = 0;
		int count = sets.size();
		ArrayList<String> r_keys = new ArrayList<String>();
		while (iterator.hasNext())
		{
			Map.Entry<String, Object> type = iterator.next();
			String key = type.getKey();
			Object value = type.getValue();
			if (value == null)
			{
				r_keys.add(key);
				continue;
			}
			if (i < count - 1)
			{
				key_str += String.format("%s,", key);
				value_str += String.format("'%s',", value);
			} else
			{
				key_str += String.format("%s", key);
				value_str += String.format("'%s'", value);
			}
			i++;

		}

		for(int j=0;j<r_keys.size();j++)
		{
			data.remove(r_keys.get(j));
		}
		String sql = String.format("INSERT INTO %s (%s) VALUES(%s)", tableName, key_str, value_str);
		IGROAMApplication.log(this.getClass().getSimpleName(), "SQL: " + sql);

		long insert = 0;

		// Items and choice groups are only inserted when no row with the same ID exists yet
		if (tableName.equalsIgnoreCase(ItemObj.TBL) || tableName.equalsIgnoreCase(ChoiceGroupObj.TBL))
		{
			// Example: ID "42" becomes WHERE ID='42' once sqlEscapeString quotes it. With no ID
			// the test is ID=NULL, which matches no row, so the insert goes ahead.
			String id = data.getAsString("ID");
			Cursor cursor =
				querySelectWithNSString("SELECT ID FROM " + tableName + " WHERE ID=" + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id)));
			// Returns 0 when the ID already exists; otherwise insert() returns the new row id, or
			// -1 if SQLite rejects the row.
			if (cursor.getCount() == 0)
			{
				cursor.close();
				insert = getDb().insert(tableName, null, data);
			} else
			{
				cursor.close();
				insert = 0;
			}
		} else
		{
			insert = getDb().insert(tableName, null, data);
		}

		return insert;
	}

	public long query_insert(ContentValues data, String tableName)
	{
		return exe_query_insert(data, tableName);
	}

	public boolean query_update(ContentValues data, String table, String whereStr, String p_key)
	{
		return exe_query_update(data, table, whereStr, p_key);
	}
}
