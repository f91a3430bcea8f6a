package com.welverex.android.tablet_generic.uis;

import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;

public class ItemListActivity extends ExpandableListActivity{
    
    public Controller controller;
    
    /**
     * When the session is valid, the user is logged out and view IDX_LOGIN is shown. Otherwise the
     * process exits.
     */
    final DialogInterface.OnClickListener  yeslistener =new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (SessionController.getInstance().loginUser.isSessionValid()){
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}//if
			else System.exit(0); 
		}
	};
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {    	
    	 // The window feature must be requested before any content is set, so this comes ahead of
    	 // setContentView.
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.item_list_view);
        
        IGROAMApplication.getInstance().currActivity = this;
        
    }
    

}
