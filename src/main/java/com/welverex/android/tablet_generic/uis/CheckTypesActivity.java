/*
 * Shows the new-check layout, records itself as the application's current activity and makes a
 * CheckTypesViewController its controller; once the window is attached, that controller hides the
 * keypad.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class CheckTypesActivity extends IGROAMActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.new_check);

		IGROAMApplication.getInstance().currActivity = this;
		controller = new CheckTypesViewController(this);
		
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		((CheckTypesViewController) controller).hideKeyPad();
	}
}
