/*
 * Defines the tablet's SQLite schema as nineteen CREATE and nineteen DROP statements and applies
 * them through SQLiteOpenHelper's callbacks. onCreate drops every table and then creates every
 * table. onUpgrade simply calls onCreate, so any version change discards all stored data and
 * leaves an empty schema. DatabaseController.updateDatabase also calls this upgrade path directly.
 * Failures are printed rather than rethrown, so a failed statement can leave the schema only
 * partly built.
 */
package com.welverex.android.tablet_generic.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseIGROAMHelper extends SQLiteOpenHelper
{
    /**
     * A table declared with ID INTEGER PRIMARY KEY rejects a second row with the same ID, and
     * SQLiteDatabase.insert then returns -1 instead of throwing.
     */
    public String TBL_CREATE_EMPLOYEE_SQL =            "CREATE TABLE IF NOT EXISTS employees (ID INTEGER PRIMARY KEY, employee_name TEXT)";
    public String TBL_CREATE_JOB_CODE_SQL =            "CREATE TABLE IF NOT EXISTS jobcodes (ID INTEGER PRIMARY KEY, jobcode_description TEXT,jobcode_button_text TEXT)";
    public String TBL_CREATE_TABLE_LIST_SQL =          "CREATE TABLE IF NOT EXISTS table_list (ID INTEGER PRIMARY KEY, table_name TEXT)";
    /**
     * DatabaseController looks up the ID before inserting into this table and into item, so a
     * repeated ID is skipped rather than failing on the primary key.
     */
    public String TBL_CREATE_CHOICE_GROUP_SQL =        "CREATE TABLE IF NOT EXISTS choice_group (ID INTEGER PRIMARY KEY, name TEXT, button_text TEXT, modifiers TEXT,max_choice INTEGER, min_choice INTEGER, screen_id TEXT)";
    /**
     * ID here is not a primary key, so the same modifier ID may appear in many rows.
     */
    public String TBL_CREATE_MODIFIER_SQL =            "CREATE TABLE IF NOT EXISTS modifier (ID INTEGER, modifier_description TEXT, modifier_button_text TEXT,choicegroup_id TEXT,screen_id TEXT)";
    public String TBL_CREATE_PROFITCENTER_SQL =        "CREATE TABLE IF NOT EXISTS profitcenter (ID INTEGER PRIMARY KEY, profitcenter_id TEXT, profitcenter_primary_indicator TEXT, profitcenter_description TEXT, profitcenter_button_text TEXT)";
    public String TBL_CREATE_SCREENS_SQL =             "CREATE TABLE IF NOT EXISTS screens(screen_id TEXT, name TEXT, button_text TEXT)";
    public String TBL_CREATE_CLOCKSTATUS_SQL =         "CREATE TABLE IF NOT EXISTS clockstatus(employee_id TEXT, employee_name TEXT, jobcode_id TEXT)";
    public String TBL_CREATE_CHECK_TYPE_SQL =          "CREATE TABLE IF NOT EXISTS check_type (ID INTEGER PRIMARY KEY, check_type_name TEXT)";
    public String TBL_CREATE_ROOMACCOUNT_SQL =         "CREATE TABLE IF NOT EXISTS roomaccount (room_number TEXT, account_number TEXT, guest_name TEXT, charge_allowed TEXT)";
    /**
     * AUTOINCREMENT lets SQLite assign ID when an insert omits it and keeps SQLite from reusing
     * the ID of a deleted row.
     */
    public String TBL_CREATE_PAYMENTS_SQL =            "CREATE TABLE IF NOT EXISTS payments (ID INTEGER PRIMARY KEY AUTOINCREMENT, tender_id TEXT, tender_amount INTEGER,tip_amount INTEGER, room_number TEXT, additional_information TEXT,reference_key TEXT,draft_text TEXT,display_text TEXT)";
    /**
     * No primary key or unique column, so repeated inserts with the same order_id all succeed.
     */
    public String TBL_CREATE_ORDER_SQL =               "CREATE TABLE IF NOT EXISTS orders (order_id TEXT, table_name TEXT, employee_id TEXT,checktype TEXT, guest_count TEXT, profitcenter_id TEXT,status TEXT,receipt_text TEXT, payment_id TEXT, order_amount INTEGER, people_number INTEGER,next_id INTEGER,temp_id TEXT,temp_id_str TEXT,employee_name TEXT, open_time TEXT, amount INTEGER)";
    public String TBL_CREATE_MENU_SQL =                "CREATE TABLE IF NOT EXISTS menu (profit_center_id TEXT, profit_center_description TEXT, meal_period_id TEXT,meal_period_name TEXT, screen_id TEXT, screen_name TEXT, choice_groups TEXT, modifiers_global TEXT)";
    public String TBL_CREATE_SCREENITEM_SQL =          "CREATE TABLE IF NOT EXISTS screenitems(id TEXT, type TEXT, button_text TEXT,screen_id TEXT)";
    public String TBL_CREATE_ITEM_SQL =                "CREATE TABLE IF NOT EXISTS item (ID INTEGER PRIMARY KEY, item_description TEXT, item_button_text TEXT, item_base_price INTEGER,item_product_class TEXT,choice_groups TEXT)";
    public String TBL_CREATE_TENDER_SQL =              "CREATE TABLE IF NOT EXISTS tender (ID INTEGER PRIMARY KEY, tender_description TEXT, tender_button_text TEXT, tender_class TEXT,over_payment TEXT,early_payment TEXT)";
    /**
     * orderitem and modifieritem share the order_number and orderitem_id column names but declare
     * no foreign keys, so SQLite never checks that those values match.
     */
    public String TBL_CREATE_ORDERITEM_SQL =           "CREATE TABLE IF NOT EXISTS orderitem (orderitem_id INTEGER, item_id TEXT, item_quantity INTEGER, item_price INTEGER, item_kitchen_print_indicator TEXT, seat_number TEXT,order_number TEXT,status TEXT, special_instruction TEXT)";
    public String TBL_CREATE_MODIFIERITEM_SQL =        "CREATE TABLE IF NOT EXISTS modifieritem (modifier_id TEXT, modifier_quantity INTEGER, modifier_kitchen_print_indicator TEXT, order_number TEXT, orderitem_id INTEGER,status TEXT)";
    /**
     * No key here either, so nothing limits configs to a single row; every column, including the
     * password columns, is TEXT.
     */
    public String TBL_CREATE_CONFIGS_SQL =             "CREATE TABLE IF NOT EXISTS configs (primary_screen_id TEXT,last_config TEXT,profit_center TEXT,client_id TEXT,employee_id TEXT,server_url TEXT,prompt_seats TEXT, IP TEXT,ChoiceGroups_Screen_ID TEXT, Modifiers_Screen_ID TEXT,PRE_AUTH TEXT,COVERS TEXT,TEAM_ID TEXT,TEAM_ID_STR TEXT,igroam_cash_drawer TEXT, igroam_email_receipt TEXT,igroam_dev_email TEXT,igroam_spec_ins TEXT,igroam_table TEXT,igroam_enable_email TEXT,igroam_enable_ssl TEXT, TENDER TEXT, ROOM TEXT, CREDIT_CARD TEXT, igroam_admin_password TEXT, igroam_floor_plan TEXT, igroam_cashdrawer_password TEXT, igroam_is_cash_drawer TEXT, igroam_confirm_tender TEXT)";

    /**
     * Each DROP uses IF EXISTS and each CREATE uses IF NOT EXISTS, so both run without error
     * whether or not the table is present.
     */
    public String TBL_DROP_EMPLOYEE_SQL = "DROP TABLE IF EXISTS employees";
    public String TBL_DROP_JOB_CODE_SQL = "DROP TABLE  IF EXISTS jobcodes";
    public String TBL_DROP_TABLE_LIST_SQL = "DROP TABLE IF EXISTS table_list";
    public String TBL_DROP_CHOICE_GROUP_SQL = "DROP TABLE IF EXISTS choice_group";
    public String TBL_DROP_MODIFIER_SQL = "DROP TABLE IF EXISTS modifier";
    public String TBL_DROP_PROFITCENTER_SQL = "DROP TABLE IF EXISTS profitcenter";
    public String TBL_DROP_SCREENS_SQL = "DROP TABLE IF EXISTS screens";
    public String TBL_DROP_CLOCKSTATUS_SQL = "DROP TABLE IF EXISTS clockstatus";
    public String TBL_DROP_CHECK_TYPE_SQL = "DROP TABLE IF EXISTS check_type";
    public String TBL_DROP_ROOMACCOUNT_SQL = "DROP TABLE IF EXISTS roomaccount";
    public String TBL_DROP_PAYMENTS_SQL = "DROP TABLE IF EXISTS payments";
    public String TBL_DROP_ORDER_SQL = "DROP TABLE IF EXISTS orders";
    public String TBL_DROP_MENU_SQL = "DROP TABLE IF EXISTS menu";
    public String TBL_DROP_SCREENITEM_SQL = "DROP TABLE IF EXISTS screenitems";
    public String TBL_DROP_ITEM_SQL = "DROP TABLE IF EXISTS item ";
    public String TBL_DROP_TENDER_SQL = "DROP TABLE IF EXISTS tender";
    public String TBL_DROP_ORDERITEM_SQL = "DROP TABLE  IF EXISTS orderitem";
    public String TBL_DROP_MODIFIERITEM_SQL = "DROP TABLE IF EXISTS modifieritem";
    public String TBL_DROP_CONFIGS_SQL = "DROP TABLE IF EXISTS configs";

    /**
     * SQLiteOpenHelper compares this version with the one stored in the file on the first
     * getWritableDatabase or getReadableDatabase call, and that comparison decides whether
     * onCreate or onUpgrade runs.
     */
    public DatabaseIGROAMHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase _db)
    {
        try
        {
            // The drops come first because onUpgrade reuses this method on an existing database;
            // on a new file they do nothing.
            _db.execSQL(TBL_DROP_CHECK_TYPE_SQL);
            _db.execSQL(TBL_DROP_CHOICE_GROUP_SQL);
            _db.execSQL(TBL_DROP_CLOCKSTATUS_SQL);
            _db.execSQL(TBL_DROP_CONFIGS_SQL);
            _db.execSQL(TBL_DROP_EMPLOYEE_SQL);
            _db.execSQL(TBL_DROP_ITEM_SQL);
            _db.execSQL(TBL_DROP_JOB_CODE_SQL);
            _db.execSQL(TBL_DROP_MENU_SQL);
            _db.execSQL(TBL_DROP_MODIFIER_SQL);
            _db.execSQL(TBL_DROP_MODIFIERITEM_SQL);
            _db.execSQL(TBL_DROP_ORDER_SQL);
            _db.execSQL(TBL_DROP_ORDERITEM_SQL);
            _db.execSQL(TBL_DROP_PAYMENTS_SQL);
            _db.execSQL(TBL_DROP_PROFITCENTER_SQL);
            _db.execSQL(TBL_DROP_ROOMACCOUNT_SQL);
            _db.execSQL(TBL_DROP_SCREENITEM_SQL);
            _db.execSQL(TBL_DROP_SCREENS_SQL);
            _db.execSQL(TBL_DROP_TABLE_LIST_SQL);
            _db.execSQL(TBL_DROP_TENDER_SQL);

            // No table declares a reference to another, so the order of these creates does not
            // matter.
            _db.execSQL(TBL_CREATE_CHECK_TYPE_SQL);
            _db.execSQL(TBL_CREATE_CHOICE_GROUP_SQL);
            _db.execSQL(TBL_CREATE_CLOCKSTATUS_SQL);
            _db.execSQL(TBL_CREATE_CONFIGS_SQL);
            _db.execSQL(TBL_CREATE_EMPLOYEE_SQL);
            _db.execSQL(TBL_CREATE_ITEM_SQL);
            _db.execSQL(TBL_CREATE_JOB_CODE_SQL);
            _db.execSQL(TBL_CREATE_MENU_SQL);
            _db.execSQL(TBL_CREATE_MODIFIER_SQL);
            _db.execSQL(TBL_CREATE_MODIFIERITEM_SQL);
            _db.execSQL(TBL_CREATE_ORDER_SQL);
            _db.execSQL(TBL_CREATE_ORDERITEM_SQL);
            _db.execSQL(TBL_CREATE_PAYMENTS_SQL);
            _db.execSQL(TBL_CREATE_PROFITCENTER_SQL);
            _db.execSQL(TBL_CREATE_ROOMACCOUNT_SQL);
            _db.execSQL(TBL_CREATE_SCREENITEM_SQL);
            _db.execSQL(TBL_CREATE_SCREENS_SQL);
            _db.execSQL(TBL_CREATE_TABLE_LIST_SQL);
            _db.execSQL(TBL_CREATE_TENDER_SQL);

        } catch (SQLException ex)
        {
            // An SQLException stops the remaining statements and is only printed, so
            // SQLiteOpenHelper still treats creation as finished.
            ex.printStackTrace();
        }
    }

    // Called when there is a database version mismatch meaning that
    // the version of the database on disk needs to be upgraded to
    // the current version.
    @Override
    public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) throws SQLException
    {
        // Log the version upgrade.
        Log.d(this.getClass().getSimpleName(), "ON UPGRADE: ");

        // Drop and recreate all tables
        this.onCreate(_db);
    }

    /**
     * Only defers to the superclass; the database is not closed here.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();

    }
}
