/*
 * Creates the seat-entry screen: it inflates the seat_view layout, registers itself as the
 * application's current activity, and hands the views to a SeatViewController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class SeatViewActivity extends IGROAMActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.seat_view);
		
		IGROAMApplication.getInstance().currActivity = this;
        
        controller = new SeatViewController(this);
        
	}
}
