/*
 * Shows the people-count screen: it inflates the layout, registers itself as the application's
 * current activity, and hands the screen to a PeopleController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class PeopleActivity extends IGROAMActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.people_view);
		final IGROAMApplication app = IGROAMApplication.getInstance();
		app.currActivity = this;
		controller = new PeopleController(this);
	}

}
