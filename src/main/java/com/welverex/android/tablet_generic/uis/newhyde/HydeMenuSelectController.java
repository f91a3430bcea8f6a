/*
 * Loads the HYDE menus on construction and, if a valid menu is active, makes it the active object
 * and opens ScreenViewController on the supplied view. The constructor stores mainView before
 * buildContent runs, because loadItemsInMenu passes it on. getInstance returns the controller
 * whose buildContent ran most recently.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.uis.Controller;
import com.welverex.android.tablet_generic.uis.ScreenViewController;

public class HydeMenuSelectController extends Controller{
	private static HydeMenuSelectController instance;
	public HYDEMenuController menuCtrl;
	private BaseAdapter adapter;
	
	public HydeMenuSelectController(View mainActivity) {
		// mainView is assigned before buildContent so loadItemsInMenu has a view to pass on.
		super(null);
		this.mainView = mainActivity;
		menuCtrl = HYDEMenuController.getInstance();
		buildContent();
	}

	@Override
	protected void buildContent() {
		menuCtrl.load();
		instance = this;
		// Items are opened only when menus exist and activeIdx is not -1; otherwise the controller
		// stays empty.
		if(menuCtrl.dataArr.size() > 0 && menuCtrl.activeIdx > -1) {
			HYDEMenuController.getInstance().setActiveObj((MenuObj) menuCtrl.dataArr.get(menuCtrl.activeIdx));
			loadItemsInMenu();
		} 
	}

	public void mediumSizeGrid() {
		// Height is one third of the screen height, so a 1200 px tall screen gives 400 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ((IGROAMTabletActivity_HYDE)IGROAMTabletActivity_HYDE.getInstance()).metrics.heightPixels/3);
	}

	public void maximumSizeGrid() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	public void refreshMenusGrid() {
		// Does nothing while no adapter is set.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public static HydeMenuSelectController getInstance() {
		return instance;
	}
	
	@Override
	public void back(){
		
	}

	public void loadItemsInMenu(){
		new ScreenViewController(mainView);
	}
	
	public void loadChoiceGroups(){
	}
}
