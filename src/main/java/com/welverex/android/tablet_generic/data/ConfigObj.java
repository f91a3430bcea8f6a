/*
 * Holds the device configuration as string fields and maps it to and from the configs table.
 * fromStatement reads a row by fixed column positions 0 to 28 into a new object. toNSDictionnary
 * goes the other way, putting the fields into ContentValues keyed by column name. The parametered
 * SQL hooks and bindData return null, so those paths give no statement for this class. Several
 * fields, among them igroam_cash, INTERACTIVE and the printer settings, are neither read from the
 * cursor nor put into the ContentValues.
 */
package com.welverex.android.tablet_generic.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.welverex.android.tablet_generic.IGROAMApplication;

/**
 * 
 * The configuration of the system. This defines the primary menu id and the
 * date the last time a configuration file was updated
 * 
 */
public class ConfigObj extends IGROAMObj {
	public String ip_address;
	public String client_id;
	public String primary_menu_id;
	public String last_config_time;
	public String profir_center;
	public String employee_id;
	public String server_url;
	public String prompt_seats;
	public String ChoiceGroups_Screen_ID;
	public String Modifiers_Screen_ID;
	public String PRE_AUTH_SET;
	public String PEOPLE;
	public String INTERACTIVE;
	public String TEAM_ID;
	public String TEAM_ID_STR;
	public String igroam_cash;
	public String igroam_cash_drawer;
	public String igroam_email_receipt;
	public String igroam_dev_email;
	public String igroam_spec_ins;
	public String igroam_table;
	public String igroam_enable_email;
	public String igroam_enable_ssl;
	public String TENDER;
	public String ROOM;
	public String CREDIT_CARD;
	public String igroam_floor_plan;
	public String igroam_admin_password;
	public String igroam_cashdrawer_password;
	public String igroam_is_cash_drawer;
	public String igroam_confirm_tender;
	public String igroam_preauth_creditcard;
	public String igroam_preauth_room;
	public String igroam_printer_bluetooth;
	public String igroam_printer_mac_address;
	public String igroam_printer_tcpip;
	public String igroam_printer_tcpip_address;
	public String igroam_printer_tcpip_port;
	/**
	 * Database Table
	 */
	public static String TBL = "configs";

	/**
	 * Database Statements
	 */
	public static String TBL_INSERT_SQL = "INSERT INTO " + ConfigObj.TBL
			+ "(primary_screen_id) VALUES(?)";
	public static String TBL_DELETE_ALL_SQL = "DELETE FROM " + ConfigObj.TBL;
	public static String TBL_SELECT_SQL = "SELECT * FROM " + ConfigObj.TBL;

	public String createInsertSQL() {
		return ConfigObj.TBL_INSERT_SQL;
	}

	/**
	 * The format string has no specifiers, so the result is the delete-all statement unchanged,
	 * and it removes every row.
	 */
	public String createDeleteSQL() {
		return String.format(ConfigObj.TBL_DELETE_ALL_SQL, this.getTable());
	}

	/**
	 * Static, so the select can be built without an instance; String.format returns the text
	 * unchanged.
	 */
	public static String createSelectSQL() {
		return String.format(ConfigObj.TBL_SELECT_SQL);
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
	public String getSafeNumberString(Cursor statement, int atIdx) {
		int cStr = statement.getInt(atIdx);
		return "" + cStr;
	}

	/**
	 * This returns a ConfigObj based on cursor
	 * 
	 * @param statement
	 * @return
	 */
	public ConfigObj fromStatement(Cursor statement) {
		// The column order here must match the table layout: shifting one column would put every
		// later value in the wrong field, with no error, since each read is a string.
		try {
			IGROAMApplication.log(this.getClass().getSimpleName(),
					"SETTINGS: Get config Settings from Database");
			ConfigObj obj = new ConfigObj();
			// Column 0 holds the primary menu ID, which is stored under primary_screen_id, the key
			// used in toNSDictionnary.
			obj.primary_menu_id = getSafeString(statement, 0);
			obj.last_config_time = getSafeString(statement, 1);
			obj.profir_center = getSafeString(statement, 2);
			obj.client_id = getSafeString(statement, 3);
			obj.employee_id = getSafeString(statement, 4);
			obj.server_url = getSafeString(statement, 5);
			obj.prompt_seats = getSafeString(statement, 6);
			obj.ip_address = getSafeString(statement, 7);
			obj.ChoiceGroups_Screen_ID = getSafeString(statement, 8);
			obj.Modifiers_Screen_ID = getSafeString(statement, 9);
			obj.PRE_AUTH_SET = getSafeString(statement, 10);
			// PEOPLE is read from column 11, but toNSDictionnary does not write it back.
			obj.PEOPLE = getSafeString(statement, 11);
			obj.TEAM_ID = getSafeString(statement, 12);
			obj.TEAM_ID_STR = getSafeString(statement, 13);

			obj.igroam_cash_drawer = getSafeString(statement, 14);
			obj.igroam_email_receipt = getSafeString(statement, 15);
			obj.igroam_dev_email = getSafeString(statement, 16);
			obj.igroam_spec_ins = getSafeString(statement, 17);
			obj.igroam_table = getSafeString(statement, 18);
			
			obj.igroam_enable_email = getSafeString(statement, 19);
			obj.igroam_enable_ssl = getSafeString(statement, 20);
			
			obj.TENDER = getSafeString(statement, 21);
			obj.ROOM = getSafeString(statement, 22);
			obj.CREDIT_CARD = getSafeString(statement, 23);
			// Column 24 feeds igroam_admin_password and column 25 feeds igroam_floor_plan, the
			// reverse of their declaration order.
			obj.igroam_admin_password = getSafeString(statement, 24);
			obj.igroam_floor_plan = getSafeString(statement, 25);
			obj.igroam_cashdrawer_password = getSafeString(statement, 26);
			obj.igroam_is_cash_drawer = getSafeString(statement, 27);
			obj.igroam_confirm_tender = getSafeString(statement, 28);
			
			IGROAMApplication.log(this.getClass().getSimpleName(),
					"igroam_spec_ins="+obj.igroam_spec_ins);
			IGROAMApplication.log(this.getClass().getSimpleName(),
					"emp.TENDER="+obj.TENDER);
			return obj;
		} catch (Exception exception) {
			exception.printStackTrace();

		}
		return null;
	}

	/**
	 * Same statement as createDeleteSQL, with no WHERE clause.
	 */
	@Override
	public String createDeleteAllSQL() {
		return ConfigObj.TBL_DELETE_ALL_SQL;
	}

	/**
	 * Keys are column names and differ from field names in places: profir_center goes to
	 * profit_center, ip_address to IP, PRE_AUTH_SET to PRE_AUTH and last_config_time to
	 * last_config.
	 */
	public ContentValues toNSDictionnary() {
		ContentValues nsData = new ContentValues();
		nsData.put("primary_screen_id", primary_menu_id);
		nsData.put("last_config", last_config_time);
		IGROAMApplication.log(this.getClass().getSimpleName(),
				":::::::::::::::::::::::::::::::" + last_config_time);
		nsData.put("profit_center", profir_center);
		nsData.put("client_id", client_id);
		nsData.put("employee_id", employee_id);
		nsData.put("server_url", server_url);
		nsData.put("prompt_seats", prompt_seats);
		nsData.put("IP", ip_address);
		nsData.put("ChoiceGroups_Screen_ID", ChoiceGroups_Screen_ID);
		nsData.put("Modifiers_Screen_ID", Modifiers_Screen_ID);
		nsData.put("PRE_AUTH", PRE_AUTH_SET);

		nsData.put("TEAM_ID", TEAM_ID);
		nsData.put("TEAM_ID_STR", TEAM_ID_STR);
		nsData.put("igroam_is_cash_drawer", igroam_is_cash_drawer);
		nsData.put("igroam_cash_drawer", igroam_cash_drawer);
		nsData.put("igroam_email_receipt", igroam_email_receipt);
		nsData.put("igroam_dev_email", igroam_dev_email);
		nsData.put("igroam_spec_ins", igroam_spec_ins);
		nsData.put("igroam_table", igroam_table);
		nsData.put("igroam_enable_email", igroam_enable_email);
		nsData.put("igroam_enable_ssl", igroam_enable_ssl);
		nsData.put("TENDER", TENDER);
		nsData.put("ROOM", ROOM);
		nsData.put("CREDIT_CARD", CREDIT_CARD);
		nsData.put("igroam_admin_password", igroam_admin_password);
		nsData.put("igroam_floor_plan", igroam_floor_plan);
		nsData.put("igroam_cashdrawer_password", igroam_cashdrawer_password);
		nsData.put("igroam_confirm_tender", igroam_confirm_tender);

		return nsData;
		
	}

	@Override
	public String getTable() {
		return TBL;
	}

	/**
	 * Returns null instead of the statement, so config data cannot be bound through this path.
	 */
	@Override
	public SQLiteStatement bindData(SQLiteStatement stmt, String pKey) {
		return null;
	}

	@Override
	public String getInsertParameteredSQL() {
		return null;
	}

	@Override
	public String getUpdatedParameteredSQL(String pKey) {
		return null;
	}

}
