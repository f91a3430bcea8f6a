/*
 * Shows the screen_view layout and registers itself as the application's current activity, with no
 * controller or other behavior.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class ScreenViewActivity extends IGROAMActivity {

	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.screen_view);
		IGROAMApplication.getInstance().currActivity = this;
	}

}
