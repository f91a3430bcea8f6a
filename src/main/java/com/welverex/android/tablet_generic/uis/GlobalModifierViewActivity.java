/*
 * Shows the global_modifiers layout and records itself as the application's current activity,
 * which other screens read when they open.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class GlobalModifierViewActivity extends IGROAMActivity{
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.global_modifiers);
        IGROAMApplication.getInstance().currActivity=this;
    }
}
