/*
 * Shows the item quantity layout, registers itself as the application's current activity, and
 * hands the screen to an ItemQuantityController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class ItemQuantityActivity extends IGROAMActivity{

	@Override
    protected void onCreate(Bundle icicle) {
         super.onCreate(icicle);

         setContentView(R.layout.item_qty_view);
         
         IGROAMApplication app = IGROAMApplication.getInstance();
         app.currActivity = this;         
	
    	controller = new ItemQuantityController(this);
        
            
	}

}
