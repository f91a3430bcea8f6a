/*
 * Acts only on the broadcast's action, so SCREEN_ON or any other intent delivered here returns
 * without effect.
 */
package com.elrador.android.tablet.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welverex.android.tablet_generic.IGROAMApplication;

/**
 * Registered by the login screen for SCREEN_ON and SCREEN_OFF. When the screen goes off, the
 * device is locked at once through DeviceAdmin, so whoever turns it back on must pass the screen
 * lock; lock() does nothing while HipOrderDeviceAdmin is not an active admin. Screen on needs no
 * action.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant is written first, so a null action compares false instead of throwing.
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// DeviceAdmin is built on the app's current screen. No activity is passed to lock(),
			// so it skips its monkey dialog, which a receiver cannot show.
			new DeviceAdmin(IGROAMApplication.getInstance().getCurrActivity()).lock(null);
		}
	}
}
