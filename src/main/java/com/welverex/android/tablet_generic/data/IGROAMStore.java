/*
 * Reads and writes string and boolean settings in SharedPreferences. The handles are opened lazily
 * and kept in statics. Every read and write method here works on the main store. The operator and
 * model-op openers only cache their own handles. Each write uses commit, which saves to disk
 * before returning.
 */
package com.welverex.android.tablet_generic.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.welverex.android.tablet_generic.IGROAMApplication;

public class IGROAMStore {
	/**
	 * Name of the main preferences file that store opens.
	 */
	public static final String UNLOCKDATA_KEY = "com.unlockapp.misterz.android.data";
	
	public static final String CLIENTs_KEY = "CLIENTs_KEY";
	public static final String MODELS_KEY = "MODELS_KEY";
	public static final String OPERATORS_KEY = "OPERATORS_KEY";
	public static final String ORDERS_KEY = "ORDERS_KEY";
	public static final String MODEL_OP_KEY = "MODEL_OP_KEY";
	
	
	public static final String COUNTRIES_KEY = "COUNTRIES_KEY";
	public static final String COUNTRIES_OBJ_KEY = "COUNTRIES_OBJ_KEY";
	
	public static final String EMAIL_TEMPS_KEY = "EMAIL_TEMPS_KEY";
	
	public static final String MODEL_OP_UNLOCKDATA_KEY = "model_op_com.unlockapp.misterz.android.data";
	public static final String OPERATOR_UNLOCKDATA_KEY = "operator_com.unlockapp.misterz.android.data";
	
	public static final String MEPs_KEY = "MEPs_KEY";
	public static final String REM = "REM";
	public static final String PWD = "PWD";

	public static final String SEP = "\r";
	
	public static final String DISPLAY_MODE = "DISPLAY_MODE";
	public static final String USER_ID = "user_id";
	
	/**
	 * Set by both openUnlockStore and open, whichever runs first; later calls reuse it.
	 */
	private static SharedPreferences store;
	private static SharedPreferences operator_store;
	private static SharedPreferences model_op_store;

	public static void openUnlockStore() {
		if (store == null) {
			// The handle is cached in a static so the file is opened once per process.
			store = IGROAMApplication.getInstance().getSharedPreferences(UNLOCKDATA_KEY, Context.MODE_PRIVATE);
		}
	}
	public static void openOperatorUnlockStore() {
		if (operator_store == null) {
			operator_store = IGROAMApplication.getInstance().getSharedPreferences(OPERATOR_UNLOCKDATA_KEY, Context.MODE_PRIVATE);
		}
	}
	
	public static void openModelOpUnlockStore() {
		if (model_op_store == null) {
			model_op_store = IGROAMApplication.getInstance().getSharedPreferences(MODEL_OP_UNLOCKDATA_KEY, Context.MODE_PRIVATE);
		}
	}
	

	/**
	 * The log line reads the key back from the store, so it shows the value that was actually
	 * saved.
	 */
	public static void save(String key, String value) {
		
		openUnlockStore();
		
		SharedPreferences.Editor editor = store.edit();
		editor.putString(key, value);
		editor.commit();
		
		IGROAMApplication.log("UNLOCK STORE: ", "STORE EDIT SAVED REAL: " + key + "/value=" + store.getString(key, ""));
	}

	/**
	 * Opens the store on demand, so callers can use the handle without opening it first.
	 */
	public static SharedPreferences getStore() {
		openUnlockStore();
		return store;
	}

	public static void saveBoolean(String key, boolean value) {
		openUnlockStore();
		SharedPreferences.Editor editor = store.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A missing key yields "".
	 */
	public static String get(String key) {
		openUnlockStore();
		return store.getString(key, "");
	}
	
	/**
	 * A missing key yields false.
	 */
	public static boolean getBoolean(String key) {
		openUnlockStore();
		return store.getBoolean(key, false);
	}

	public static void saveCountry(String data) {
	}
	/**
	 * Saved as decimal text, e.g. 2 becomes "2", which getDisplayMode parses back.
	 */
	public static void saveDisplayMode(int mode) {
		open();
		SharedPreferences.Editor editor = store.edit();
		editor.putString(DISPLAY_MODE, "" + mode);
		editor.commit();
	}
	/**
	 * Falls back to "1" when nothing is saved; a non-numeric saved value makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getDisplayMode() {
		open();
		return (store != null) ? Integer.parseInt(store.getString(DISPLAY_MODE, "1")) : 1;
	}

	public static void saveMEPs(String data) {
	}
	public static void saveSPCs(String data) {
	}
	/**
	 * The saved text can be read back with get(EMAIL_TEMPS_KEY).
	 */
	public static void saveEmailtemps(String temps) {
		open();
		SharedPreferences.Editor editor = store.edit();
		editor.putString(EMAIL_TEMPS_KEY, temps);
		editor.commit();
	}
	/**
	 * Does the same lazy set-up as openUnlockStore on the same field.
	 */
	private static void open() {
		if (store == null) {
			store = IGROAMApplication.getInstance().getSharedPreferences(UNLOCKDATA_KEY, Context.MODE_PRIVATE);
		}
	} 

}
