/*
 * Lets the user type a quantity for MenuItemController's active order item or, when there is none,
 * its active modifier item. On Next the value is written back and the check-items view is shown;
 * Back shows that view without writing. The order-item object is preferred in both the constructor
 * and next(), so the field that is shown is the field that gets written.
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
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;

public class ItemQuantityController extends Controller implements View.OnClickListener, KeyListener{

	EditText qtyNumber;
	
	Button nextButton, backButton;	
	SessionController sess;
	String  theXML;
	int typeloading = Constant.LOAD_IGR_AUTH;
	public static ItemQuantityController instance;
	
	public ItemQuantityController(Activity mainActivity)
	{
		super(null);
		this.mainActivity = mainActivity;
		instance = this;				
		sess = SessionController.getInstance();        
		buildContent();		
		
		MenuItemController menuCtrl = MenuItemController.getInstance();		
		// The layout's own back-button text is kept only when seat prompting is "True" (ignoring
		// case) and an order item is active.
		if( !sess.config.prompt_seats.equalsIgnoreCase("True") || menuCtrl.activeOrderItemObj==null)
		{			 
			backButton.setText("Back");
		}
		
		if( menuCtrl.activeOrderItemObj!=null)
			qtyNumber.setText(""+menuCtrl.activeOrderItemObj.item_quantity);
		else
			qtyNumber.setText(""+menuCtrl.activeModItemObj.modifier_quantity);
		
		getFocus(qtyNumber);
   
	}

	/**
	 * Asks the input method service to show the keypad for the view's window, then moves focus to
	 * the view.
	 */
	private void getFocus(View view) {
		Log.i(getClass().getSimpleName(), "****** SHOW KEYPAD: "+view.getClass());
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	    view.requestFocus();
	 
	}	

	public static ItemQuantityController getInstance()
	{
		return instance;
	}
	
	
	@Override
	protected void buildContent() {

		qtyNumber = mainActivity.findViewById(R.id.txt_item_qty);        
		nextButton = mainActivity.findViewById(R.id.btn_next);
        backButton = mainActivity.findViewById(R.id.btn_back);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
		
	}
	
	/**
	 * An empty field leaves value at 0, and any value of 0 or less becomes 1. Examples: "5" stores
	 * 5, "" stores 1, "-2" stores 1. Integer.parseInt throws NumberFormatException on text that is
	 * not an integer or is out of int range.
	 */
	private void next()
	{
		int value = 0;
		MenuItemController oController = MenuItemController.getInstance();		
		if( oController.activeOrderItemObj!=null)
		{
			if( qtyNumber.getText() != null && qtyNumber.getText().length() > 0)
			{
				value = Integer.parseInt(qtyNumber.getText().toString());
			    oController.activeOrderItemObj.item_quantity = value;	 
			}
			
			if( value <=0)
			    oController.activeOrderItemObj.item_quantity = 1;
						
		}
		else
		{
			if( qtyNumber.getText() != null && qtyNumber.getText().length() > 0)
			{
			    value = Integer.parseInt(qtyNumber.getText().toString());
			    oController.activeModItemObj.modifier_quantity= value;
			}
		    
		    if( value <=0)
		    	oController.activeModItemObj.modifier_quantity = 1;				
		}
		
		// Flags the active order as changed so the check view knows its contents differ.
		OrderController.getInstance().activeObj.setChange( true );
		IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
	}
	
	@Override
	public void back()
	{
		IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
	}
	

	@Override
	public void onClick(View field) {

		if( field==nextButton)
			next();
		if(field==backButton)
		{			
			back();
		}
		
	}

	@Override
	public int getInputType() {
		//disable showing soft keypad
		return InputType.TYPE_NULL;
	}
	
	/**
	 * Finishes the activity whatever button is pressed.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			mainActivity.finish();
		}
	};

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		// The center key only moves focus to Next here; the matching key-up runs next().
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			nextButton.requestFocus();
			return true;
		}
		
		// BACK and HOME are consumed and call close() instead of the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			close();
			return true;
		}
		
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			
			next();	
			return true;
		}
	
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
	
	
}
