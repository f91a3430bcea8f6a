/*
 * Shows the tip_view layout, records itself as the application's current activity, and hands the
 * screen to a TipViewController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

/**
 * Android Activity class for tip view.
 * 
 * 
 */
public class TipActivity extends IGROAMActivity {
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.tip_view);
		IGROAMApplication.getInstance().currActivity = this;
		// Kept in the controller field inherited from IGROAMActivity.
		controller = new TipViewController(this);
	}
}
