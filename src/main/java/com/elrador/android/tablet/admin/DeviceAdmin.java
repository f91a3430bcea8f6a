/*
 * Wraps DevicePolicyManager calls for a single admin component tied to an activity. enable() asks
 * the system to activate the admin. Once it is active, the lock, reset, wipe and policy methods
 * act on the device. The screen timeout and the wipe limit are kept in a private SharedPreferences
 * file. Each setter stores its value and then calls updatePolicies, which reads the file back and
 * pushes the policies. Lock, wipe and policy updates run only while the admin is active. The lock,
 * reset, setSettings and wipe paths show a dialog instead when a monkey test drives the UI.
 */
package com.elrador.android.tablet.admin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class DeviceAdmin {

	// Definitions for calls we can make to the DevicePolicyManager.
	static final int RESULT_ENABLE = 1;
	static final int[] mPasswordQualityValues = new int[] {
			DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED,
			DevicePolicyManager.PASSWORD_QUALITY_SOMETHING,
			DevicePolicyManager.PASSWORD_QUALITY_NUMERIC,
			DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC,
			DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC };

	/**
	 * Screen timeout default, in minutes. setSettings and updatePolicies multiply it by 60000, so
	 * 5 becomes 300000 ms.
	 */
	public static int DEFAULT_MAX_TIMEOUT = 5;
	/**
	 * Default number of failed password attempts after which the policy manager wipes the device.
	 */
	public static int DEFAULT_MAX_FAILED = 10;
	/**
	 * Minimum password length that updatePolicies always applies.
	 */
	public static int DEFAULT_MIN_LENGTH = 0;

	// Keys used to save the settings into SharedPreferences
	public static String PREF_PASSWORD_QUALITY = "password_quality";
	/**
	 * The value stored under this key is a timeout in minutes.
	 */
	public static String PREF_SCREEN_TIMEOUT = "PREF_SCREEN_TIMEOUT";
	public static String PREF_MAX_FAILED_PW = "max_failed_pw";
	public static String PREF_PASSWORD_LENGTH = "PREF_PASSWORD_LENGTH";
	
	public static String PREF_CAMERA = "igroam_device_camera";

	DevicePolicyManager mDPM;
	ActivityManager mAM;
	ComponentName mAdminComponent;
	Activity mainActivity;

	Button mEnableButton;
	Button mDisableButton;

	/**
	 * Locks the screen at once if the admin is active, and otherwise does nothing. During a monkey
	 * run with a null activity the dialog is skipped and the lock path is reached.
	 */
	public void lock(Activity activity) {
		if (ActivityManager.isUserAMonkey() && activity != null) {
			// If running in a monkey we would rather not do this, so
			// just show a message.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("You can't lock my screen because you are a monkey!");
			builder.setPositiveButton("I admit defeat", null);
			builder.show();
		} 
		else {

			boolean active = mDPM.isAdminActive(mAdminComponent);
			if (active) {
				mDPM.lockNow();
			}
		}

	}
	
	/**
	 * Asks the system each time, so it turns false after disable() or after the user revokes the
	 * admin.
	 */
	public boolean isActive(){
		return mDPM.isAdminActive(mAdminComponent);
	}

	/**
	 * Looks up the policy and activity services and names the admin receiver. Every later policy
	 * call uses mAdminComponent, which must be the active admin for those calls to take effect.
	 */
	public DeviceAdmin(Activity activity) {
		mainActivity = activity;
		// Initialize Device Policy Manager service and our receiver class
		mDPM = (DevicePolicyManager) mainActivity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		mAM = (ActivityManager) mainActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		mAdminComponent = new ComponentName(mainActivity,
				HipOrderDeviceAdmin.class);
	}

	/**
	 * Resets the device password through the policy manager with RESET_PASSWORD_REQUIRE_ENTRY.
	 * When the admin is inactive, the same call runs inside a try whose catch discards any
	 * exception, so the method returns quietly.
	 */
	public void reset() {
		if (ActivityManager.isUserAMonkey() && mainActivity != null) {
			// If running in a monkey we would rather not do this, so
			// just show a message.
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setMessage("You can't reset my password because you are a monkey!");
			builder.setPositiveButton("I admit defeat", null);
			builder.show();
		} else {

			boolean active = mDPM.isAdminActive(mAdminComponent);
			if (active) {
				mDPM.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
			}else{
				try{
					mDPM.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
				}catch(Exception e ){
					
				}
			}
		}
	}
	
	/**
	 * Stores numeric quality and a length of 4, each through a setter that runs updatePolicies. It
	 * then reapplies the timeout and wipe limit from preferences. With the default of 5 minutes,
	 * timeOut is 1000 * 5 * 60 = 300000 ms.
	 */
	public void setSettings(){
		setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
		setPasswordLength(4);
		
		SharedPreferences sp = getAdminPreferences(mainActivity);
		int timeoutVal = sp.getInt(PREF_SCREEN_TIMEOUT,DEFAULT_MAX_TIMEOUT);
		int maxFailedPw = sp.getInt(PREF_MAX_FAILED_PW,DEFAULT_MAX_FAILED);		
		
		if (ActivityManager.isUserAMonkey() && mainActivity != null) {
			// If running in a monkey we would rather not do this, so
			// just show a message.
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setMessage("You can't lock my screen because you are a monkey!");
			builder.setPositiveButton("I admit defeat", null);
			builder.show();
		} else {
			boolean active = mDPM.isAdminActive(mAdminComponent);
			if (active) {
				// The 1000L operand makes the product long, so large minute values do not overflow
				// int.
				long timeOut = 1000L * timeoutVal * 60L;
				Log.i(this.getClass().getSimpleName(), "SET TIMEOUT: " + timeOut);
				mDPM.setMaximumTimeToLock(mAdminComponent, timeOut);
				mDPM.setMaximumFailedPasswordsForWipe(mAdminComponent, maxFailedPw);
			}
		}
	}
	
	/**
	 * Opens the system screen where the user sets a new password. The result is not tracked.
	 */
	public void setPassword(){
		
		Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
		 
		mainActivity.startActivity(intent);
	}

	/**
	 * Reads the wipe limit and timeout from preferences, falling back to the defaults. While the
	 * admin is active it applies them together with the fixed quality and length. When the admin
	 * is inactive nothing is applied, and the stored values wait for the next call.
	 */
	public void updatePolicies() {
		SharedPreferences sp = getAdminPreferences(mainActivity);

		int passwordLength = DEFAULT_MIN_LENGTH;
		int maxFailedPw = sp.getInt(PREF_MAX_FAILED_PW,DEFAULT_MAX_FAILED);

		int timeoutVal = sp.getInt(PREF_SCREEN_TIMEOUT,DEFAULT_MAX_TIMEOUT);
		
		boolean active = mDPM.isAdminActive(mAdminComponent);
		if (active) {
			long timeOut = 1000L * timeoutVal * 60L;
			
			mDPM.setMaximumTimeToLock(mAdminComponent, timeOut);
			
			IGROAMApplication.log(this.getClass().getSimpleName(), "SET PASS QUALITY: 0");
			
			// Quality and minimum length are always applied as PASSWORD_QUALITY_UNSPECIFIED and
			// DEFAULT_MIN_LENGTH; the stored quality and length keys are not read here.
			mDPM.setPasswordQuality(mAdminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
			mDPM.setPasswordMinimumLength(mAdminComponent, passwordLength);
			mDPM.setMaximumFailedPasswordsForWipe(mAdminComponent, maxFailedPw);
		}
	}

	public void setCamera(boolean enabled) {
	}

	/**
	 * Static, so other components can open the same file from any Context. The file is named after
	 * the DeviceAdminReceiver class and is private to the app.
	 */
	public static SharedPreferences getAdminPreferences(Context context) {
		return context.getSharedPreferences(DeviceAdminReceiver.class.getName(),
				Context.MODE_PRIVATE);
	}

	void setPasswordQuality(int quality) {
		SharedPreferences prefs = getAdminPreferences(mainActivity);
		// commit() writes synchronously, so the value is stored before updatePolicies reads the
		// file.
		prefs.edit().putInt(PREF_PASSWORD_QUALITY, quality).commit();
		updatePolicies();
	}

	/**
	 * Asks for confirmation twice. Only the second dialog's positive button wipes, and only while
	 * the admin is active. WIPE_EXTERNAL_STORAGE makes the wipe include external storage.
	 */
	public void wipe() {
		if (ActivityManager.isUserAMonkey()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mainActivity);
			builder.setMessage("You can't wipe my data because you are a monkey!");
			builder.setPositiveButton("I admit defeat", null);
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mainActivity);
			builder.setMessage("This will erase all of your data.  Are you sure?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mainActivity);
					builder.setMessage("This is not a test.  This WILL erase all of your data, including external storage!  Are you really absolutely sure?");
					builder.setPositiveButton("BOOM!", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							boolean active = mDPM
									.isAdminActive(mAdminComponent);
							if (active) {
								mDPM.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
							}
						}
					});
					builder.setNegativeButton("Oops, run away!", null);
					builder.show();
				}
			});
			builder.setNegativeButton("No way!", null);
			builder.show();
		}
	}

	void setPasswordLength(int length) {
		SharedPreferences prefs = getAdminPreferences(mainActivity);
		prefs.edit().putInt(PREF_PASSWORD_LENGTH, length).commit();
		updatePolicies();
	}

	/**
	 * Stores the timeout in minutes and reapplies all policies.
	 */
	public void setScreenTimeout(int timeoutMinutes) {
		SharedPreferences prefs = getAdminPreferences(mainActivity);
		prefs.edit().putInt(PREF_SCREEN_TIMEOUT, timeoutMinutes).commit();
		updatePolicies();
	}

	/**
	 * Opens the system add-admin screen for mAdminComponent with an explanation string. The user's
	 * answer reaches mainActivity's onActivityResult under RESULT_ENABLE.
	 */
	public void enable() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				mainActivity.getString(R.string.activity_sample_device_admin));

		mainActivity.startActivityForResult(intent, RESULT_ENABLE);
	}

	/**
	 * Stores the failed-attempt limit and reapplies all policies. The value takes effect only
	 * while the admin is active.
	 */
	public void setMaxFailedPw(int maxCount) {
		SharedPreferences prefs = getAdminPreferences(mainActivity);
		prefs.edit().putInt(PREF_MAX_FAILED_PW, maxCount).commit();
		updatePolicies();
	}

	/**
	 * Deactivates the admin. Afterwards the isAdminActive checks fail, so lock, wipe and policy
	 * updates do nothing until enable() succeeds again.
	 */
	public void disable() {
		mDPM.removeActiveAdmin(mAdminComponent);
	}
}
