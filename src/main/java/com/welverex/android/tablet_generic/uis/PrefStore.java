/*
 * Keeps the tablet's feature flags, printer settings, server address, identifiers and passwords in
 * one private SharedPreferences file, with a static getter and setter for each. Every read and
 * write goes through getSharedPreferences, which always opens the store from the application
 * singleton. Many setters first copy the new value into the shared SessionController config
 * object, turning booleans into text, and then commit it to the store. Several string getters fall
 * back to that config value when the key has never been saved, so the config and the file are read
 * together. A few flags, such as tender and pre-auth, are worked out from other saved flags
 * instead of being read from their own key.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.Context;
import android.content.SharedPreferences;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.SessionController;

/**
 * All members are static and the class holds no state of its own; each call looks up the store by
 * name, and the platform keeps one cached instance per file name in the process.
 */
public class PrefStore {

	/**
	 * Name of the single preferences file that holds every key below; changing it leaves settings
	 * saved under the old name unread.
	 */
	final static String PREF_SETTINGS = "PREF_SETTINGS";
	
	/**
	 * The string values, not the constant names, are the entry names on disk, so changing a value
	 * leaves data saved under the old key unread.
	 */
	final static String PREF_igroam_pre_auth = "igroam_pre_auth";
	final static String PREF_igroam_cash = "igroam_cash";
	final static String PREF_igroam_signature = "igroam_signature";
	final static String PREF_igroam_tip = "igroam_tip";
	final static String PREF_igroam_enable_email = "igroam_enable_email";
	final static String PREF_igroam_team = "igroam_team";
	final static String PREF_igroam_table = "igroam_table";
	final static String PREF_igroam_tender = "igroam_tender";
	final static String PREF_igroam_interactive = "igroam_interactive";
	final static String PREF_igroam_room = "igroam_room";
	final static String PREF_igroam_floor_plan = "igroam_floor_plan";
	final static String PREF_igroam_creditcard = "igroam_creditcard";
	final static String PREF_igroam_covers = "igroam_covers";
	final static String PREF_igroam_id = "igroam_id";
	final static String PREF_igroam_email_receipt = "igroam_email_receipt";
	final static String PREF_igroam_admin_password = "igroam_admin_password";
	final static String PREF_igroam_cashdrawer_password = "igroam_cashdrawer_password";
	final static String PREF_igroam_url = "igroam_url";
	final static String PREF_igroam_ssl = "igroam_ssl";
	final static String PREF_igroam_network = "igroam_network";
	final static String PREF_igroam_screen_timeout = "igroam_screen_timeout";
	final static String PREF_igroam_cp = "igroam_cp";
	final static String PREF_igroam_device_admin = "igroam_device_admin";
	final static String PREF_igroam_screen_pass = "igroam_screen_pass";
	final static String PREF_igroam_password_max_failed = "igroam_password_max_failed";
	final static String PREF_igroam_screen_wipe = "igroam_screen_wipe";
	final static String PREF_igroam_screen_reset = "igroam_screen_reset";
	final static String PREF_igroam_build = "igroam_build";
	final static String PREF_igroam_version = "igroam_version";
	final static String PREF_igroam_is_cash_drawer = "igroam_is_cash_drawer";
	final static String PREF_igroam_cash_drawer = "igroam_cash_drawer";
	final static String PREF_igroam_print = "igroam_print";
	final static String PREF_igroam_printer_tcpip = "igroam_printer_tcpip";
	/**
	 * The constant name says tcpip_address but the key actually written is
	 * igroam_printer_ip_address, so anything reading the file directly must use the latter.
	 */
	final static String PREF_igroam_printer_tcpip_address = "igroam_printer_ip_address";
	final static String PREF_igroam_printer_tcpip_port = "igroam_printer_tcpip_port";
	final static String PREF_igroam_printer_bluetooth = "igroam_printer_bluetooth";
	final static String PREF_igroam_printer_mac_address = "igroam_printer_mac_address";
	final static String PREF_igroam_creditcard_preauth = "igroam_creditcard_preauth";
	final static String PREF_igroam_room_preauth = "igroam_room_preauth";
	final static String PREF_igroam_confirm_tender = "igroam_confirm_tender";

	/**
	 * Defaults to false when the key was never written, so printing is off on a fresh install.
	 */
	public static boolean isPrint(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_print,false);
	}
	public static void setPrint(Context ctx, boolean print) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_print, print);
		// commit writes to disk synchronously and returns a success flag that is discarded here;
		// every setter in this class follows the same pattern.
		editor.commit();
	}

	public static boolean isTCPIP(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_printer_tcpip,false);
	}
	public static void setTCPIP(Context ctx, boolean tcp_ip) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_printer_tcpip, tcp_ip);
		editor.commit();
	}
	public static void setPREF_igroam_printer_ip_address(Context ctx, String igroam_printer_ip_address) {
		// The in-memory config is updated before the store, so code reading the config field sees
		// the new address at once.
		SessionController.getInstance().config.igroam_printer_tcpip_address=igroam_printer_ip_address;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_printer_tcpip_address, igroam_printer_ip_address);
		editor.commit();
	}
	public static String getPREF_igroam_printer_ip_address() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// A saved value always wins; the config field is returned only while the key has never
		// been written, so changing the config alone does not override a stored address.
		return prefs.getString(PrefStore.PREF_igroam_printer_tcpip_address,SessionController.getInstance().config.igroam_printer_tcpip_address);
	}
	public static void setPREF_igroam_printer_tcpip_port(Context ctx, String igroam_printer_tcpip_port) {
		SessionController.getInstance().config.igroam_printer_tcpip_port=igroam_printer_tcpip_port;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_printer_tcpip_port, igroam_printer_tcpip_port);
		editor.commit();
	}
	public static String getPREF_igroam_printer_tcpip_port() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// The port is kept as a String and never parsed here; any conversion to a number, and
		// handling of bad input, is left to the caller.
		return prefs.getString(PrefStore.PREF_igroam_printer_tcpip_port,SessionController.getInstance().config.igroam_printer_tcpip_port);
	}

	public static boolean isBLUETOOTH(Context ctx) {
		// Unlike the TCP/IP flag, this one defaults to true, so a fresh install reports Bluetooth
		// on and TCP/IP off; the two flags are independent, and nothing here stops both from being
		// true.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_printer_bluetooth,true);
	}
	public static void setBLUETOOTH(Context ctx, boolean bluetooth) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_printer_bluetooth, bluetooth);
		editor.commit();
	}
	public static void setPREF_igroam_printer_mac_address(Context ctx, String igroam_printer_mac_address) {
		SessionController.getInstance().config.igroam_printer_mac_address=igroam_printer_mac_address;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_printer_mac_address, igroam_printer_mac_address);
		editor.commit();
	}
	public static String getPREF_igroam_printer_mac_address() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// As with the IP address, a stored MAC address takes precedence and the config value is
		// used only when the key is absent.
		return prefs.getString(PREF_igroam_printer_mac_address,SessionController.getInstance().config.igroam_printer_mac_address);
	}
	/**
	 * The ctx argument is not used: the file is always opened in private mode from the application
	 * instance, which is why the no-argument getters can pass the application's base context.
	 */
	public static SharedPreferences getSharedPreferences(Context ctx) {
		return IGROAMApplication.getInstance().getSharedPreferences(PREF_SETTINGS, 
				Context.MODE_PRIVATE);
	}
	public static boolean isPreAuthRoom(Context ctx) {
		// Defaults to true, while the card pre-auth flag defaults to false.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_room_preauth,true);
	}
	public static void setPreAuthRoom(Context ctx, boolean pre_auth) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_room_preauth, pre_auth);
		editor.commit();
	}
	public static boolean isPreAuthCC(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_creditcard_preauth,false);
	}
	public static boolean isOnlyPre_AuthRoom(Context ctx) {
		// True only when room pre-auth is the sole option enabled. On a fresh install, room
		// pre-auth defaults to true and room, card pre-auth, tip, cash and credit card all default
		// to false, so this returns true. Turning on tip alone then makes it false.
		return isPreAuthRoom(ctx)&&!isRoom(ctx)&&!isPreAuthCC(ctx)&&!isTip(ctx)&&!isCash(ctx)&&!isCreditCard(ctx);
	}
	
	public static void setPreAuthCC(Context ctx, boolean pre_auth) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_creditcard_preauth, pre_auth);
		editor.commit();
	}
	public static void setSign(Context ctx, boolean signature) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_signature, signature);
		editor.commit();
	}
	public static boolean isTip(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_tip,false);
	}
	public static void setTip(Context ctx, boolean tip) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_tip, tip);
		editor.commit();
	}
	public static boolean isCreditCard(Context ctx) {
		
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_creditcard,false);
	}
	public static boolean isRoom(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_room,false);
	}
	
	public static boolean isIntractive(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_interactive,false);
	}
	public static boolean isCash(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_cash,false);
	}
	
	public static boolean isTender(Context ctx) {
		// On a fresh install, cash, room and credit card are false, but isPreAuth is true through
		// the room pre-auth default, so this returns true even though nothing was ever saved under
		// the tender key.
		return isCash(ctx)||isRoom(ctx)||isCreditCard(ctx)||isPreAuth(ctx);
	}
	public static boolean isSign(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_signature,false);
	}
	
	public static boolean isPreAuth(Context ctx) {
		// Worked out from the two stored pre-auth flags; the igroam_pre_auth key that setPreAuth
		// writes is not read here.
		return isPreAuthCC(ctx)||isPreAuthRoom(ctx);
	}
	public static void setPreAuth(Context ctx, boolean pre_auth) {
		// Config receives the text "true" or "false", and the boolean goes under igroam_pre_auth,
		// a key that no getter in this class reads back.
		SessionController.getInstance().config.PRE_AUTH_SET=""+pre_auth;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_pre_auth, pre_auth);
		editor.commit();
	}
	public static boolean isCovers(Context ctx) {
		// Defaults to true, so covers are shown until they are turned off explicitly.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_covers,true);
	}
	
	public static boolean isTeams(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_team,false);
	}
	
	
	public static boolean isTable(Context ctx) {
		
		// Defaults to true on a fresh install, like covers, SSL and email.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_table,true);
	}
	
	public static boolean isHTTPS(Context ctx) {
		// HTTPS stays on unless setSSL has stored false under the same key.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_ssl,true);
	}	
	
	public static boolean isConfirmTender(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_confirm_tender,false);
	}	
	public static void setCash(Context ctx, boolean cashing) {
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_cash, cashing);
		editor.commit();
	}
	public static boolean isFloorPlan(Context ctx) {
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_floor_plan,false);
	}
	public static boolean isEnableEmail(Context ctx) {
		// Email defaults to true; setEmails writes this key and mirrors the value into config as
		// text.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_enable_email,true);
	}
	
	public static void setTeams(Context ctx, boolean team) {
		// The boolean is written into config's TEAM_ID as the text "true" or "false", while the
		// store keeps it as a boolean.
		SessionController.getInstance().config.TEAM_ID=""+team;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_team, team);
		editor.commit();
	}
	public static void setSSL(Context ctx, boolean HTTPS) {
		SessionController.getInstance().config.igroam_enable_ssl=""+HTTPS;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_ssl, HTTPS);
		editor.commit();
	}
	
	public static void setEmails(Context ctx, boolean enable_email) {
		SessionController.getInstance().config.igroam_enable_email=""+enable_email;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_enable_email, enable_email);
		editor.commit();
		
	}
	public static void setTables(Context ctx, boolean table) {
		SessionController.getInstance().config.igroam_table=""+table;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_table, table);
		editor.commit();
	}
	
	public static void setTender(Context ctx, boolean tender) {
		// isTender ignores this key and recomputes from the tender-type flags, so saving false
		// here does not make isTender return false while any of those flags is set.
		SessionController.getInstance().config.TENDER=""+tender;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_tender, tender);
		editor.commit();
	}
	
	public static void setConfirmTender(Context ctx, boolean isConfirm) {
		SessionController.getInstance().config.igroam_confirm_tender=""+isConfirm;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_confirm_tender, isConfirm);
		editor.commit();
	}
	
	/**
	 * Because nothing is written, isFloorPlan keeps returning whatever value the key already
	 * holds, which is false on a fresh install.
	 */
	public static void setFloorPlan(Context ctx, boolean floor) {
		// Floor plan setting is not persisted.
	}
	
	public static void setRoom(Context ctx, boolean room) {
		// ROOM in config receives the text form of the flag, which isRoom does not consult; it
		// reads only the stored boolean.
		SessionController.getInstance().config.ROOM=""+room;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_room, room);
		editor.commit();
	}
	public static void setInteractive(Context ctx, boolean interactive) {
		SessionController.getInstance().config.INTERACTIVE=""+interactive;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_interactive, interactive);
		editor.commit();
	}
	public static void setCreditCard(Context ctx, boolean cc) {
		SessionController.getInstance().config.CREDIT_CARD=""+cc;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_creditcard, cc);
		editor.commit();
	}
	
	public static void setCovers(Context ctx, boolean covers) {
		SessionController.getInstance().config.PEOPLE=""+covers;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_covers, covers);
		editor.commit();
	}
	public static void setPREF_igroam_id(Context ctx, String igroam_id) {
		// client_id in config is updated too, which also changes the fallback that
		// getPREF_igroam_id uses when the key is absent.
		SessionController.getInstance().config.client_id=igroam_id;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_id, igroam_id);
		editor.commit();
	}
	public static String getPREF_igroam_id() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		String default_client_id=SessionController.getInstance().config.client_id;
		// The literal is used only when config has no client id. If "42" is stored, that is
		// returned whatever config holds; if nothing is stored and config's client_id is null or
		// empty, the literal is returned.
		if(default_client_id==null||default_client_id.equals(""))
			default_client_id="15";
		return prefs.getString(PREF_igroam_id, default_client_id);
	}
	public static void setPREF_igroam_email_receipt(Context ctx, String igroam_email_receipt) {
		SessionController.getInstance().config.igroam_email_receipt=igroam_email_receipt;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_email_receipt, igroam_email_receipt);
		editor.commit();
	}
	/**
	 * The password is mirrored into config and stored as given under its key;
	 * getPREF_admin_password reads it back, falling back to the config value.
	 */
	public static void setPREF_igroam_admin_password(Context ctx, String igroam_admin_password) {
		SessionController.getInstance().config.igroam_admin_password=igroam_admin_password;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_admin_password, igroam_admin_password);
		editor.commit();
	}
	public static void setPREF_igroam_is_cash_drawer(Context ctx, boolean igroam_is_cash_drawer) {
		// Config receives "true" or "false" as text; is_cash_drawer reads the stored boolean,
		// which defaults to false.
		SessionController.getInstance().config.igroam_is_cash_drawer=""+igroam_is_cash_drawer;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putBoolean(PREF_igroam_is_cash_drawer, igroam_is_cash_drawer);
		editor.commit();
	}
	public static void setPREF_igroam_cash_drawer(Context ctx, String igroam_cash_drawer) {
		SessionController.getInstance().config.igroam_cash_drawer=igroam_cash_drawer;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_cash_drawer, igroam_cash_drawer);
		editor.commit();
	}
	public static void setPREF_igroam_cashdrawer_password(Context ctx, String igroam_cashdrawer_password) {
		SessionController.getInstance().config.igroam_cashdrawer_password=igroam_cashdrawer_password;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_cashdrawer_password, igroam_cashdrawer_password);
		editor.commit();
	}
	
	
	
	public static void setPREF_igroam_url(Context ctx, String igroam_url) {
		SessionController.getInstance().config.server_url=igroam_url;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_url, igroam_url);
		editor.commit();
	}
	public static String getPREF_igroam_url() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		String default_server_url=SessionController.getInstance().config.server_url;
		// The same two-step fallback as the client id: the stored URL wins, then the config
		// server_url, then this literal when config has none.
		if(default_server_url==null||default_server_url.equals(""))
			default_server_url="portal.example";
		
		return prefs.getString(PREF_igroam_url, default_server_url);
	}
	
	public static void setPREF_igroam_network(Context ctx, String igroam_network) {
		// The value is mirrored into config's ip_address field, even though the key is named for
		// the network.
		SessionController.getInstance().config.ip_address=igroam_network;
		SharedPreferences.Editor editor =getSharedPreferences(ctx).edit();
		editor.putString(PREF_igroam_network, igroam_network);
		editor.commit();
	}
	public static String getPREF_igroam_network() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// Falls back to a fixed literal, not to config.ip_address, even though the setter writes
		// that field.
		return prefs.getString(PREF_igroam_network, "10");
	}
	
	public static String getPREF_VERSION() {
		// Returns a constant; the store is not read, and the igroam_version key is not consulted.
		return "1.0";
	}
	
	//igroam_is_cash_drawer
	public static boolean is_cash_drawer(Context ctx) {
		
		// False unless setPREF_igroam_is_cash_drawer has stored true.
		return getSharedPreferences(ctx).getBoolean(PREF_igroam_is_cash_drawer,false);
	}
	public static String getPREF_cash_drawer() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// An empty string, not config.igroam_cash_drawer, is returned when nothing has been saved,
		// so callers must treat empty as unset.
		return prefs.getString(PREF_igroam_cash_drawer, "");
	}
	
	public static String getPREF_receipt_email() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// A stored receipt address wins; otherwise the config value is returned, which may be null
		// if config never set it.
		return prefs.getString(PREF_igroam_email_receipt, SessionController.getInstance().config.igroam_email_receipt);
	}
	
	public static String getPREF_admin_password() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		return prefs.getString(PREF_igroam_admin_password, SessionController.getInstance().config.igroam_admin_password);
	}

	public static String getPREF_cashdrawer_password() {
		SharedPreferences prefs = getSharedPreferences(IGROAMApplication.getInstance().getBaseContext());	
		// The fallback is a fixed literal, not config.igroam_cashdrawer_password, so a value set
		// only in config is not seen here until the setter has stored it.
		return prefs.getString(PREF_igroam_cashdrawer_password, "1234");
	}

	/*
	 * igroam_screen_timeout
	 * igroam_cp
	 * igroam_device_admin
	 * igroam_screen_pass
	 * igroam_password_max_failed
	 * igroam_screen_wipe
	 * igroam_screen_reset
	 * igroam_build
	 * igroam_version
	 * 
	 */
}
