/*
 * Shows the menus from MenuController in the gridMenusItems grid and, when a menu is active, opens
 * its items. The constructor stores the root view and calls buildContent, which loads
 * MenuController, binds its dataArr to an Item_Adapter and publishes this object as the static
 * instance. When the active index is valid, that menu is also set on NewCheckController, and a
 * ScreenViewController is built on the same root view. The two size methods switch the grid
 * between a third of the screen height and full height.
 */
package com.welverex.android.tablet_generic.uis;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

public class MenuSelectController extends Controller {	

	/**
	 * Assigned only in buildContent, after the adapter is bound, so getInstance returns null until
	 * the first controller has been built.
	 */
	private static MenuSelectController instance;
	public MenuController menuCtrl;
	private GridView gridMenuSelect;
	private BaseAdapter adapter;
	
	public MenuSelectController(View mainActivity) {
		super(null);
		// mainView must be set before buildContent runs, because every view lookup there goes
		// through it.
		mainView = mainActivity;
		
		menuCtrl = MenuController.getInstance();
		
		buildContent();
	}
	
	@Override
	protected void buildContent() {
		gridMenuSelect = mainView.findViewById(R.id.gridMenusItems);
	
		// Loading runs before the adapter is created, so the adapter is built over the loaded
		// dataArr.
		menuCtrl.load();
		
		adapter = new Item_Adapter(mainView.getContext(), menuCtrl.dataArr);
		gridMenuSelect.setAdapter(adapter);
		
		instance = this;	
		
		// activeIdx -1 means no active menu; with an empty list or no index, no menu is activated
		// and no items are loaded.
		if( menuCtrl.dataArr.size() > 0 && menuCtrl.activeIdx > -1) {
			MenuController.getInstance().activeObj = 
					(MenuObj)menuCtrl.dataArr.get(menuCtrl.activeIdx);
			NewCheckController.getInstance().setActiveMenu((MenuObj)menuCtrl.dataArr.get(menuCtrl.activeIdx));
			loadItemsInMenu();
	    }	
			
	}

	public void mediumSizeGrid(){
		// Integer division by 3, so a screen 1200 pixels high gives the grid a height of 400.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, IGROAMTabletActivity.getInstance().metrics.heightPixels/3);
		gridMenuSelect.setLayoutParams(layoutParams);
	}
	public void maximumSizeGrid(){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		gridMenuSelect.setLayoutParams(layoutParams);
	}
	public void refreshMenusGrid(){
		// The activity shows both panels first, and then the adapter redraws the grid from its
		// data.
		IGROAMTabletActivity.getInstance().showBothMenusNItems();
		adapter.notifyDataSetChanged();
	}
	
	public static MenuSelectController getInstance() {
		return instance;
	}

	@Override
	public void back() {
		
	}
	
	public void loadItemsInMenu() {
		new ScreenViewController(mainView);
	}

	public void loadChoiceGroups() {
	}
}
