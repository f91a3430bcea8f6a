/*
 * Shows the active menu's items in a grid and turns a chosen item into an order line. The
 * constructor resolves the active menu from MenuController, then builds an Item_Adapter over that
 * menu's items. doClick is where an item is added: it records the chosen position, resolves the
 * item and, while a check is open, can stop the add when the active choice group still needs
 * modifiers. A long press opens special-instruction options for the newest order line of that
 * item. Key handling closes the view on Back or Home and swallows the centre D-pad key.
 */
package com.welverex.android.tablet_generic.uis;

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
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

import java.util.ArrayList;

public class ScreenViewController extends Controller implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, KeyListener {

	/**
	 * Holds the most recently constructed controller; the constructor overwrites it, and
	 * getInstance returns it.
	 */
	public static ScreenViewController instance;
	public MenuObj activeMenu;
	/**
	 * Starts at -1 and is set to the grid position of the last item that doClick handled.
	 */
	public int activeScreenIndx = -1;
	public ArrayList<IGROAMObj> itemsInOrder;
	
	NewCheckController newCheckCtrl;
	MenuController menuCtrl;
	ChoiceGroupController cgdataController;
	MenuItemController mCtrl;
	SessionController sess;
	OrderController orderCtrl;
	public BaseAdapter adapter;
	GridView gridItems;

	public ScreenViewController(View mainActivity) {
		super(null);
		this.mainView = mainActivity;
		this.mainActivity = IGROAMTabletActivity.getInstance();
		instance = this;
		this.newCheckCtrl = NewCheckController.getInstance();
		this.menuCtrl = MenuController.getInstance();
		this.cgdataController = ChoiceGroupController.getInstance();
		this.mCtrl = MenuItemController.getInstance();
		this.sess = SessionController.getInstance();
		this.orderCtrl = OrderController.getInstance();
		// MenuController's active object wins; without one, the menu at its active index in
		// dataArr is used. That list must hold a MenuObj at that index, or the cast or get fails.
		if (menuCtrl.activeObj == null)
			activeMenu = (MenuObj) menuCtrl.dataArr.get(menuCtrl.activeIdx);
		else
			activeMenu = menuCtrl.activeObj;

		// Runs last because buildContent reads activeMenu, which the lines above must set first.
		buildContent();
	}

	/**
	 * Redraws the grid from the adapter's current list; before buildContent has created the
	 * adapter it does nothing.
	 */
	public void refreshItems() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void buildContent() {

		gridItems = this.mainView.findViewById(R.id.gridItems);

		// The adapter gets this list itself, so items added to activeMenu.menu_items elsewhere
		// appear after refreshItems.
		ArrayList<IGROAMObj> items = activeMenu.menu_items;

		adapter = new Item_Adapter(this.mainView.getContext(), items);
		gridItems.setAdapter(adapter);

	}

	public static ScreenViewController getInstance() {
		return instance;
	}

	@Override
	public void back() {

	}

	public void addItem(ItemObj item) {
		IGROAMApplication.log("ItemsController", "Add Item to order");
		orderCtrl.activeObj.addItem(item);
	}

	@Override
	public void onClick(View field) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	/**
	 * Returns false only when the modifier prompt declines the add. It returns true otherwise,
	 * including when no check is active and nothing is added.
	 */
	public boolean doClick(int pos, long id) {
		boolean result = false;
		// The item is looked up in newCheckCtrl's active menu, not in this controller's activeMenu
		// field. Its menu_items entry at pos must be a ScreenItemObj.
		ScreenItemObj sItem = (ScreenItemObj) newCheckCtrl.getActiveMenu().menu_items
				.get(pos);
		
		activeScreenIndx = pos;
		// The screen item only carries item_id; the real ItemObj comes from the menu controller's
		// lookup.
		ItemObj mitem = newCheckCtrl.menuCtrl.getItem(sItem.item_id);
		newCheckCtrl.VIEW_STATE = 1;

		// -------------------------------------------------------------------//
		// check has active check
		// -------------------------------------------------------------------//
		if (IGROAMTabletActivity.getInstance().isActiveCheck()) {
			// Check set min allow modifiers
			if (cgdataController.activeObj != null && MenuItemController.getInstance().activeOrderItemObj != null) {
				int minMod = (cgdataController.activeObj.min_choice);
				IGROAMApplication.log(this.getClass().getSimpleName(), "CG name=" + cgdataController.activeObj.button_text + " Mod MIN="+minMod);
				// The prompt runs only when fewer modifiers are pending than the group's positive
				// minimum. For example, with min_choice 2 and one pending modifier, requireModi is
				// asked; with min_choice 0, the check is skipped.
				if (orderCtrl.activeObj.pending_modifiers.size() < minMod && minMod > 0) {
					boolean invokeItem = InvokeController.requireModi(cgdataController.activeObj, mainActivity);
					if (!invokeItem) {
						return result;
					}
				}
			}
			// After the gate passes, these steps add the item at its grid position, mark the order
			// changed, redraw the grid, and then open modifier selection for the new item.
			orderCtrl.is_opened = false;
			newCheckCtrl.doAdd(mitem, pos);
			orderCtrl.activeObj.setChange(true);
			adapter.notifyDataSetChanged();
			// showmodifier
			newCheckCtrl.showModifier(mitem);
			
		}

		result = true;
		return result;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		if (IGROAMTabletActivity.getInstance().isActiveCheck()) {
			ScreenItemObj sItem = (ScreenItemObj) newCheckCtrl.getActiveMenu().menu_items
					.get(pos);
			ItemObj mitem = newCheckCtrl.menuCtrl.getItem(sItem.item_id);
			// Finds the most recent order line for this menu item; special instructions attach to
			// that line only.
			OrderItemObj activeOItemObj = orderCtrl.activeObj.getLastestActiveOrderItemObj(mitem);
			if (activeOItemObj ==  null) { // currently item haven't added to order
				ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_item_hasnot_added));
				return false;
			}
			SpecialInstructionController.showDialogOptions(mainActivity, activeOItemObj);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {

		// Handle other keys
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			close();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean result = false;

		// Handle other keys
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			result = true;
			break;
		}

		return result;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	@Override
	public int getInputType() {
		// TYPE_NULL means no soft keyboard input type is requested for this listener.
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
}
