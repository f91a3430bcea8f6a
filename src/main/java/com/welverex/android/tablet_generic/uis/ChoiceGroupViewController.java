/*
 * Shows the choice groups of an order item in a grid and opens the modifiers of one group at a
 * time. Each constructor fills choices and calls buildContent(). An empty list hides the grid and
 * loads no group. Otherwise the first group becomes active, and loadModifiers() installs a new
 * ItemListController for it as the tablet activity's controller. Pending modifiers on the order
 * are cleared whenever the grid is rebuilt or a group is loaded.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.uis.adapter.ItemChoiceGroupViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceGroupViewController extends Controller implements View.OnClickListener, KeyListener {

	ItemListController iTemController;
	public BaseAdapter adapter;
	/**
	 * Names of the choice groups shown in the grid; each is looked up through
	 * cgdataController.getItem().
	 */
	List<String> choices;
	ChoiceGroupController cgdataController;
	GridView gridChoiceGroupOfItem;

	public static ChoiceGroupViewController instance;

	public static ChoiceGroupViewController getInstance() {
		return instance;
	}

	public ChoiceGroupViewController(Activity act) {
		super(null);
		mainActivity = act;
		instance = this;
		try {
			// choices is always null in a fresh instance, so this makes an empty list and
			// buildContent() falls into clear().
			if (choices == null) {
				choices = new ArrayList<String>();
			} else {
				choices.clear();
			}
		} catch (Exception ex) { 
		}
		cgdataController = ChoiceGroupController.getInstance();
		buildContent();
	}
	
	public ChoiceGroupViewController(Activity act, List<String> choices) {
		super(null);
		mainActivity = act;
		instance = this;
		// The caller's list is kept, not copied, so a later clear() empties the caller's list too.
		this.choices = choices;
		cgdataController = ChoiceGroupController.getInstance();
		buildContent();
	}
	
	public ChoiceGroupViewController(Activity act, ArrayList<String> choices) {
		super(null);
		mainActivity = act;
		instance = this;
		this.choices = choices;
		cgdataController = ChoiceGroupController.getInstance();
		buildContent();
	}

	public ChoiceGroupViewController(Activity act, ItemObj item) {
		super(null);
		mainActivity = act;
		instance = this;
		// If item or its choice_groups is null, the exception is swallowed and choices stays
		// empty, so buildContent() hides the grid.
		try {
			if (choices == null) {
				choices = new ArrayList<String>();
			} else {
				choices.clear();
			}
			choices.addAll(item.choice_groups);
			// Global modifier groups are added to the item's own groups before the grid is built.
			ChoiceGroupController.getInstance().addGlobalMods(choices);
		} catch (Exception ex) {
		}
		cgdataController = ChoiceGroupController.getInstance();
		buildContent();
	}

	/**
	 * A null choice still builds an ItemListController and makes it the active controller.
	 */
	public void loadModifiers(ChoiceGroupObj choice) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		OrderController.getInstance().clearPendingMods();
		cgdataController.activeObj = choice;
		iTemController = new ItemListController(mainActivity, choice);
		IGROAMTabletActivity.getInstance().controller = iTemController;
	}

	public void clearModifiers() {
		new ItemListController(mainActivity, null);
	}

	/**
	 * Swaps in an adapter over a fresh empty list instead of reusing the old one, then hides the
	 * grid and loads no group.
	 */
	public void clear() {
		if (choices != null) {
			choices.clear();
		}
		this.adapter = new ItemChoiceGroupViewAdapter(
				mainActivity.getBaseContext(),
				new ArrayList<String>());
		gridChoiceGroupOfItem.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		gridChoiceGroupOfItem.setVisibility(View.GONE);
		loadModifiers(null);
	}
	
	public void hide() {
		gridChoiceGroupOfItem.setVisibility(View.GONE);
		if (iTemController != null) {
			iTemController.hide();
		}
	}

	@Override
	protected void buildContent() {

		gridChoiceGroupOfItem = mainActivity
				.findViewById(R.id.gridChoiceGroupOfItem);
		// Pending modifiers are cleared before either branch, so no selection from a previous item
		// carries over.
		OrderController.getInstance().clearPendingMods();
		if (choices == null || choices.size() == 0) {		
			clear();	
		} else {
			IGROAMApplication.log(getClass().getSimpleName(), "CHOICES: " + choices.size());
			this.adapter = new ItemChoiceGroupViewAdapter(
					mainActivity.getBaseContext(),
					choices);
			gridChoiceGroupOfItem.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			gridChoiceGroupOfItem.setVisibility(View.VISIBLE);
			// The first group is made active, so the modifiers of choices.get(0) open at once.
			cgdataController.activeObj = cgdataController.getItem(
					choices.get(0));
			loadModifiers(cgdataController.getItem(choices.get(0)));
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
		// Back and Home close the controller, and DPAD_CENTER is consumed with no action; every
		// other key returns false so the framework handles it.
		boolean flag = true;
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:  
		case KeyEvent.KEYCODE_HOME: 
			close();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
	        break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		// On key up only DPAD_CENTER is consumed, matching its handling in onKeyDown.
		boolean flag = false;
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_CENTER:
			flag = true;
	        break;
		}
		return flag;
	}

	@Override
	public void back() {
	}

	@Override
	public void onClick(View view) {
		
	}
	
	

}
