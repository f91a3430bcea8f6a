/*
 * Models a choice group: a name, button text, minimum and maximum choice counts, a screen ID and a
 * list of modifiers. It moves the group between XML attributes, a Cursor and the choice_group
 * table, reading and binding by fixed column position. SIZE ties the number of insert placeholders
 * to the index of the update key. insert skips any group whose ID is already stored, and equality
 * compares IDs ignoring case. isGlobal checks whether the active menu from NewCheckController
 * lists this group's ID.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.uis.NewCheckController;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ChoiceGroupObj extends IGROAMObj {
	public String choice_id;
	public String name;
	public String button_text;
	public int max_choice;
	public int min_choice;
	/**
	 * Starts empty from the constructor; neither fromStatement nor fromNSDictionary fills it.
	 */
	public ArrayList<IGROAMObj>  modifiers;
	public String screen_id;
	/**
	 * Count of bound columns: getInsertParameteredSQL emits this many placeholders and bindData
	 * puts the update key at SIZE + 1, so it must change whenever the column list does.
	 */
	int  SIZE=6;
	public static String TBL = "choice_group";
	public static final String TBL_INSERT_SQL = "INSERT INTO "
		+ ChoiceGroupObj.TBL + "(ID, name,button_text,modifiers) VALUES(?,?,?,?)";
	
	public static final String TBL_SELECT_ALL_SQL = "SELECT * FROM "
	+ ChoiceGroupObj.TBL;
	
	public static final String TBL_SELECT_BY_ID_SQL = "SELECT * FROM "
	+ ChoiceGroupObj.TBL + " WHERE ID=?";
	
	public static final String TBL_DELETE_SQL = "DELETE FROM "
	+ ChoiceGroupObj.TBL;
	
	public ChoiceGroupObj() {
		modifiers = new ArrayList<IGROAMObj> ();
	}
	
	public String createInsertSQL() {
		return ChoiceGroupObj.TBL_INSERT_SQL;
	}

	/**
	 * Stays true only when getting the active menu throws; otherwise it takes the two-argument
	 * result, which turns any failure, such as a null menu, into false.
	 */
	public boolean isGlobal()
	{
		boolean result = true;
		
		try {
			result = isGlobal(NewCheckController.getInstance().getActiveMenu(), this);
		} catch (Exception exception) {
		}
		

		return result;
	}
	
	public boolean isGlobal(MenuObj menu, ChoiceGroupObj choice)
	{
		boolean result = false;
		
		try {
			// Tests the menu's choice_groups for this group's choice_id, not for the group object
			// itself.
			result = menu.choice_groups.contains(choice.choice_id);
		} catch (Exception exception) {
		}
		
		return result;
	}
	
	public String createDeleteSQL() {
		return ChoiceGroupObj.TBL_DELETE_SQL + " WHERE ID=?";
	}

	public String createSelectSQL(String ID) {
		return String.format(ChoiceGroupObj.TBL_SELECT_BY_ID_SQL, this.choice_id);
	}
	
	@Override
	public String getSafeString(Cursor statement, int atIdx) {
		String cStr = statement.getString(atIdx);
		if (cStr == null) {
			cStr = "";
		}
		return cStr;
	}
	
	@Override
	public boolean equals(Object o) {
		// IDs match ignoring case, so groups "A1" and "a1" are equal; an object of any other type
		// is unequal.
		if (o instanceof ChoiceGroupObj){
			return ((ChoiceGroupObj)o).choice_id.equalsIgnoreCase(this.choice_id);
		}
		return false;
	}
	
	  public void insert(SQLiteDatabase db) {
		  // Inserts only when no stored row has this choice_id, so repeated inserts of the same
		  // group leave one row; the cursor is closed on both paths.
		  Cursor cursor = this.getData(db, "ID=?", new String[]{this.choice_id});
		  if (cursor.getCount() == 0){
			  cursor.close();
			  super.insert(db);
		  }
		  else{
			  cursor.close();
		  }
	  }

	@Override
	public String getSafeNumberString(Cursor statement, int atIdx) {
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}
	
	
	/**
	 * This returns a ChoiceGroupObj based on cursor
	 * 
	 * @param statement
	 * @return
	 */
	public ChoiceGroupObj fromStatement(Cursor statement) {
		try {
			ChoiceGroupObj obj = new ChoiceGroupObj();
			obj.choice_id = getSafeString(statement, 0);
			obj.name = getSafeString(statement, 1);
			obj.button_text = getSafeString(statement, 2);
			// Column 3 is skipped: max and min come from columns 4 and 5, and the screen ID from
			// column 6. getSafeNumberString hands parseInt the decimal text of the column's int
			// value.
			obj.max_choice = Integer.parseInt(getSafeNumberString(statement, 4));
			obj.min_choice = Integer.parseInt(getSafeNumberString(statement, 5));
			obj.screen_id = getSafeString(statement, 6);
			return obj;
		} catch (Exception exception) {
			exception.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(),
					String.format("******** ERROR: %s", exception.getMessage()));
		}
		return null;
	}
	
	/**
	 * This grabs data from parsed XML attributes
	 * 
	 * @param xmlData
	 * @return
	 */
	public static ChoiceGroupObj fromNSDictionary(Attributes xmlData) {
		ChoiceGroupObj choiceGroup = new ChoiceGroupObj();
		// Only id, name and button-text are read; absent attributes give null, while the counts
		// stay 0 and screen_id stays null.
		choiceGroup.choice_id = xmlData.getValue("id");
		choiceGroup.name = xmlData.getValue("name");
		choiceGroup.button_text= xmlData.getValue("button-text");
		return choiceGroup;
	}

	@Override
	public String createDeleteAllSQL() {
		return "DELETE FROM " + TBL;
	}


	@Override
	public String createSelectAllSQL() {
		return ChoiceGroupObj.TBL_SELECT_ALL_SQL;
	}

	@Override
	public String getInsertParameteredSQL() {
		String result = "INSERT INTO " + ChoiceGroupObj.TBL + "(";
		
		 result = appendField("ID", false, result); 
		 result = appendField("name", false, result); 
		 result = appendField("button_text", false, result); 
		 result = appendField("max_choice", false, result);
		 result = appendField("min_choice", false, result);
		 result = appendField("screen_id", true, result);
		 
		 result += ") VALUES (";
		result = appendQuote(result, SIZE);
		result += ")";
		IGROAMApplication.log(this.getClass().getSimpleName(),
				"INSERT PR SQL: " + result);
		return result;
	}

	@Override
	public String getUpdatedParameteredSQL(String p_key) {
		String result = "UPDATE " + ChoiceGroupObj.TBL + " SET ";
		 result = appendField("ID=?", false, result);
		 result = appendField("name=?", false, result);
		 result = appendField("button_text=?", false, result);
		 result = appendField("max_choice=?", false, result);
		 result = appendField("min_choice=?", false, result);
		 result = appendField("screen_id=?", true, result);

		if (p_key != null)
			result = result + " WHERE " + p_key + "=?";

		IGROAMApplication.log(this.getClass().getSimpleName(),
				"UPDATE PR SQL: " + result);
		return result;
	}

	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key) {
		bindString(1, this.choice_id, stmt);
		bindString(2, this.name, stmt);
		bindString(3, this.button_text, stmt);
		
		// The counts are bound as doubles at indexes 4 and 5, between the string columns.
		stmt.bindDouble(4, this.max_choice);
		stmt.bindDouble(5, this.min_choice);
		
		bindString(6, this.screen_id, stmt);
		if (p_key != null)
		{
			 // Index 7 fills the WHERE placeholder from getUpdatedParameteredSQL, always with
			 // choice_id, whatever column p_key names.
			 bindString(SIZE + 1, this.choice_id, stmt);
		}
		return stmt;
	}

	@Override
	public String getTable() {
		return TBL;
	}

}
