/*
 * Shows the open-checks layout as an expandable list screen with no title bar, and records itself
 * as the application's current activity when created. It also holds a logout confirmation listener
 * for a dialog to use.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;

public class CheckDetailsActivity extends ExpandableListActivity {
	public Controller controller;
   @Override
    protected void onCreate(Bundle icicle) {
	    // The title-bar feature must be requested before setContentView adds content, because
	    // Android rejects window feature requests after that.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
    	setContentView(R.layout.a_open_checks) ;
        IGROAMApplication.getInstance().currActivity = this;
      }
   
   final DialogInterface.OnClickListener yeslistenerLogout = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// A valid session is logged out and view IDX_LOGIN is shown; otherwise the whole process
			// exits.
			if(SessionController.getInstance().loginUser.isSessionValid()){
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}else{
				System.exit(0);	
			}
		}
	};
   
}
