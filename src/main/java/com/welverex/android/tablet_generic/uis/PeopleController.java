/*
 * Collects the number of people for the active order. The constructor binds the views, pre-fills
 * any positive existing count and focuses the input. next stores the count and moves to the team
 * ID or table list screen, depending on configuration, and back returns to check types. As a
 * KeyListener, D-pad center focuses and then triggers OK, while Back or Home closes the screen.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;

public class PeopleController extends Controller implements View.OnClickListener, KeyListener {

	/**
	 * Assigned before buildContent runs, so getInstance already returns this controller while the
	 * views are being bound.
	 */
	public static PeopleController instance;
	OrderController oController;
	SessionController sess;
	Button nextButton;
	Button backButton;
	EditText peopleNumber;
	int typeloading = Constant.LOAD_IGR_AUTH;
	String theXML;

	public static PeopleController getInstance() {
		return instance;
	}

	public PeopleController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		instance = this;

		sess = SessionController.getInstance();

		oController = OrderController.getInstance();

		// Must run before the pre-fill below, because it is what assigns peopleNumber.
		buildContent();

		// A count of zero or less leaves the field empty.
		if (oController.activeObj.people_number > 0) {
			peopleNumber.setText("" +oController.activeObj.people_number );
		}
		getFocus(peopleNumber);

	}

	/**
	 * Asks the input method to show, using the given view's window token, then always focuses
	 * peopleNumber whatever view was passed.
	 */
	private void getFocus(View view) {
		Log.i(getClass().getSimpleName(), "****** SHOW KEYPAD: " + view.getClass());
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
		peopleNumber.requestFocus();

	}

	@Override
	protected void buildContent() {
		peopleNumber = mainActivity.findViewById(R.id.txt_people);
		nextButton = mainActivity.findViewById(R.id.btn_OK);
		backButton = mainActivity.findViewById(R.id.btn_cancel);

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	public void next() {
		// An empty field keeps the earlier count. Integer.parseInt throws on text that is not a
		// number or that overflows int, such as "99999999999".
		if (peopleNumber.getText() != null && peopleNumber.getText().toString().length() > 0) {
			oController.activeObj.people_number = Integer.parseInt(peopleNumber.getText().toString());
		}

		// The config value is compared as text, so "TRUE" or "true" opens team ID; any other value
		// clears table_name and opens the table list.
		if (sess.config.TEAM_ID.equalsIgnoreCase("True")) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_TEAM_ID);
		} else {
			TableController.getInstance().table_name = "";
			IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_LIST_SCREEN);
		}
	}

	@Override
	public void back() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
	}

	@Override
	public void onClick(View field) {
		if (field == nextButton) {
			IGROAMApplication.log("XXXXXXXXXXXXXXXXXXXX", "-----------------XXXXXXXXXXXX--------------------");
			next();
		}
		if (field == backButton) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			nextButton.requestFocus();
			b = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			close();
			b = true;
		}
		return b;
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			mainActivity.finish();
		}
	};

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		// Releasing D-pad center calls next, so one full press focuses OK and then advances.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			b = true;
			next();
		}
		return b;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	@Override
	public int getInputType() {
		// Reports no editable input type for this listener.
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

}
