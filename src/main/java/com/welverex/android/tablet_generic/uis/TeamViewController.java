package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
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
import com.welverex.android.tablet_generic.http.ViewUtils;

/**
 * Class for Team Hall Team View.
 * 
 * 
 */
public class TeamViewController extends Controller implements View.OnClickListener,
		KeyListener {
	Button nextButton;
	Button backButton;
	SessionController sess;
	EditText teamNumber;
	double oldValue;
	OrderController orderCtrl;
	public static TeamViewController instance;
	String theXML;
	int typeloading;
	boolean weChange = false;

	/**
	 * Constructor that takes the main activity.
	 * 
	 */
	public TeamViewController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		instance = this;
		sess = SessionController.getInstance();
		buildContent();
	}

	/**
	 * Method for our class to initialize controls and sub-controllers as well
	 * as etc.
	 * 
	 * Called from the Constructor.
	 */
	@Override
	protected void buildContent() {
		// In the team layout the entry field carries the id txt_table.
		teamNumber = mainActivity.findViewById(R.id.txt_table);
		// Prefills the last saved team id, which next() here and TableViewController.setValues
		// both write.
		if (sess.config.TEAM_ID_STR != null
				&& sess.config.TEAM_ID_STR.length() > 0) {
			teamNumber.setText(sess.config.TEAM_ID_STR);
		}

		// Asks for the soft keypad as soon as the field is bound.
		getFocus(teamNumber);
		nextButton = mainActivity.findViewById(R.id.btn_next);
		backButton = mainActivity.findViewById(R.id.btn_back);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Method for showing the soft keypad for a particular view.
	 * 
	 * @param view
	 */
	private void getFocus(View view) {
		Log.i(getClass().getSimpleName(),
				"****** SHOW KEYPAD: " + view.getClass());
		InputMethodManager imm = (InputMethodManager) (mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	}

	/**
	 * Method for getting the instance of the class.
	 * 
	 * @return
	 */
	public static TeamViewController getInstance() {
		return instance;
	}

	/**
	 * Method request to go to the next view in the check creation view series.
	 * 
	 * Assigns the entered TEAM ID to the "active object" of OrderController,
	 * stores it in the configuration and moves to the next view. Shows a
	 * message if no TEAM ID was entered.
	 */
	private void next() {
		// An empty field shows team_id_msg and stays on this view without storing anything.
		if (teamNumber.getText() != null
				&& teamNumber.getText().toString().length() > 0) {
			orderCtrl = OrderController.getInstance();
			orderCtrl.activeObj.team_id = teamNumber.getText().toString();
			// Persisted so the field is prefilled on the next visit.
			sess.config.TEAM_ID_STR = teamNumber.getText().toString();
			sess.saveConfig();

			IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_LIST_SCREEN);
		} else {
			ViewUtils.showOkDialog(mainActivity,
					mainActivity.getString(R.string.team_id_msg));
		}
	}

	/**
	 * Method call to move "back to the series of View in the Check
	 * creation/lookup process"
	 * 
	 * If the PEOPLE configuration is on, the back movement goes to the people
	 * view; otherwise to another view of the series.
	 */
	@Override
	public void back() {
		// PEOPLE is compared with "True" ignoring case; any other value goes to view IDX_CHECK_TYPES.
		if (sess.config.PEOPLE.equalsIgnoreCase("True"))
			IGROAMApplication.getInstance().displayView(Constant.IDX_PEOPLE_SCREEN);
		else
			IGROAMApplication.getInstance()
					.displayView(Constant.IDX_CHECK_TYPES);
	}

	@Override
	public void onClick(View field) {
		if (field == nextButton) {

			next();
		}
		if (field == backButton) {
			back();
		}
	}

	/**
	 * Callback for a key down in one of the controlls of corresponding
	 * mainView of this controller.
	 */
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {
		boolean handled = true;
		// Center only moves focus on key down; next() runs on key up.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			nextButton.requestFocus();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			close();
		} else {
			handled = false;
		}
		// Returning true consumes the key; false lets other handlers see it.
		return handled;
	}

	/**
	 * Callback for a key up in one of the controlls of corresponding
	 * mainView of this controller.
	 */
	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			next();
		} else {
			handled = false;
		}
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#clearMetaKeyState(android.view.View, android.text.Editable, int)
	 */
	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#getInputType()
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#onKeyOther(android.view.View, android.text.Editable, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
}
