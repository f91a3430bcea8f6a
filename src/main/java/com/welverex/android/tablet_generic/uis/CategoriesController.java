/*
 * Shows the active menu's choice groups as a grid of text tiles and handles key input for that
 * screen. The list comes from CategoriesItemController, so that controller must be built first, or
 * buildContent fails on a null mainCtrl. The constructor publishes itself as the static instance
 * and then builds the grid. Tapping a tile clears the items listed on ScreenViewController;
 * tapping a grid item only logs.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;

import java.util.ArrayList;

public class CategoriesController extends Controller implements View.OnClickListener,
		AdapterView.OnItemClickListener, KeyListener {
	/**
	 * Set by the constructor and returned by getInstance; it holds the most recently built
	 * controller.
	 */
	public static CategoriesController instance;

	BaseAdapter adapter;

	CategoriesItemController mainCtrl;
	
	SessionController sess;
	
	public ArrayList<IGROAMObj> choices;
	GridView gridCategories;
	
	public ChoiceGroupController choiceCtrl;

	public CategoriesController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		instance = this;

		mainCtrl = CategoriesItemController.getInstance();
		sess = SessionController.getInstance();
		choiceCtrl = ChoiceGroupController.getInstance();
		buildContent();
	}
	
	public static CategoriesController getInstance() {
		return instance;
	}

	@Override
	public void back() {
		
	}

	@Override
	protected void buildContent() {
		// Needs the activity's layout to contain gridItemCatagories, or the adapter cannot be
		// attached.
		gridCategories = mainActivity
				.findViewById(R.id.gridItemCatagories);
		IGROAMApplication.log("ScreenViewController::buildContent", "mainCtrl="+mainCtrl);
		// The adapter keeps the same list reference as CategoriesItemController.choices rather
		// than a copy.
		adapter = new CategoryAdapter(mainActivity,
				mainCtrl.choices);
		gridCategories.setAdapter(adapter);
		gridCategories.setOnItemClickListener(this);

	}
	@Override
	public void onClick(View field) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
		
			IGROAMApplication.log("CategoriesController:onItemClick", "-----------Selected category name----");
	}
	
	


	public class CategoryAdapter extends BaseAdapter {
		public Context context;
		ArrayList<IGROAMObj> choiceGroups;
		int positionItem = -1;

		public CategoryAdapter(Context context, ArrayList<IGROAMObj> choices) {
			this.context = context;
			this.choiceGroups = choices;
		}

		@Override
		public final int getCount() {
			return this.choiceGroups.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.choiceGroups.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Records the position most recently rendered.
			positionItem = position;
			TextView textCategories;

			// Every entry must be a ChoiceGroupObj, or this cast throws.
			final ChoiceGroupObj choiceGroupObj = (ChoiceGroupObj) this.choiceGroups
					.get(position);

			if (convertView == null) {
				 textCategories = new TextView(mainActivity);
				textCategories.setText(choiceGroupObj.name);
				// New tiles are 165 by 60 pixels; recycled views keep the size set when they were
				// created.
				textCategories.setLayoutParams(new GridView.LayoutParams(165,60));
				textCategories.setGravity(Gravity.CENTER);
				textCategories.setTextColor(Color.WHITE);
				textCategories.setTextSize(25f);
				
			}
			else
				textCategories=(TextView) convertView;

			
			// Set again on every call because a recycled view may still show another position's
			// name.
			textCategories.setText(choiceGroupObj.name);
		textCategories.setBackgroundResource(R.drawable.button_search);
			// A new listener is attached each time, bound to this position's group.
			textCategories.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadItemsInGroupChoice(choiceGroupObj);
					
				}
			});
			

			return textCategories;
		}

	
	}
	
	
	private void loadItemsInGroupChoice(ChoiceGroupObj choiceGroupObj){
		
		ScreenViewController.getInstance().itemsInOrder.clear();
		
	}

	@Override
	public int getInputType() {
		// TYPE_NULL, so no text input is requested.
		return InputType.TYPE_NULL;
	}

	/**
	 * Center is consumed without action; Home and Back close the screen and are consumed; other
	 * keys return false.
	 */
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean res = false;
        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	res = true;
        	break;
        	
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_BACK:
        	close();
        	res = true;
        	break;
        }
        
        return res;

	}

	/**
	 * Only key-up of the center key is consumed, matching onKeyDown.
	 */
	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean res = false;
        
        switch ( keyCode ) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	res = true;
        	break;
        }
        
        return res;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		
	}


}
