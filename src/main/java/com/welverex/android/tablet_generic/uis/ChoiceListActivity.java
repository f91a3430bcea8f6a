/*
 * Hosts the global choice list screen as an expandable list. onCreate sets the title-less layout,
 * registers the activity as the application's current one and builds a ChoiceListController on it.
 * active_groupIdx tracks which group is expanded.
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

public class ChoiceListActivity extends ExpandableListActivity {

	public Controller controller;
	/**
	 * Position of the expanded group, or -1 after a collapse; before any expand it holds the int
	 * default, 0.
	 */
	public int active_groupIdx;
	
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		// With a valid session, logs out and opens view IDX_LOGIN. Otherwise the whole process exits.
		public void onClick(DialogInterface dialog, int button) {
			
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			} else {
				System.exit(0);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// to hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.global_choice);

		IGROAMApplication.getInstance().currActivity = this;

		// Built after setContentView() because the controller looks up android.R.id.list in this
		// layout.
		this.controller = new ChoiceListController(this);		
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
		this.active_groupIdx = groupPosition;
	}
	
	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
		this.active_groupIdx = -1;
	}

}
