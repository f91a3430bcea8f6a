/*
 * Shows the people-table layout, records itself as the application's current activity, and hands
 * the screen to a TableViewController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class TableActivity extends IGROAMActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		
		super.onCreate(icicle);
		
		setContentView(R.layout.a_people_table);
		IGROAMApplication.getInstance().currActivity = this;
		controller = new TableViewController(this);
	}
        
}
