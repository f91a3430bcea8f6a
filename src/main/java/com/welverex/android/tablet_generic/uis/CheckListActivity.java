/*
 * Shows the check list layout, records itself as the application's current activity, and hands
 * control of that screen to a new CheckListController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class CheckListActivity extends IGROAMActivity {
 
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.check_list_view) ;
        IGROAMApplication.getInstance().currActivity = this;
        controller = new CheckListController(this);
    }
  
}
