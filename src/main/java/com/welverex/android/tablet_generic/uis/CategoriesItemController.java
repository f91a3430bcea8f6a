/*
 * Loads the choice groups of the active menu and keeps references to the shared menu, order,
 * modifier and item controllers. The constructor publishes itself as the static instance before
 * loading, and CategoriesController reads choices from that instance. Loading resets the active
 * order item on MenuItemController.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.widget.GridView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;

import java.util.ArrayList;

public class CategoriesItemController extends Controller {

	// choice groups of the active menu, used to display the screen
	public ArrayList<IGROAMObj> choices;
	public ChoiceGroupController choiceCtrl;
	
	public MenuObj activeMenu;
	public ChoiceGroupObj activeChoiceGroup;
	public ItemObj activeItem;
	
	
	public MenuController scrCtrl;
	public OrderController orderCtrl;
	public ModifierController modCtrl;
	public MenuItemController menuCtrl;
	
	GridView gridItems;
	GridView gridCategories;

	static CategoriesItemController instance;

	public CategoriesItemController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;

		instance = this;
		
		loadCategoriesAndItems();
	}

	/**
	 * The active menu is the entry at activeIdx in MenuController's data list and must be a
	 * MenuObj, or the cast throws.
	 */
	private void loadCategoriesAndItems() {
		scrCtrl = MenuController.getInstance();
		activeMenu = (MenuObj) scrCtrl.dataArr.get(scrCtrl.activeIdx);
		IGROAMApplication.log("NewCheckController::construction", "activeMenu = (MenuObj) scrCtrl.dataArr.get(scrCtrl.activeIdx)");
		IGROAMApplication.log("NewCheckController::construction", "activeMenu="+activeMenu);

		orderCtrl = OrderController.getInstance();
		choiceCtrl = ChoiceGroupController.getInstance();
		menuCtrl = MenuItemController.getInstance();
		// The active order item is cleared each time this controller is built, with the class name
		// passed in.
		menuCtrl.setActiveOrderItemObjToNull(this.getClass().getSimpleName());
		modCtrl = ModifierController.getInstance();

		// load categories
		choices = choiceCtrl.getChoices(activeMenu);
	}

	public static CategoriesItemController getInstance() {
		return instance;
	}

	@Override
	protected void buildContent() {
	}



	@Override
	public void back() {
	}
}
