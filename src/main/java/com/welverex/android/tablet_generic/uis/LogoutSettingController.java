/*
 * Builds a quick-action menu with three entries: settings, clean and logout. It routes each pick
 * by position. Settings opens behind a password prompt. Clean deletes the entries of the
 * application's storage folder and reports how many went. Logout asks for confirmation, then ends
 * the session if it is still valid and returns to the login view.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;

import java.io.File;

public class LogoutSettingController {
	private Activity mainActivity;
	public QuickAction mQuickAction;
	
	public LogoutSettingController(Activity mainActivity){
		this.mainActivity=mainActivity;
		initQuickAction();
	}
	
	private void initQuickAction(){
		 //setup the action items
        ActionItem settingAction  = new ActionItem();
        settingAction.setTitle(mainActivity.getString(R.string.settings));
        settingAction.setIcon(mainActivity.getResources().getDrawable(R.drawable.setting));
        
        ActionItem cleanAction  = new ActionItem();
        cleanAction.setTitle(mainActivity.getString(R.string.clean));
        cleanAction.setIcon(mainActivity.getResources().getDrawable(R.drawable.clean_signed));
        
        ActionItem logoffAction    = new ActionItem();
        logoffAction.setTitle(mainActivity.getString(R.string.logout));
        logoffAction.setIcon(mainActivity.getResources().getDrawable(R.drawable.logoff));
        
               
        //create QuickAction
        mQuickAction 	= new QuickAction(mainActivity);
        
        // The order of adding sets positions 0, 1 and 2, which onItemClick maps back to the
        // actions; any other position does nothing.
        mQuickAction.addActionItem(settingAction);
        mQuickAction.addActionItem(cleanAction);
        mQuickAction.addActionItem(logoffAction);
        
        //set listnener for action item clicked
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(int pos) {
				if (pos==0)
					askPassword();
				else if (pos == 1){
					clean_igroam_folder();
				}else if (pos == 2){
					logout();
				}
			}
		});
	}
	
	/**
	 * Runs once the password prompt is accepted and opens view IDX_SETTINGS.
	 */
	final View.OnClickListener pass_yeslistener = new View.OnClickListener( )
	{
		@Override
		public void onClick( View arg0 )
		{
			IGROAMApplication.getInstance().displayView(Constant.IDX_SETTINGS);
		}
	};
	
	public void askPassword(){
		ViewUtils.showCollectData(mainActivity, pass_yeslistener);
	}
	
	
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener( )
    {
		@Override
		public void onClick( DialogInterface arg0, int arg1 )
		{
			// Both branches show view IDX_LOGIN. The logout call is made only when the session is still
			// valid.
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}else {
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}
		}
    };
    
	public void logout(){
		// The session is only ended after the user confirms, in yeslistener above.
		ViewUtils.showYesNoDialog(mainActivity, R.string.ask_logout, yeslistener);
	}
	
	/**
	 * When the folder is null, nothing is shown at all. A null listing or an empty folder both
	 * give the "empty" message. Only direct entries are deleted, without recursion, so a
	 * subdirectory that still has content fails and is not counted.
	 */
	private void clean_igroam_folder() {
		File f = IGROAMApplication.getFolderInSDCARD();
		
		if (f != null) {
			File[] files = f.listFiles();
			
			if (files != null && files.length > 0) {
				int deleted = 0;
				String deletedfiles ="";
				
				for(int i=0; i<files.length; i++) {
					File ff = files[i];
					boolean rs = ff.delete();
					
					if (rs)
						deleted++;
				}
				
				// With 3 entries of which 2 are deleted, the count is 2 and the message reads
				// "Deleted 2 file(s)"; a count of 0 reports the failure.
				if (deleted == 0) {
					deletedfiles = "Cannot delete file in the folder sdcard/igroam.";
				}else if (deleted == 1) {
					deletedfiles = "Deleted " + deleted + " file in the folder sdcard/igroam.";
				}else {
					deletedfiles = "Deleted " + deleted + " file(s) in the folder sdcard/igroam.";
				}

				ViewUtils.showOkDialog(mainActivity, deletedfiles);
			}else {
				ViewUtils.showOkDialog(mainActivity, "The folder sdcard/igroam is empty!");
			}
		}
	}
}
