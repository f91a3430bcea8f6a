/*
 * Shows the team_view layout, records itself as the application's current activity, and hands the
 * screen to a TeamViewController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

/**
 * Android activity class for team view.
 * 
 * 
 */
public class TeamActivity extends IGROAMActivity {
	/**
	 * Initialization method for the class.
	 * 
	 */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.team_view);
		IGROAMApplication.getInstance().currActivity = this;
		// Comes after setContentView, because the controller's constructor looks up the team field
		// and buttons in this activity.
		controller = new TeamViewController(this);
	}
}
