/*
 * Holds card details in public fields: a key token, two tracks of data each with an int length,
 * the card number, a name and an expiry date. Every IGROAMObj hook and toNSDictionnary returns
 * null, so none of this maps to a table or to ContentValues through these methods.
 */
package com.welverex.android.tablet_generic.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class CreditCardObj extends IGROAMObj {
	public String keyToken;
	public String track1data;
	public int track1Len;
	public String track2data;
	public int track2Len;
	public String cc_number;
	public String auth_name;
	public String expire_date;
	
	

	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String pKey) {
		return null;
	}

	@Override
	public IGROAMObj fromStatement(Cursor statement) {
		return null;
	}

	@Override
	public String getInsertParameteredSQL() {
		return null;
	}

	@Override
	public String getTable() {
		return null;
	}

	public ContentValues toNSDictionnary() {
		return null;
	}

	@Override
	public String getUpdatedParameteredSQL(String pKey) {
		return null;
	}
}
