/*
 * Edits the seat number of the order line that MenuItemController holds as active. The constructor
 * looks up the field and buttons, fills the field with the line's current seat number and focuses
 * it. Next stores the typed number and Back discards it. Both then open the view named by the
 * application's BACKTO value: the item list, the new-check view, or otherwise the check-items
 * view. The centre D-pad key moves focus to Next on press and saves on release.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.SessionController;

public class SeatViewController extends Controller implements View.OnClickListener, KeyListener {

	String theXML;
	EditText seatNumber;
	Button nextButton, backButton;
	SessionController sess;
	MenuItemController oController;
	int typeloading = Constant.LOAD_IGR_AUTH;

	public static SeatViewController instance;
	/**
	 * If user click on OK dialog ==> close
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			mainActivity.finish();
		}
	};
	
	/**
	 * Expects MenuItemController.activeOrderItemObj to be set already, since its seat_number is
	 * read right after the views are found.
	 */
	public SeatViewController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;	
		
		instance = this;
		
		sess = SessionController.getInstance();
		oController = MenuItemController.getInstance();
		
		// Must come before setText, because seatNumber is only assigned inside buildContent.
		buildContent();
		
		seatNumber.setText(oController.activeOrderItemObj.seat_number);
		seatNumber.requestFocus();
	}
	
	public static SeatViewController getInstance(){
		return instance;
	}
	
	@Override
	protected void buildContent() {
		
		this.seatNumber = mainActivity.findViewById(R.id.txt_seat);
		this.nextButton = mainActivity.findViewById(R.id.btn_next);
		this.backButton = mainActivity.findViewById(R.id.btn_back);
		
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
	}

	
	private void next() {
		
		MenuItemController oController = MenuItemController.getInstance();
		int value=0;
		// Non-empty text is parsed as an integer and stored unchanged as the seat number. Empty
		// text, zero or a negative value leaves the seat as "0". For example, "3" stores "3",
		// while "" or "0" stores "0".
		if(seatNumber.getText() != null && seatNumber.getText().toString().length()>0){
			value = (Integer.parseInt(seatNumber.getText().toString()));
			oController.activeOrderItemObj.seat_number = seatNumber.getText().toString();
		}
		if(value <= 0)
			oController.activeOrderItemObj.seat_number = "0";
		
		// return to the view selected by BACKTO
		if(IGROAMApplication.getInstance().BACKTO == Constant.BACK_TO_ITEMLIST){
			IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
		}
		else if(IGROAMApplication.getInstance().BACKTO == Constant.BACK_TO_NC)
			IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
		else
			IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
	}

	@Override
	public void back() {
		
		if(IGROAMApplication.getInstance().BACKTO == Constant.BACK_TO_ITEMLIST){
			IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
		}
		else if(IGROAMApplication.getInstance().BACKTO == Constant.BACK_TO_NC)
			IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
		else
			IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
	}
	
	@Override
	public void onClick(View field) {
		
		if(field == nextButton){
			next();
		}
		if(field == backButton){
			back();
		}
			
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {

		boolean result = false;

		// Handle other keys
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			nextButton.requestFocus();
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			close();
			result = true;
			break;
		default:
			return false;
		}

		return result;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode,
			KeyEvent event) {

		// Releasing the centre D-pad saves and navigates through next, and is the only key-up
		// consumed.
		boolean result = false;

		// Handle other keys
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			next();
			result = true;
			break;
		}

		return result;
	}

}
