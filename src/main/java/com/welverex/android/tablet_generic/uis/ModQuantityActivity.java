/*
 * Shows the mod_qty_view layout, registers itself as the application's current activity and hands
 * the screen to ModQuantityController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class ModQuantityActivity extends IGROAMActivity{
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set before the controller is built, because its constructor looks up
		// views by id.
		setContentView(R.layout.mod_qty_view);
		IGROAMApplication.getInstance().currActivity =  this;
		controller = new ModQuantityController(this);
	}
}
