/*
 * Shows the room-account layout, registers itself as the current activity and hands control to an
 * InputRoomController. Its yes listener logs a valid session out and returns to the login screen.
 * If the session is not valid, it ends the process instead.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.DialogInterface;
import android.os.Bundle;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.SessionController;

public class RoomAccountsActivity extends IGROAMActivity {

	
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.room_account_view);
		IGROAMApplication.getInstance().currActivity = this;
		controller = new InputRoomController(this);
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			} else {
				System.exit(0);
			}
		}
	};
	
	
}
