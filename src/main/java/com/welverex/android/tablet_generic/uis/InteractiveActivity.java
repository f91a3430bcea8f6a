/*
 * Shows the interactive_account layout and sets backID from the previously current activity: 26
 * after RecieptActivity, 16 after IGROAMTabletActivity, otherwise -1. It then makes itself current
 * and creates an InteractiveController bound to this activity.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class InteractiveActivity extends IGROAMActivity{
    public int backID = -1;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.interactive_account);
        // The previous current activity must be read before it is replaced with this one below.
        if (IGROAMApplication.getInstance().currActivity instanceof RecieptActivity) {
            backID = 26;
        } else if (IGROAMApplication.getInstance().currActivity instanceof IGROAMTabletActivity) {
            backID = 16;
        }
        IGROAMApplication.getInstance().currActivity = this;
        
        controller=new InteractiveController(this);
    }

   
  }
