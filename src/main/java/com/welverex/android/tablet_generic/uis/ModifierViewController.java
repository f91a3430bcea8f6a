/*
 * Shows the modifiers of one ChoiceGroupObj in the gridModifier grid through an
 * ItemModifierViewAdapter. The constructor stores the choice group before it calls buildContent,
 * because the adapter is built from that group's modifiers. It also publishes the controller as
 * the static instance that getInstance returns. The click hooks either do nothing or only log, and
 * each key hook returns false, so key events keep their default handling.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.uis.adapter.ItemModifierViewAdapter;

public class ModifierViewController extends Controller implements AdapterView.OnItemClickListener, View.OnClickListener,
		KeyListener{
	
	public static ModifierViewController instance;
	GridView gridModifier;
	OrderController orderCtrl;
	public BaseAdapter adapter;
	ChoiceGroupObj activeChoiceobj;
	
	/**
	 * The constructor is protected, so code outside this package can build it only through a
	 * subclass.
	 */
	protected ModifierViewController(Activity mainActivity, ChoiceGroupObj activeChoiceobj) {
		super(null);

		this.mainActivity = mainActivity;
		
		instance = this;

		this.activeChoiceobj = activeChoiceobj;
		
		buildContent();
	}
	
	public static ModifierViewController getInstance() {
		return instance;
	}
	
	@Override
	protected void buildContent() {
		gridModifier = mainActivity.findViewById(R.id.gridModifier);
		// The adapter takes the activity's base context rather than the activity itself.
		adapter = new ItemModifierViewAdapter(mainActivity.getBaseContext(), activeChoiceobj.modifiers);
		gridModifier.setAdapter(adapter);
		// The adapter has just been set, so this call asks the grid to draw its items at once.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void back() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a modifier is only logged and changes no state.
		IGROAMApplication.log("ModifierViewController::onItemClick", "");		
		
		
	}

	@Override
	public void clearMetaKeyState(View v, Editable text, int states) {
		
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View v, Editable text, int keyCode, KeyEvent event) {
		// The key hooks return false, so every key falls through to default handling.
		return false;
	}

	@Override
	public boolean onKeyOther(View v, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View v, Editable text, int keyCode, KeyEvent event) {
		return false;
	}


}
