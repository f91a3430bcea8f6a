/*
 * Maps one row of the employees table, its ID and employee_name, to and from a Java object, and
 * supplies the SQL strings its base class needs for select, insert, update and delete. Rows are
 * read by column position from a cursor, and objects can also be built from a parsed key-value
 * map. bindData fills prepared statements in the same column order as the generated SQL.
 */
package com.welverex.android.tablet_generic.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

import java.util.Hashtable;

public class EmployeeObj extends IGROAMObj
{
	public static String TBL="employees";

	/**
	 * Column count, passed to appendQuote for the insert and used as the base index for the WHERE
	 * argument in bindData.
	 */
	int SIZE=2;

	public static final String TBL_INSERT_SQL = "INSERT INTO " + TBL +
			"(ID, employee_name)" +
			" " +
			"VALUES(?,?)";

	public static final String TBL_SELECT_ALL_SQL = "SELECT * " +
			"FROM " + TBL;

	public static final String TBL_SELECT_BY_ID_SQL = "SELECT * " +
			"FROM " + TBL + " " +
			"WHERE ID=?";

	public static final String TBL_DELETE_SQL = "DELETE " +
			"FROM " + TBL + " " +
			"WHERE ID=?";

	public static final String TBL_DELETE_ALL_SQL = "DELETE " +
			"FROM " + TBL;

	public String employee_id;
	public String employee_name;

	public String createInsertSQL()
	{
		return TBL_INSERT_SQL;
	}

	public String createDeleteSQL()
	{
		return String.format(TBL_DELETE_SQL, employee_id);
	}

	public String createSelectSQL(String ID)
	{
		return String.format(TBL_SELECT_BY_ID_SQL, employee_id);
	}

	/**
	 * Simple function to handle cases where database values are NULL, and thus
	 * return Java null.
	 */
	@Override
	public String getSafeString(Cursor statement, int atIdx)
	{
		String cStr = statement.getString(atIdx);
		if (cStr == null)
		{
			// NULL columns become an empty string, so callers never receive Java null from this
			// helper.
			cStr = "";
		}
		return cStr;
	}

	/**
	 * Simple function to handle cases when database values are NULL, and thus
	 * return Java null.
	 */
	@Override
	public String getSafeNumberString(Cursor statement, int atIdx)
	{
		// Reads the column as an int, so the result is always a whole number in decimal form.
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	@Override
	public IGROAMObj fromStatement(Cursor statement)
	{
		EmployeeObj obj = null;
		try
		{
			obj = new EmployeeObj();

            // Columns are read by position, so the cursor must return ID first and employee_name
            // second, as SELECT * does for this table.
            obj.employee_id = getSafeString(statement, 0);
            obj.employee_name = getSafeString(statement, 1);

		} catch (Exception exception)
		{
			exception.printStackTrace();
			IGROAMApplication.log(ItemObj.class.getSimpleName(),
			String.format("******** ERROR: %s", exception.getMessage()));
			// Any read error yields null instead of a partly filled object, so callers must check
			// for null.
			return null;
		}

		return obj;
	}

    public static EmployeeObj fromNSDictionary(Hashtable<String, String> xmlData)
    {
        EmployeeObj emp = new EmployeeObj();
        // A missing key leaves the field null, because Hashtable.get returns null for absent keys.
        emp.employee_id = xmlData.get("employee-id");
        emp.employee_name = xmlData.get("employee-name");
        return emp;
    }

	@Override
	public String createDeleteAllSQL() 
	{
		return "DELETE FROM "+TBL;
	}

	@Override
	public String createSelectAllSQL() {
		return TBL_SELECT_ALL_SQL;
	}
	@Override
	public String getInsertParameteredSQL()
	{
		String result="INSERT INTO " +TBL+ "(";

		result = appendField("ID",false,result);
		result = appendField("employee_name",true,result);


		result+=") VALUES (";

		result = appendQuote(result,SIZE);

		result+=")";
		IGROAMApplication.log(this.getClass().getSimpleName(),"INSERT PR SQL: "+result);
		return result;
	}

	@Override
	public String getUpdatedParameteredSQL(String p_key)
	{
		String result="UPDATE " +TBL+ " SET ";

			// Two SET placeholders, then one more in the WHERE clause when p_key is given; without
			// p_key every row is updated.
			result = appendField("ID=?", false, result);
			result = appendField("employee_name=?", true, result);

		if(p_key!=null)
		{
			result+=" WHERE "+p_key+"=?";
		}
		IGROAMApplication.log(this.getClass().getSimpleName(),"UPDATE PR SQL: "+result);

		return result;
	}

	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String p_key)
	{

		bindString(1,employee_id,stmt);
		bindString(2,employee_name,stmt);
		if(p_key!=null)
		{
			// Index 3 (SIZE+1) fills the WHERE placeholder, always with employee_id whichever
			// column p_key names; with p_key null only indices 1 and 2 are bound.
			bindString(SIZE+1,employee_id,stmt);
		}

		return stmt;
	}

	@Override
	public String getTable()
	{
		return TBL;
	}
}
