/*
 * Holds app-wide numeric codes and status strings. Most IDX_ values are screen codes that
 * IGROAMApplication.displayView maps to activities, LOAD_ and ALERT_ values form further code
 * families, and the boolean flags are compile-time switches. Every member except IDX_BACK_CONS is
 * a static final constant.
 */
package com.welverex.android.tablet_generic;

public class Constant {
	
	/**
	 * Screen codes passed to displayView; 16 opens the main tablet screen and 17 the table list.
	 */
	public static final int  IDX_MAIN_SCREEN = 16, IDX_TABLE_LIST_SCREEN = 17;
	public static final int  IDX_PEOPLE_SCREEN = 18, IDX_ADD_ITEM_SCREEN = 19;
	/**
	 * IDX_TABLE_SCREEN (1001) always opens the table-checks screen, while IDX_FLOOR_SCREEN (1002)
	 * opens either that screen or the floor view, depending on the session's floor mode.
	 */
	public static final int  IDX_MENU_LIST_SCREEN = 20, IDX_TABLE_SCREEN= 1001, IDX_SECTION_SCREEN = 1005, IDX_FLOOR_SCREEN = 1002;
	public static final int  IDX_WIFI_SCREEN=1661;
	/**
	 * LOAD_ codes reuse numbers taken by other families; for example, LOAD_MENUS and
	 * IDX_MENU_LIST_SCREEN are both 20. Because case labels must be distinct, one switch can't
	 * list both families.
	 */
	public static final int LOAD_TABLE_LIST = 0, LOAD_MENU_ITEM = 2, LOAD_MODIFIER = 3, LOAD_OPEN_ORDER = 4, DO_LOGIN = 5;
	/**
	 * OPEN_CHECK (2) is also a case label in displayView, where it opens the check list. No IDX_
	 * value uses 2, so the labels there stay distinct.
	 */
	public static final int TEMP_CHECK = 0 , NEW_CHECK = 1, OPEN_CHECK = 2, ASYS_CHECK = 3;
	
	public static final int LOAD_CHECK_TYPE = 1,CREATE_ORDER = 6,LOAD_EMPLOYEES=7,LOAD_JOBCODES=8,
			LOAD_TENDER=9, LOAD_PROFITCENTER=10, LOAD_CHOICEGROUP=11,LOAD_SCREEN=12,LOAD_CLOCKSTATUS=13,
			LOAD_ROOMACCOUNT=14,LOAD_RECEIPT=15,LOAD_CHECK_CONFIG=16,LOAD_IGR_AUTH=17,LOAD_IGR_OPEN_CHECK=18,
			LOAD_IGR_CURRENT_CONFIG =19, LOAD_MENUS=20;
	/**
	 * LOAD_ORDER_SUMMARY_CC is 301 rather than the next number after 31, and the last few codes
	 * are in the thousands. Code using these must not assume a contiguous range.
	 */
	public static final int LOAD_ROOM_CHARGE=21,LOAD_CASH_PAYMENT=22,LOAD_CALC_ORDER=23, LOAD_AUTH_ROOM=24,
			LOAD_CC_AUTH=25,LOAD_CC_CHARGE=26,LOAD_SIGN_FORM=27,LOAD_ITEM_LOOKUP=28,LOAD_CREATE_CHECK=29,
			LOAD_ORDER_SUMMARY=30,LOAD_ORDER_SUMMARY_1=31,LOAD_ORDER_SUMMARY_CC=301,LOAD_PUSH_ALL = 32,
			LOAD_OPEN_CASH_DRAWER = 33,LOAD_testXML = 34, LOAD_MOD_AUTH = 35, LOAD_AUTH_INTERACTIVE = 2424,LOAD_HYDE_MENUS = 2111, LOAD_INTERACTIVE_CHARGE = 2112, LOAD_SECTION = 3333;
	
	public static final String STAGGING = "stagging";
	public static final String STAGGING_valid = "stagging_valid";
	public static final String OPEN = "open"; //CHECK IS OPEN
	public static final String CLOSED = "closed";
	public static final String CASH = "cash",CREDIT_CARD = "credit-card", ROOM_CHARGE = "room-charge";
	public static final String ACCOUNT_CHARGE = "account-charge", ACCOUNT_CHARGE_ONLY = "account-charge-only";
	public static final String VALID = "valid",SENT = "sent",CREATED="created";
	
	public static final int INC_ORDER_PAYMENT = 0;
	public static final int LOAD_DIALOG_NUMBER_OF_CLIENT = 100;
	public static final int LOAD_DIALOG_TABLE = 101;
	public static final int LOAD_DIALOG_SELECT_MENU = 102;
	
	public static final String MAIN_MENUS_SUB = "3253";
	public static final int RANDOM_MAX = 2000;
	
	public static final int  ALERT_CASH_PAYMENT = 2, ALERT_ROOM_CHARGE = 3,ALERT_OPEN_ORDER = 4;
	/**
	 * Most ALERT_ codes from 11 to 20 share their number with the LOAD_ code of the same name; for
	 * example, both RECEIPT codes are 15. ALERT_SEAT_NUMBER (13) is the exception, matching
	 * LOAD_CLOCKSTATUS.
	 */
	public static final int ALERT_INPUT_ROOM = 7,ALERT_LIST_MENU = 8, ALERT_CHECKTYPE = 9,ALERT_ROOM_CHARGE_RESULT=10,
			ALERT_CHOICEGROUP=11,ALERT_SCREEN=12,ALERT_SEAT_NUMBER=13,ALERT_ROOMACCOUNT=14,ALERT_RECEIPT=15,
			ALERT_CHECK_CONFIG=16,ALERT_IGR_AUTH=17,ALERT_IGR_OPEN_CHECK=18,ALERT_IGR_CURRENT_CONFIG=19;
	public static final int ALERT_MENUS=20,ALERT_CONTEXT=23, ALERT_ADDED_ITEM=22,ALERT_REQUIRE_MODI=21,
			ALERT_ADD_MORE=24, ALERT_ADD_D_MORE=25,ALERT_ADDED_MOD_ITEM=29,
			ALERT_ADD_EDIT_MORE=26,ALERT_IGR_SETTINGS=27, ALERT_MOD_CONTEXT = 28,ALERT_NETWORK_TIMEOUT = 30,ALERT_DISCARD = 31,ALERT_NEW_CHECK_ERR=32;
	public static final int ALERT_PUSH_THIS = 33;
	
	public static final int BACK_TO_MAINSCREEN = 2222;
	
	/**
	 * These static final booleans are compile-time constants, so the branches they guard are fixed
	 * at build time and changing one needs a rebuild.
	 */
	public static final boolean ENABLE_TEST_MODE = false;
	public static final boolean ENABLE_CC_TEST_MODE = false;
	public static final int IDX_CC_AUTHEN_TEST = 1111;
	
	/**
	 * Not final, so this is mutable state shared by the whole process. It starts at
	 * IDX_MAIN_SCREEN (16), and any write is seen by every reader.
	 */
	public static int IDX_BACK_CONS = IDX_MAIN_SCREEN;
	public static final int IDX_CHECK_VIEW = 22;
	public static final int IDX_ITEMLIST = 23;
	public static final int IDX_CHECKITEMS = 24;
	
	/**
	 * IGROAMApplication starts with currentViewNo at this value, so after the first displayView,
	 * backTo returns to the login screen.
	 */
	public static final int IDX_LOGIN = 25;
	public static final int IDX_RECIEPTCHECK = 26;
	public static final int IDX_PAYMENTTYPE = 27;
	public static final int IDX_NEW_CHECK = 28;
	
	public static final int IDX_VIEW_CHECK_ITEMS = 29;
	public static final int IDX_EDIT_CHECK_ITEMS = 30;
	public static final int IDX_SEAT_VIEW = 31;
	public static final int IDX_ROOMACCOUNTS = 32;
	public static final int IDX_INPUT_ROOM = 33;
	public static final int IDX_CC_AUTHEN = 34;
	public static final int IDX_SIGN_FORM = 35;
	public static final int IDX_ITEM_QTY = 36;    
	public static final int IDX_MOD_QTY = 39; 
	public static final int IDX_SETTINGS = 37;
	public static final int IDX_TIP_VIEW = 38;
	public static final int IDX_CHECK_TYPES = 40;
	public static final int IDX_TEAM_ID = 41;
	
	public static final int IDX_INTERACTIVE_ACCOUNTS = 1010;
	
	public static final int BACK_TO_NC = 1;
	public static final int BACK_TO_CD = 2;
	public static final int BACK_TO_ITEMLIST = 4;
	
	public static final boolean DB_CONFIG_ENABLED = false;
	
	//Alternate config related variables
	
	public static final boolean ENABLE_LOG = false;
	public static final boolean ENABLE_SKU = false;
	public static final boolean ENABLE_TEST_SKU = false;
	public static final boolean ENABLE_BACK_NAVIGATION = true;
	public static final boolean SINGETON_SWIPE = true;
	public static final boolean ENABLE_TEST_MENU = false;
	
	//Configurable delays
	public static final int TIMEOUT = 300;
}
