/*
 * Shows a settings screen for terminal, payment, email, cash drawer, printer, SSL and device-admin
 * options. onCreate loads the preference XML and registers this activity as change listener on the
 * entries it looks up. onPreferenceChange writes accepted values into PrefStore itself and returns
 * false, then updateOptions redraws titles and checkboxes from PrefStore, so PrefStore holds the
 * values shown. Device-admin entries go through a DeviceAdmin helper, and onActivityResult
 * refreshes them when the admin request returns. The Back and Save buttons route to the previous
 * view or the login view; Save first validates and logs out if a connection setting changed.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elrador.android.tablet.admin.DeviceAdmin;
import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.http.ViewUtils;

public class SettingsView extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		View.OnClickListener {
	/**
	 * Points at the most recently created screen; it stays null until the first onCreate runs.
	 */
	private static SettingsView instance = null;

	public static SettingsView getInstance() {
		return instance;
	}

	/**
	 * Filled in onCreate from the package info; both stay null if that lookup throws, so the
	 * titles would then read "Version: null" and "Build: null".
	 */
	String VERSION, BUILD;
	/**
	 * Kept as fields so updateURLSummary can reach the URL entry after onCreate; the SSL entry is
	 * stored the same way.
	 */
	Preference pref_PREF_igroam_ssl, pref_PREF_igroam_url;
	Button btn_back, btn_done;
	boolean isChanged = false;
	/**
	 * Set when the client id, network, server URL or SSL flag changes; save() then logs the
	 * session out so the next login uses the new connection settings.
	 */
	boolean isReset = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this has to come
		// before setContentView and the preference XML is inflated.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Published before the rest of setup, so getInstance returns this screen even while its
		// preferences are still being bound.
		instance = this;
		// The helper is created and its policies applied before the listeners are bound, because
		// the click handlers further down and updateControls call into it.
		deviceAdmin = new DeviceAdmin(this);
		deviceAdmin.updatePolicies();
		try {
			PackageInfo info = IGROAMApplication.getInstance().getPackageManager()
					.getPackageInfo(IGROAMApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
			VERSION = info.versionName;
			BUILD = "" + info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared on each creation so a logout is only triggered by changes made in this visit to
		// the screen.
		isReset = false;
		setContentView(R.layout.settings);
		// Registers this screen as the application's current activity, alongside the other views
		// it switches between.
		IGROAMApplication.getInstance().currActivity = this;
		setTitle(getString(R.string.app_name) + " > " + getString(R.string.settings));

		addPreferencesFromResource(R.xml.generic_tab_settings);
		// Run here only for its side effect: if the id, network or URL is null the user is
		// prompted at once; the boolean result is not used.
		validateGCSettings();

		btn_back = findViewById(R.id.btn_back);
		btn_done = findViewById(R.id.btn_save);

		btn_back.setOnClickListener(this);
		btn_done.setOnClickListener(this);

		PreferenceManager prefMgr = getPreferenceManager();

		// The lookups below assume each key exists in generic_tab_settings; a missing key gives
		// null and the listener call throws.
		Preference pref = prefMgr.findPreference("igroam_covers");
		pref.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_team = prefMgr.findPreference("igroam_team");
		PREF_igroam_team.setOnPreferenceChangeListener(this);

		Preference pref_PREF_igroam_id = prefMgr.findPreference("igroam_id");
		pref_PREF_igroam_id.setOnPreferenceChangeListener(this);

		// Cast to EditTextPreference, so the XML entry for this key must be a text entry or the
		// cast fails at startup.
		EditTextPreference pref_PREF_igroam_network = (EditTextPreference) prefMgr
				.findPreference("igroam_network");
		pref_PREF_igroam_network.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_signature = prefMgr.findPreference("igroam_signature");
		PREF_igroam_signature.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_room_preauth = prefMgr.findPreference("igroam_room_preauth");
		PREF_igroam_room_preauth.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_creditcard_preauth = prefMgr.findPreference("igroam_creditcard_preauth");
		PREF_igroam_creditcard_preauth.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_confirm_tender = prefMgr.findPreference("igroam_confirm_tender");
		PREF_igroam_confirm_tender.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_room = prefMgr.findPreference("igroam_room");
		PREF_igroam_room.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_interactive = prefMgr.findPreference("igroam_interactive");
		PREF_igroam_interactive.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_creditcard = prefMgr.findPreference("igroam_creditcard");
		PREF_igroam_creditcard.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_cash = prefMgr.findPreference("igroam_cash");
		PREF_igroam_cash.setOnPreferenceChangeListener(this);

		// Find Print Preferences from XML
		Preference PREF_igroam_print = prefMgr.findPreference("igroam_print");
		PREF_igroam_print.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_printer_tcpip = prefMgr.findPreference("igroam_printer_tcpip");
		// The printer block is optional in the XML; when the TCP/IP entry exists, the IP address,
		// port, Bluetooth and MAC address entries are taken to exist as well.
		if (PREF_igroam_printer_tcpip != null) {
			PREF_igroam_printer_tcpip.setOnPreferenceChangeListener(this);
			Preference PREF_igroam_printer_tcpip_address = prefMgr
					.findPreference("igroam_printer_ip_address");
			PREF_igroam_printer_tcpip_address.setOnPreferenceChangeListener(this);

			Preference PREF_igroam_printer_tcpip_port = prefMgr
					.findPreference("igroam_printer_tcpip_port");
			PREF_igroam_printer_tcpip_port.setOnPreferenceChangeListener(this);

			Preference PREF_igroam_printer_bluetooth = prefMgr.findPreference("igroam_printer_bluetooth");
			PREF_igroam_printer_bluetooth.setOnPreferenceChangeListener(this);

			Preference PREF_igroam_printer_mac_address = prefMgr
					.findPreference("igroam_printer_mac_address");
			PREF_igroam_printer_mac_address.setOnPreferenceChangeListener(this);
		}

		Preference pref_PREF_igroam_enable_email = prefMgr.findPreference("igroam_enable_email");
		pref_PREF_igroam_enable_email.setOnPreferenceChangeListener(this);

		Preference pref_PREF_igroam_tip = prefMgr.findPreference("igroam_tip");
		pref_PREF_igroam_tip.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_screen_reset = prefMgr.findPreference("igroam_screen_reset");

		// The screen-reset entry gates the whole admin block: wipe, password and max-failed
		// entries are only looked up and bound when it is present.
		if (PREF_igroam_screen_reset != null) {
			PREF_igroam_screen_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					deviceAdmin.reset();
					Toast.makeText(SettingsView.this, "Screen lock password reset", Toast.LENGTH_LONG).show();
					// Returning false leaves the click unconsumed, so the preference's default
					// click handling still runs after the admin action.
					return false;
				}
			});

			Preference PREF_igroam_screen_wipe = prefMgr.findPreference("igroam_screen_wipe");
			PREF_igroam_screen_wipe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Hands the wipe request straight to DeviceAdmin; no confirmation dialog is
					// shown here.
					deviceAdmin.wipe();
					return false;
				}
			});

			Preference PREF_igroam_screen_pass = prefMgr.findPreference("igroam_screen_pass");
			PREF_igroam_screen_pass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					deviceAdmin.setPassword();
					return false;
				}
			});

			Preference PREF_igroam_password_max_failed = prefMgr.findPreference("igroam_password_max_failed");
			// This entry gets a change listener rather than a click listener; the new count is
			// forwarded to DeviceAdmin in onPreferenceChange.
			PREF_igroam_password_max_failed.setOnPreferenceChangeListener(this);

		}

		Preference PREF_igroam_device_admin = prefMgr.findPreference("igroam_device_admin");
		PREF_igroam_device_admin.setOnPreferenceChangeListener(this);

		Preference PREF_igroam_screen_timeout = prefMgr.findPreference("igroam_screen_timeout");
		PREF_igroam_screen_timeout.setOnPreferenceChangeListener(this);

		// Find SSL Preferences from XML
		pref_PREF_igroam_ssl = prefMgr.findPreference("igroam_ssl");
		pref_PREF_igroam_ssl.setOnPreferenceChangeListener(this);

		Preference pref_PREF_igroam_email_receipt = prefMgr.findPreference("igroam_email_receipt");
		pref_PREF_igroam_email_receipt.setOnPreferenceChangeListener(this);

		Preference pref_PREF_igroam_admin_password = prefMgr.findPreference("igroam_admin_password");
		pref_PREF_igroam_admin_password.setOnPreferenceChangeListener(this);

		// CASH DRAWER PREFERENCES

		Preference pref_PREF_igroam_is_cash_drawer = prefMgr.findPreference("igroam_is_cash_drawer");
		pref_PREF_igroam_is_cash_drawer.setOnPreferenceChangeListener(this);

		Preference pref_PREF_igroam_cash_drawer = prefMgr.findPreference("igroam_cash_drawer");
		pref_PREF_igroam_cash_drawer.setOnPreferenceChangeListener(this);
		Preference pref_PREF_igroam_cashdrawer_password = prefMgr.findPreference("igroam_cashdrawer_password");
		pref_PREF_igroam_cashdrawer_password.setOnPreferenceChangeListener(this);

		pref_PREF_igroam_url = prefMgr.findPreference("igroam_url");
		pref_PREF_igroam_url.setOnPreferenceChangeListener(this);
		// The default is taken from the session's server configuration, so SessionController must
		// already hold a config when this screen opens.
		pref_PREF_igroam_url.setDefaultValue(SessionController.getInstance().config.server_url);

		Preference pref_PREF_version = prefMgr.findPreference("igroam_version");
		pref_PREF_version.setTitle("Version: " + VERSION);

		Preference PREF_igroam_cp = prefMgr.findPreference("igroam_cp");
		PREF_igroam_cp.setTitle("Copyright: Acme Tablet Co");
		Preference PREF_igroam_build = prefMgr.findPreference("igroam_build");
		PREF_igroam_build.setTitle("Build: " + BUILD);

		// Sets the fixed URL summary once at startup; onPreferenceChange calls it again after URL
		// or SSL edits.
		updateURLSummary();
	}

	/**
	 * Both buttons share this listener; the view is compared by identity with the two fields bound
	 * in onCreate.
	 */
	public void onClick(View v) {

		if (v == btn_back) {
			back();
		}

		if (v == btn_done) {
			save();
		}

	}

	/**
	 * Same routing as save(), minus validation and logout: a valid session goes back, otherwise
	 * view IDX_LOGIN opens.
	 */
	private void back() {
		SessionController sess = SessionController.getInstance();
		if (sess.loginUser.isSessionValid()) {
			IGROAMApplication.getInstance().backTo();
		} else {
			IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
		}
	}

	/**
	 * Validates, optionally logs out, then routes; if validation fails the screen stays open with
	 * the prompt from validateGCSettings.
	 */
	private void save() {
		if (validateGCSettings() == true) {

			if (isReset) {
				// The logout runs before the session check below, so the routing sees the session
				// state left by logout.
				SessionController.getInstance().logout();
			}

			// A valid session returns to the previous view; otherwise the login view is shown.
			if (SessionController.getInstance().loginUser.isSessionValid() == true) {
				IGROAMApplication.getInstance().backTo();
			} else {
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}
		}
	}

	/**
	 * Request code for various actions.
	 */
	static final int RESULT_ENABLE = 1;

	/**
	 * Shared by onCreate, the admin click handlers, updateControls and onPreferenceChange; it is
	 * created in onCreate.
	 */
	DeviceAdmin deviceAdmin;

	/**
	 * Handles the result of the device admin request and refreshes the controls.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_ENABLE is handled here; any other request code goes to the superclass.
		switch (requestCode) {
		case RESULT_ENABLE:
			// Admin settings are applied only when the request was accepted; either way the
			// controls are refreshed so the checkbox and enabled states follow
			// deviceAdmin.isActive().
			if (resultCode == Activity.RESULT_OK) {
				// apply the admin settings now
				deviceAdmin.setSettings();

				// Refresh the settings page
				updateControls();
			} else {
				updateControls();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onResume() {
		// Refreshing on each resume picks up values that changed while the screen was hidden, such
		// as admin state granted in another screen.
		super.onResume();
		updateOptions();
	}

	public void updateOptions() {
		updateFromPref();
	}

	private void updateURLSummary() {
		// The summary is a fixed label; the URL itself is shown as the entry's title by
		// updateFromPref.
		pref_PREF_igroam_url.setSummary("IG Roam Server Address");
	}

	/**
	 * Refresh the content view based on the current settings.
	 */
	void updateControls() {
		// Timeout and max-failed counts come from DeviceAdmin's own preferences, not from
		// PrefStore, with DeviceAdmin's defaults when nothing is stored yet.
		final SharedPreferences prefs = DeviceAdmin.getAdminPreferences(this);

		final int timeout = prefs.getInt(DeviceAdmin.PREF_SCREEN_TIMEOUT, DeviceAdmin.DEFAULT_MAX_TIMEOUT);
		final int maxFailedPw = prefs.getInt(DeviceAdmin.PREF_MAX_FAILED_PW, DeviceAdmin.DEFAULT_MAX_FAILED);

		final boolean active = deviceAdmin.isActive();

		Preference PREF_igroam_screen_timeout = getPreferenceManager().findPreference("igroam_screen_timeout");
		// The title shows the raw number, so a stored timeout of 30 appears as the title "30".
		PREF_igroam_screen_timeout.setTitle(Integer.toString(timeout));

		CheckBoxPreference PREF_igroam_device_admin = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_device_admin");
		// The checkbox mirrors whether admin is really active, overriding whatever the user last
		// ticked.
		PREF_igroam_device_admin.setChecked(active);

		Preference PREF_igroam_password_max_failed = getPreferenceManager()
				.findPreference("igroam_password_max_failed");
		Preference PREF_igroam_screen_wipe = getPreferenceManager().findPreference("igroam_screen_wipe");
		Preference PREF_igroam_screen_pass = getPreferenceManager().findPreference("igroam_screen_pass");
		Preference PREF_igroam_screen_reset = getPreferenceManager().findPreference("igroam_screen_reset");

		// A null max-failed entry means the optional admin block is absent from the XML, so its
		// title is skipped.
		if (PREF_igroam_password_max_failed != null) {
			PREF_igroam_password_max_failed.setTitle(Integer.toString(maxFailedPw));
		}

		// Without active admin, wipe, password, reset, max-failed and timeout are greyed out; the
		// first four are only touched when the admin block exists.
		if (!active) {
			// Device admin is not active: disable the admin options
			if (PREF_igroam_password_max_failed != null) {
				PREF_igroam_screen_wipe.setEnabled(false);
				PREF_igroam_screen_pass.setEnabled(false);
				PREF_igroam_screen_reset.setEnabled(false);
				PREF_igroam_password_max_failed.setEnabled(false);
			}
			PREF_igroam_screen_timeout.setEnabled(false);

		} else {
			// Device admin is active: enable the admin options
			if (PREF_igroam_password_max_failed != null) {
				PREF_igroam_screen_wipe.setEnabled(true);
				PREF_igroam_screen_pass.setEnabled(true);
				PREF_igroam_screen_reset.setEnabled(true);
				PREF_igroam_password_max_failed.setEnabled(true);
			}
			PREF_igroam_screen_timeout.setEnabled(true);
		}
	}

	/**
	 * updateControls runs first, then each entry's title or checked state is copied from
	 * PrefStore; text values replace the title only when non-blank after trimming, so an empty
	 * value keeps the XML title.
	 */
	private void updateFromPref() {

		updateControls();
		Preference pref = getPreferenceManager().findPreference("igroam_network");
		if (PrefStore.getPREF_igroam_network().trim().length() > 0) {
			pref.setTitle(PrefStore.getPREF_igroam_network());
		}

		Preference PREF_igroam_id = getPreferenceManager().findPreference("igroam_id");

		if (PrefStore.getPREF_igroam_id().trim().length() > 0) {
			PREF_igroam_id.setTitle(PrefStore.getPREF_igroam_id());
		}

		Preference PREF_igroam_url = getPreferenceManager().findPreference("igroam_url");
		if (PrefStore.getPREF_igroam_url().trim().length() > 0) {
			PREF_igroam_url.setTitle(PrefStore.getPREF_igroam_url());
		}

		CheckBoxPreference PREF_igroam_enable_email = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_enable_email");
		PREF_igroam_enable_email.setChecked(PrefStore.isEnableEmail(IGROAMApplication.getInstance().getBaseContext()));

		Preference PREF_email_receipt = getPreferenceManager().findPreference("igroam_email_receipt");
		if (PrefStore.getPREF_receipt_email().trim().length() > 0) {
			PREF_email_receipt.setTitle(PrefStore.getPREF_receipt_email());
		}

		// Ties the receipt address to the email checkbox, so it is greyed out while email is
		// disabled.
		PREF_email_receipt.setDependency("igroam_enable_email");

		Preference PREF_admin_password = getPreferenceManager().findPreference("igroam_admin_password");
		if (PrefStore.getPREF_admin_password().trim().length() > 0) {
			// Password titles are masked; only whether a value exists is revealed, never its
			// length.
			PREF_admin_password.setTitle("******");
		}

		CheckBoxPreference PREF_is_cashdrawer = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_is_cash_drawer");
		PREF_is_cashdrawer.setChecked(PrefStore.is_cash_drawer(IGROAMApplication.getInstance().getBaseContext()));

		Preference PREF_cashdrawer = getPreferenceManager().findPreference("igroam_cash_drawer");
		if (PrefStore.getPREF_cash_drawer().trim().length() > 0) {
			PREF_cashdrawer.setTitle(PrefStore.getPREF_cash_drawer());
		}

		// Drawer name and drawer password both depend on the cash-drawer checkbox and are greyed
		// out when it is off.
		PREF_cashdrawer.setDependency("igroam_is_cash_drawer");

		Preference PREF_cashdrawer_password = getPreferenceManager()
				.findPreference("igroam_cashdrawer_password");
		if (PrefStore.getPREF_cashdrawer_password().trim().length() > 0) {
			PREF_cashdrawer_password.setTitle("****");
		}

		PREF_cashdrawer_password.setDependency("igroam_is_cash_drawer");

		CheckBoxPreference PREF_igroam_covers = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_covers");
		PREF_igroam_covers.setChecked(PrefStore.isCovers(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_team = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_team");
		PREF_igroam_team.setChecked(PrefStore.isTeams(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_signature = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_signature");
		PREF_igroam_signature.setChecked(PrefStore.isSign(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_tip = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_tip");
		PREF_igroam_tip.setChecked(PrefStore.isTip(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_room_preauth = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_room_preauth");
		PREF_igroam_room_preauth.setChecked(PrefStore.isPreAuthRoom(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_creditcard_preauth = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_creditcard_preauth");
		PREF_igroam_creditcard_preauth
				.setChecked(PrefStore.isPreAuthCC(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_cash = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_cash");
		PREF_igroam_cash.setChecked(PrefStore.isCash(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_room = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_room");
		PREF_igroam_room.setChecked(PrefStore.isRoom(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_interactive = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_interactive");
		PREF_igroam_interactive.setChecked(PrefStore.isIntractive(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_creditcard = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_creditcard");
		PREF_igroam_creditcard.setChecked(PrefStore.isCreditCard(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_confirm_tender = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_confirm_tender");
		PREF_igroam_confirm_tender.setChecked(PrefStore.isConfirmTender(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_ssl = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_ssl");
		PREF_igroam_ssl.setChecked(PrefStore.isHTTPS(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_print = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_print");
		PREF_igroam_print.setChecked(PrefStore.isPrint(IGROAMApplication.getInstance().getBaseContext()));

		CheckBoxPreference PREF_igroam_printer_tcpip = (CheckBoxPreference) getPreferenceManager()
				.findPreference("igroam_printer_tcpip");
		// Printer entries are only refreshed when the optional printer block was found in the XML.
		if (PREF_igroam_printer_tcpip != null) {
			PREF_igroam_printer_tcpip.setDependency("igroam_print");
			PREF_igroam_printer_tcpip.setChecked(PrefStore.isTCPIP(IGROAMApplication.getInstance().getBaseContext()));
			// The enabled state follows the stored TCP/IP flag: true enables the checkbox, false
			// disables it.
			if (PrefStore.isTCPIP(IGROAMApplication.getInstance().getBaseContext())) {
				PREF_igroam_printer_tcpip.setEnabled(true);
			} else {
				PREF_igroam_printer_tcpip.setEnabled(false);
			}
			Preference PREF_igroam_printer_tcpip_address = getPreferenceManager()
					.findPreference("igroam_printer_ip_address");

			if (PrefStore.getPREF_igroam_printer_ip_address().trim().length() > 0) {
				PREF_igroam_printer_tcpip_address.setTitle(PrefStore.getPREF_igroam_printer_ip_address());
			}

			PREF_igroam_printer_tcpip_address.setDependency("igroam_printer_tcpip");

			Preference PREF_igroam_printer_tcpip_port = getPreferenceManager()
					.findPreference("igroam_printer_tcpip_port");

			// The port title is shown only when the stored IP address is non-blank, so a port with
			// no address keeps its XML title.
			if (PrefStore.getPREF_igroam_printer_ip_address().trim().length() > 0) {
				PREF_igroam_printer_tcpip_port.setTitle(PrefStore.getPREF_igroam_printer_tcpip_port());
			}

			PREF_igroam_printer_tcpip_port.setDependency("igroam_printer_tcpip");

			CheckBoxPreference PREF_igroam_printer_bluetooth = (CheckBoxPreference) getPreferenceManager()
					.findPreference("igroam_printer_bluetooth");

			// Bluetooth depends on the print checkbox, and the MAC address in turn depends on
			// Bluetooth, giving a two-level chain.
			PREF_igroam_printer_bluetooth.setDependency("igroam_print");

			PREF_igroam_printer_bluetooth.setChecked(PrefStore.isBLUETOOTH(IGROAMApplication.getInstance()
					.getBaseContext()));
			if (PrefStore.isBLUETOOTH(IGROAMApplication.getInstance().getBaseContext())) {
				PREF_igroam_printer_bluetooth.setEnabled(true);
			} else {
				PREF_igroam_printer_bluetooth.setEnabled(false);
			}

			Preference PREF_igroam_printer_mac_address = getPreferenceManager().findPreference(
					"igroam_printer_mac_address");

			if (PrefStore.getPREF_igroam_printer_mac_address().trim().length() > 0) {
				PREF_igroam_printer_mac_address
						.setTitle(PrefStore.getPREF_igroam_printer_mac_address());
			}

			PREF_igroam_printer_mac_address.setDependency("igroam_printer_bluetooth");
			// Keeps the two transports exclusive on screen; with both stored as true, Bluetooth
			// wins and TCP/IP is unticked, and TCP/IP stays ticked only when Bluetooth is off.
			if (PREF_igroam_printer_bluetooth.isChecked()) {
				PREF_igroam_printer_tcpip.setChecked(false);
			} else if (PREF_igroam_printer_tcpip.isChecked()) {
				PREF_igroam_printer_bluetooth.setChecked(false);
			}
		}
	}

	/**
	 * Writes each setting back with the value PrefStore already holds; it needs no activity, only
	 * a Context.
	 */
	public static void sync(Context context) {

		PrefStore.setCovers(context, PrefStore.isCovers(context));
		PrefStore.setTeams(context, PrefStore.isTeams(context));
		PrefStore.setTender(context, PrefStore.isTender(context));
		PrefStore.setConfirmTender(context, PrefStore.isConfirmTender(context));
		PrefStore.setPreAuthRoom(context, PrefStore.isPreAuthRoom(context));
		PrefStore.setPreAuthCC(context, PrefStore.isPreAuthCC(context));
		PrefStore.setCreditCard(context, PrefStore.isCreditCard(context));
		PrefStore.setCash(context, PrefStore.isCash(context));
		PrefStore.setRoom(context, PrefStore.isRoom(context));
		PrefStore.setInteractive(context, PrefStore.isIntractive(context));
		PrefStore.setTip(context, PrefStore.isTip(context));
		PrefStore.setSign(context, PrefStore.isSign(context));

		{
			// Id, network and URL are rewritten only when they differ, ignoring case, from the
			// session config; a stored id "abc" against config "ABC" counts as equal and is left
			// alone.
			if (!PrefStore.getPREF_igroam_id().equalsIgnoreCase(SessionController.getInstance().config.client_id)) {
				PrefStore.setPREF_igroam_id(context, PrefStore.getPREF_igroam_id());
			}

			if (!PrefStore.getPREF_igroam_network().equalsIgnoreCase(SessionController.getInstance().config.ip_address)) {
				PrefStore.setPREF_igroam_network(context, PrefStore.getPREF_igroam_network());
			}

			if (!PrefStore.getPREF_igroam_url().equalsIgnoreCase(SessionController.getInstance().config.server_url)) {
				PrefStore.setPREF_igroam_url(context, PrefStore.getPREF_igroam_url());
			}

			// The boolean is turned into "true" or "false" and compared, ignoring case, with the
			// config string; true against a config "TRUE" matches, so setSSL is skipped.
			if (!(PrefStore.isHTTPS(context) + "")
					.equalsIgnoreCase(SessionController.getInstance().config.igroam_enable_ssl)) {
				PrefStore.setSSL(context, PrefStore.isHTTPS(context));
			}
		}

		PrefStore.setPREF_igroam_email_receipt(context, PrefStore.getPREF_receipt_email());
		PrefStore.setPREF_igroam_admin_password(context, PrefStore.getPREF_admin_password());

		PrefStore.setTeams(context, PrefStore.isTeams(context));

		PrefStore.setPREF_igroam_is_cash_drawer(context, PrefStore.is_cash_drawer(context));
		PrefStore.setPREF_igroam_cash_drawer(context, PrefStore.getPREF_cash_drawer());
		PrefStore.setPREF_igroam_cashdrawer_password(context, PrefStore.getPREF_cashdrawer_password());
		PrefStore.setEmails(context, PrefStore.isEnableEmail(context));
		PrefStore.setPrint(context, PrefStore.isPrint(context));
		PrefStore.setTCPIP(context, PrefStore.isTCPIP(context));
		PrefStore.setPREF_igroam_printer_ip_address(context, PrefStore.getPREF_igroam_printer_ip_address());
		PrefStore.setPREF_igroam_printer_tcpip_port(context, PrefStore.getPREF_igroam_printer_tcpip_port());
		PrefStore.setBLUETOOTH(context, PrefStore.isBLUETOOTH(context));
		PrefStore.setPREF_igroam_printer_mac_address(context, PrefStore.getPREF_igroam_printer_mac_address());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newvalue) {
		// Set on every change; no code here reads it back.
		isChanged = true;
		if ("igroam_covers".equals(preference.getKey())) {
			// Checkbox keys cast newvalue to Boolean, so these keys must be checkbox entries or
			// the cast throws.
			PrefStore.setCovers(this, (Boolean) newvalue);
		}

		if ("igroam_team".equals(preference.getKey())) {
			PrefStore.setTeams(this, (Boolean) newvalue);
		}

		if ("igroam_screen_pass".equals(preference.getKey())) {
			updateControls();
		}

		if ("igroam_screen_reset".equals(preference.getKey())) {
			updateControls();
		}

		if ("igroam_screen_timeout".equals(preference.getKey())) {
			// Integer.parseInt throws NumberFormatException on a non-numeric entry such as "" or
			// "abc", so the text entry must hold digits.
			deviceAdmin.setScreenTimeout(Integer.parseInt(newvalue.toString()));
			updateControls();
		}

		if ("igroam_password_max_failed".equals(preference.getKey())) {
			deviceAdmin.setMaxFailedPw(Integer.parseInt(newvalue.toString()));
			updateControls();
		}

		// Acts only when the ticked state differs from the real admin state; enabling is left to
		// DeviceAdmin.enable, while disabling refreshes the controls at once.
		if ("igroam_device_admin".equals(preference.getKey())) {
			final boolean newValue = (Boolean) newvalue;
			final boolean active = deviceAdmin.isActive();

			if (newValue != active) {
				if (newValue == true) {
					deviceAdmin.enable();
				} else {
					deviceAdmin.disable();
					updateControls();
				}
			}
		}

		if ("igroam_room".equals(preference.getKey())) {
			PrefStore.setRoom(this, (Boolean) newvalue);
		}

		if ("igroam_interactive".equals(preference.getKey())) {
			PrefStore.setInteractive(this, (Boolean) newvalue);
		}

		if ("igroam_cash".equals(preference.getKey())) {
			PrefStore.setCash(this, (Boolean) newvalue);
		}

		if ("igroam_tip".equals(preference.getKey())) {
			PrefStore.setTip(this, (Boolean) newvalue);
		}

		if ("igroam_signature".equals(preference.getKey())) {
			PrefStore.setSign(this, (Boolean) newvalue);
		}

		if ("igroam_creditcard".equals(preference.getKey())) {
			PrefStore.setCreditCard(this, (Boolean) newvalue);
		}

		if ("igroam_tender".equals(preference.getKey())) {
			PrefStore.setTender(this, (Boolean) newvalue);
		}

		if ("igroam_creditcard_preauth".equals(preference.getKey())) {
			PrefStore.setPreAuthCC(this, (Boolean) newvalue);
		}

		if ("igroam_room_preauth".equals(preference.getKey())) {
			PrefStore.setPreAuthRoom(this, (Boolean) newvalue);
		}

		if ("igroam_confirm_tender".equals(preference.getKey())) {
			PrefStore.setConfirmTender(this, (Boolean) newvalue);
		}

		if ("igroam_cash".equals(preference.getKey())) {
			PrefStore.setCash(this, (Boolean) newvalue);
		}

		if ("igroam_creditcard".equals(preference.getKey())) {
			PrefStore.setCreditCard(this, (Boolean) newvalue);
		}

		if ("igroam_id".equals(preference.getKey())) {
			// Changing the client id, network, URL or SSL sets isReset, so Save will log the
			// session out.
			isReset = true;
			PrefStore.setPREF_igroam_id(this, newvalue.toString());
		}

		if ("igroam_network".equals(preference.getKey())) {
			isReset = true;
			PrefStore.setPREF_igroam_network(this, newvalue.toString());

		}

		if ("igroam_email_receipt".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_email_receipt(this, newvalue.toString());

		}

		if ("igroam_admin_password".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_admin_password(this, newvalue.toString());

		}

		if ("igroam_is_cash_drawer".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_is_cash_drawer(this, (Boolean) newvalue);

		}

		if ("igroam_cash_drawer".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_cash_drawer(this, newvalue.toString());

		}

		if ("igroam_cashdrawer_password".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_cashdrawer_password(this, newvalue.toString());

		}

		if ("igroam_url".equals(preference.getKey())) {
			isReset = true;
			PrefStore.setPREF_igroam_url(this, newvalue.toString());
			updateURLSummary();
		}

		if ("igroam_print".equals(preference.getKey())) {
			PrefStore.setPrint(this, (Boolean) newvalue);

		}

		if ("igroam_printer_tcpip".equals(preference.getKey())) {
			PrefStore.setTCPIP(this, (Boolean) newvalue);

			// TCP/IP and Bluetooth printing exclude each other
			if (PrefStore.isTCPIP(this)) {
				PrefStore.setBLUETOOTH(this, false);
			} else {
				PrefStore.setBLUETOOTH(this, true);
			}

		}

		if ("igroam_printer_ip_address".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_printer_ip_address(this, newvalue.toString());
		}

		if ("igroam_printer_tcpip_port".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_printer_tcpip_port(this, newvalue.toString());

		}

		if ("igroam_printer_bluetooth".equals(preference.getKey())) {
			PrefStore.setBLUETOOTH(this, (Boolean) newvalue);
			// Mirror of the TCP/IP branch: Bluetooth on forces TCP/IP off, and Bluetooth off
			// forces TCP/IP on.
			if (PrefStore.isBLUETOOTH(this)) {
				PrefStore.setTCPIP(this, false);
			} else {
				PrefStore.setTCPIP(this, true);
			}
		}

		if ("igroam_printer_mac_address".equals(preference.getKey())) {
			PrefStore.setPREF_igroam_printer_mac_address(this, newvalue.toString());
		}

		if ("igroam_enable_email".equals(preference.getKey())) {
			PrefStore.setEmails(this, (Boolean) newvalue);

		}

		if ("igroam_ssl".equals(preference.getKey())) {
			isReset = true;
			PrefStore.setSSL(this, (Boolean) newvalue);
			updateURLSummary();
		}

		// Returning false tells the framework not to store the value or update the widget itself;
		// updateOptions has already redrawn the entry from PrefStore.
		updateOptions();
		return false;
	}

	public void alertAbout() {
		// The help text is a format string filled with VERSION; the OK listener is empty because
		// the dialog closes itself on a button click.
		new AlertDialog.Builder(this).setTitle("About")
				.setMessage(String.format(getString(R.string.help_text), VERSION))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
	}

	/**
	 * Valid only when the client id, network and server URL are all non-null; empty strings pass.
	 * The checks run in that order and the first null shows the prompt.
	 */
	private boolean validateGCSettings() {
		boolean valid = false;

		if (PrefStore.getPREF_igroam_id() == null) {
			ViewUtils.inform(this, "Please fill in the correct information");
		}
		else if (PrefStore.getPREF_igroam_network() == null) {
			ViewUtils.inform(this, "Please fill in the correct information");
		}
		else if (PrefStore.getPREF_igroam_url() == null) {
			ViewUtils.inform(this, "Please fill in the correct information");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With a valid session the user is logged out and view IDX_LOGIN opens; without one the whole
	 * process exits.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			} else {
				System.exit(0);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so any key not passed to the superclass counts as handled.
		boolean ret = true;

		// Logs each key code under the class's simple name before any routing.
		IGROAMApplication.log(this.getClass().getSimpleName(), "KEY DOWN: " + keyCode);

		SessionController sess = SessionController.getInstance();

		// With a valid session, Home opens view IDX_FLOOR_SCREEN, app switch and KEY_APPS open view
		// IDX_MAIN_SCREEN, and camera and call keys are swallowed.
		if (sess.loginUser.isSessionValid()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// handle the back button from the android
				ret = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_HOME) {
				// handle the home button from the android
				IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
			} else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
				IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
			} else if (keyCode == IGROAMActivity.KEY_APPS) {
				IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
			} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
				// do nothing
			} else if (keyCode == KeyEvent.KEYCODE_CALL) {
				// do nothing
			} else {

				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// handle the back button from the android
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}
}
