/*
 * Shows the menu list layout, records itself as the current activity and hands the view to a
 * MenuListController, which looks up its views in that layout.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class MenuListActivity extends IGROAMActivity {
	@Override
	protected void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	    setContentView(R.layout.menus_list_view);
	    IGROAMApplication.getInstance().currActivity = this;
	    this.controller = new MenuListController(this);
	}
}
