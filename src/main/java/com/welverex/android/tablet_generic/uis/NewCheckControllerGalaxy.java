/*
 * Runs the tablet order-entry screen that adds items and modifiers to the active check. The
 * constructor takes shared singleton controllers, restores the last tab and selection, builds
 * three tabs hosted as child activities, and sets the header text. An item tap goes through doAdd,
 * which adds the item to the active order and opens a dialog. That dialog's buttons reach
 * dismiss() through alert_yeslistener, and dismiss() branches on type_alert. Saving sends a SOAP
 * request on a worker thread, and the WaitScreen callback posts to a Handler that parses the reply
 * and reports the result. Each departure to another screen calls saveState() first, so the next
 * construction can restore the selection.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Screen controller that is also the KeyListener for its views; the constructor stores each new
 * object in the static instance field, which getInstance() returns.
 */
public class NewCheckControllerGalaxy extends Controller implements View.OnClickListener,
		KeyListener {
	public TextView helpField;
	public Button backButton, nextButton,viewButton,btn_change_table;

	public static final int VIEW_CHOICE_GROUP = 0;
	public static final int VIEW_ITEMS = 1;
	public static final int VIEW_MODIFIER = 2;

	public static final String TAB_GLOBAL_MODS = "global_modifiers";
	public static final String TAB_GLOBAL_CHOICES = "global_choices";
	public static final String TAB_GLOBAL_ITEMS = "screen_items";

	/**
	 * Tab to show: 0 choice groups, 1 items, 2 modifiers, matching the VIEW_* constants and the
	 * order in which buildContent adds the tabs; -1 from the application means nothing was saved.
	 */
	public int VIEW_STATE;
	/**
	 * Only copied to and from the application's TEMP_IDX by saveState and restoreState.
	 */
	public int temp_idx;
	/**
	 * Index of the selected item, or -1 for none; mirrored into menuCtrl.activeIdx, and several
	 * checks return early while it is negative.
	 */
	public int selectIdx;
	/**
	 * Index into selectItem.choice_groups of the group that failed checkChoices, or -1; mirrored
	 * into choiceCtrl.activeIdx.
	 */
	public int selectChoiceIdx;
	private static TabHost tabHost;
	public TabActivity mainActivity;

	public ArrayList<IGROAMObj> modifierList;
	public int count_mods;

	public MenuController scrCtrl;
	public OrderController orderCtrl;
	public ChoiceGroupController choiceCtrl;
	public MenuItemController menuCtrl;
	public ModifierController modCtrl;
	public ChoiceGroupObj activeChoiceGroup;
	public ItemObj activeItem;
	public ArrayList<IGROAMObj> choices;
	private TabWidget mTabWidget;
	public ItemObj selectItem;
	public int selectModifierIdx;
	public int state;
	public MenuObj activeMenu;
	public SessionController sess;
	/**
	 * Chooses which XML parser delegate the response handler builds; the handler sets it to -1
	 * once a reply is being parsed.
	 */
	public int typeloading = Constant.LOAD_IGR_AUTH;
	static TabHost.TabSpec choice_group_tab;
	static TabHost.TabSpec items_tab;
	static TabHost.TabSpec modifiers_tab;
	/**
	 * Last constructed controller, shared with the tab activities through getInstance().
	 */
	public static NewCheckControllerGalaxy instance;
	
	public NewCheckControllerGalaxy(TabActivity tabActivity) {
		super(null);
		this.mainActivity = tabActivity;
		
		instance = this;
		
		// BACKTO tells the application which screen to come back to after subscreens such as the
		// seat view.
		this.sess = SessionController.getInstance();
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
		// get the active menu
		this.scrCtrl = MenuController.getInstance();
		// Takes the menu at scrCtrl.activeIdx, so that index must be valid before this screen is
		// built.
		this.activeMenu = (MenuObj) this.scrCtrl.dataArr
				.get(this.scrCtrl.activeIdx);
		// get order object
		this.orderCtrl = OrderController.getInstance();

		// get choice group controller
		this.choiceCtrl = ChoiceGroupController.getInstance();
		// get items menu controller
		this.menuCtrl = MenuItemController.getInstance();
		// Clears the active order item so a fresh item selection starts from nothing.
		this.menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
		// get modifier controller
		this.modCtrl = ModifierController.getInstance();

		// alloc choice group from active menu
		this.choices = this.choiceCtrl.getChoices(activeMenu);
		// Flattens every choice group's modifiers into one list in group order; groups holding 2
		// and 3 modifiers give 5 entries, and a modifier shared by two groups appears twice.
		this.modifierList = new ArrayList<IGROAMObj>();

		for (int idx = 0; idx < this.choices.size(); idx++) {
			this.modifierList
					.addAll(((ChoiceGroupObj) this.choices.get(idx)).modifiers);
		}
		// selected stuff
		this.selectIdx = -1;
		// restoreState below overwrites these defaults, so it must run after menuCtrl and
		// choiceCtrl are assigned, since it reads their activeIdx.
		this.selectChoiceIdx = -1;
		// last state the UI got visited
		restoreState();
		// With no saved tab, the Items tab is shown, but the application keeps -1 until saveState
		// writes the real value.
		if (this.VIEW_STATE == -1){
			this.VIEW_STATE = 1;
			IGROAMApplication.getInstance().VIEW_STATE = -1;
		}
		
		// A missing saved index becomes 0 both here and in the application.
		if (this.temp_idx == -1){
			this.temp_idx = 0;
			IGROAMApplication.getInstance().TEMP_IDX =  0;
		}
		// build UI
		buildContent();
		// set the check number and menu name to the help field
		if (this.orderCtrl.activeObj.order_id == null
				|| this.orderCtrl.activeObj.order_id.equalsIgnoreCase(""))
			helpField.setText(String.format("Menu: %1s",
					this.activeMenu.screen_name));
		else
			helpField.setText(String.format("Check #%1s - Menu: %2s",
					this.orderCtrl.activeObj.order_id,
					this.activeMenu.screen_name));
	}

	/**
	 * Writes the four values to the same places restoreState reads, so a rebuilt controller
	 * resumes on the same tab and selection.
	 */
	public void saveState() {
		IGROAMApplication.getInstance().VIEW_STATE = this.VIEW_STATE;
		this.menuCtrl.activeIdx = this.selectIdx;
		IGROAMApplication.getInstance().TEMP_IDX  = this.temp_idx;
		this.choiceCtrl.activeIdx = this.selectChoiceIdx;
		
	}

	public void restoreState() {
		this.VIEW_STATE = IGROAMApplication.getInstance().VIEW_STATE;
		this.selectIdx = this.menuCtrl.activeIdx;
		this.temp_idx = IGROAMApplication.getInstance().TEMP_IDX;
		this.selectChoiceIdx = this.choiceCtrl.activeIdx;
	}

	public void showModifier(ItemObj mItem, int idx) {
		// In the choice-group view, tapping the selected group index clears selectChoiceIdx. Any
		// other index is stored in selectIdx and no navigation happens. Other views open view
		// IDX_ITEMLIST for the item.
		if (this.VIEW_STATE == VIEW_CHOICE_GROUP) {
			if (this.selectChoiceIdx != idx)
				this.selectIdx = idx;
			else
				this.selectChoiceIdx = -1;

		} else {
			this.selectIdx = idx;
			// Refreshes activeMenu from scrCtrl's current index before handing mItem to the item
			// list screen.
			this.activeMenu = (MenuObj) this.scrCtrl.dataArr
					.get(this.scrCtrl.activeIdx);
			this.menuCtrl.activeObj = mItem;
			// Saving before displayView carries selectIdx into menuCtrl.activeIdx for the next
			// construction.
			saveState();
			IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
		}

	}

	/**
	 * Which dialog is open; dismiss() branches on it to interpret the button index.
	 */
	int type_alert;

	/**
	 * Maps Android's DialogInterface button codes to dismiss indices: BUTTON_POSITIVE (-1) to 0,
	 * BUTTON_NEGATIVE (-2) to 1, BUTTON_NEUTRAL (-3) to 2.
	 */
	final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == -1)
				NewCheckControllerGalaxy.this.dismiss(0);
			if (which == -2)
				NewCheckControllerGalaxy.this.dismiss(1);

			if (which == -3)
				NewCheckControllerGalaxy.this.dismiss(2);
		}
	};

	public void confirm(View sender) {
		// The sender's tag must hold integer text, otherwise parseInt throws
		// NumberFormatException.
		this.selectIdx = Integer.parseInt(sender.getTag().toString());
		ViewUtils.showOkDialog(mainActivity,
				"Item have successfully added to check");
	}

	public void viewMenus() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_MENU_LIST_SCREEN);
	}

	@Override
	public void back() {
		viewMenus();
	}
	/**
	 * get the instance
	 */
	public static NewCheckControllerGalaxy getInstance() {
		return instance;
	}

	/**
	 * Looks up the shared views, wires the buttons, adds the three tabs, then selects the saved
	 * VIEW_STATE tab.
	 */
	@Override
	protected void buildContent() {
		tabHost = mainActivity.getTabHost();
		// find fields
		helpField = mainActivity.findViewById(R.id.txt_label);
		// get back button, set click listener
		backButton = mainActivity.findViewById(R.id.btn_back);
		btn_change_table = mainActivity.findViewById(R.id.btn_change_table);
		
		nextButton = mainActivity.findViewById(R.id.btn_next);
		backButton.setOnClickListener(this);
		btn_change_table.setOnClickListener(this);
		// Only a new order offers the table change button.
		if (orderCtrl.activeObj.isNew()){
			btn_change_table.setVisibility(View.VISIBLE);
		}else{
			btn_change_table.setVisibility(View.GONE);
		}

		// TEAM_ID is compared as the text "True", ignoring case. The same test picks view
		// IDX_TEAM_ID or view IDX_TABLE_LIST_SCREEN in onClick().
		if (SessionController.getInstance().config.TEAM_ID
				.equalsIgnoreCase("True")) {
			btn_change_table.setText("Team/Table");
		} else
			btn_change_table.setText("Table");
		nextButton.setOnClickListener(this);
		viewButton = mainActivity.findViewById(R.id.btn_view_check);
		viewButton.setOnClickListener(this);
		mTabWidget  = tabHost.getTabWidget();
		// Adds 12 pixels of bottom padding to each tab indicator.
		for(int i = 0;i < mTabWidget.getChildCount();i++)  
		{
		    final View view = mTabWidget.getChildAt(i);
		    view.setPadding(0, 0, 0, 12);
		}  
		
		// Reusable TabSpec for each tab
		choice_group_tab = tabHost.newTabSpec(TAB_GLOBAL_CHOICES)
				.setIndicator("Choice Groups")
				.setContent(
						new Intent(mainActivity, ChoiceListActivity.class));
		// The order of the addTab calls fixes tab indices 0, 1 and 2, which VIEW_STATE and
		// tabChanged() rely on.
		tabHost.addTab(choice_group_tab);

		// The Items tab intent carries FLAG_ACTIVITY_CLEAR_TOP, unlike the other two tabs.
		items_tab = tabHost
				.newTabSpec(TAB_GLOBAL_ITEMS)
				.setIndicator("Items")
				.setContent(
						new Intent(
								mainActivity,
								ScreenViewActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(items_tab);

		modifiers_tab = tabHost
				.newTabSpec(TAB_GLOBAL_MODS)
				.setIndicator("Modifiers")
				.setContent(
						new Intent(mainActivity,
								GlobalModifierViewActivity.class));

		tabHost.addTab(modifiers_tab);
		
		// Refreshes the current tab once by hand, since the change listener is registered only
		// afterwards.
		tabChanged();
		
		tabHost.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tabClicked();
				
			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			public void onTabChanged(String tabId) {
				tabChanged();
			}
		});
		// Switching to a different tab here fires the change listener registered above.
		tabHost.setCurrentTab(VIEW_STATE);
	}
	private void tabClicked(){
		
	
	}
	/**
	 * Refreshes the list adapter of tab 0 or tab 2 when its controller exists; tab 1 gets no
	 * refresh.
	 */
	private void tabChanged(){
		if (tabHost.getCurrentTab()==0 && ChoiceListController.instance!=null){
			ChoiceListController.instance.adapter.notifyDataSetChanged();
		}
		if (tabHost.getCurrentTab()==2 && GlobalModifierViewController.instance!=null){
			GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View field) {
		// Each button is matched by identity in a separate if, so only the branch for the tapped
		// view runs.
		if (field == nextButton)
			saveOrder();
		if (field == backButton) {
			back();
		}
		if (field == btn_change_table){
			// Saving first lets the screen restore its tab and selection after the table or team
			// screen returns.
			saveState();
			if (SessionController.getInstance().config.TEAM_ID
					.equalsIgnoreCase("True"))
				IGROAMApplication.getInstance().displayView(Constant.IDX_TEAM_ID);
			else
				IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_LIST_SCREEN);
		}
		if (field == viewButton) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
		}
	}

	/**
	 * BACK and HOME close the screen and are consumed, DPAD_CENTER is consumed with no action, and
	 * every other key returns false so it passes on.
	 */
	public boolean onKeyDown(View view, Editable content, int keyCode,
			KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;

		case KeyEvent.KEYCODE_BACK:
			close();
			break;

		case KeyEvent.KEYCODE_HOME:
			close();
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	public boolean onKeyOther(View view, Editable content, KeyEvent event) {
		return false;
	}

	/**
	 * TYPE_NULL marks the view as taking no text input.
	 */
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	/**
	 * Only DPAD_CENTER key-up is consumed.
	 */
	public boolean onKeyUp(View view, Editable content, int keyCode,
			KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
	}

	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	public void removeItem(OrderItemObj item) {
		this.orderCtrl.activeObj.removeItem(item);
		// The removed item can no longer be the selection, so the index is reset.
		this.selectIdx = -1;
	}

	public void addItem(ItemObj item) {
		orderCtrl.activeObj.addItem(item);

	}

	public void inputSeat() {
		saveState();
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
		IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
	}

	public boolean checkValidItem() {
		// With nothing selected there is nothing to validate.
		if (this.selectIdx < 0)
			return true;
		return checkChoices();
	}

	public void viewCheck() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
	}

	/**
	 * Returns true when nothing is selected, the group has no upper bound (max_choice <= 0), the
	 * item has no choice groups, the group has no modifiers, or the pending count is below
	 * max_choice. Otherwise it returns the answer of the requireMaxModi prompt. Example:
	 * max_choice 2 with 1 pending gives true, and with 2 pending it prompts. selectItem must be
	 * set whenever selectIdx >= 0.
	 */
	public boolean checkWhenAddMods(ChoiceGroupObj cGroup) {
		boolean result = true;
		if (this.selectIdx < 0 || cGroup.max_choice <= 0)
			return result;

		OrderObj order = this.orderCtrl.activeObj;
		if (this.selectItem.choice_groups.size() > 0) {
			int count = cGroup.modifiers.size();
			if (count > 0) {
				int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);

				if (c_count < cGroup.max_choice || cGroup.max_choice <= 0) {
				
					return result;
				}
				if (!InvokeController.requireMaxModi(cGroup, this.mainActivity))
					result = false;

				return result;
			}
		}
		return result;
	}

	public void saveOrder() {
		// Sets typeloading so the response handler builds the parser delegate for this reply.
		this.typeloading = 18;
		OrderObj order = this.orderCtrl.activeObj;
		// An order with no changes shows a dialog and sends nothing.
		if (!order.isHaveChange()) {
			ViewUtils.showOkDialog(mainActivity,
					"There is no change was made to this check",
					"Please Correct");
			return;
		}
		// saveTemp runs before the request is built from the active order.
		orderCtrl.saveTemp();
		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject, R.string.saving_check);
	}

	/**
	 * Uses the same tests as checkWhenAddMods without a prompt, but reaches false whenever the
	 * item has no choice groups, the group has no modifiers, or the pending count has reached
	 * max_choice. Example: max_choice 3 with 2 pending gives true, and with 3 pending gives false.
	 */
	public boolean canAddMore(ChoiceGroupObj cGroup) {
		boolean result = true;
		if (this.selectIdx < 0 || cGroup.max_choice <= 0)
			return result;

		OrderObj order = this.orderCtrl.activeObj;
		if (this.selectItem.choice_groups.size() > 0) {
			int count = cGroup.modifiers.size();
			if (count > 0) {
				int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);

				if (c_count < cGroup.max_choice || cGroup.max_choice <= 0) {
					return result;
				}
			}
		}
		// no room left for more modifiers in this group
		result = false;

		return result;
	}

	/**
	 * For each choice group of the selected item, a count below min_choice or above a positive
	 * max_choice records that group's index in selectChoiceIdx. The method stops with
	 * false only when the InvokeController prompt returns false.
	 */
	public boolean checkChoices() {
		if (this.selectIdx < 0)
			return true;

		OrderObj order = this.orderCtrl.activeObj;
		if (this.selectItem.choice_groups.size() > 0) {
			for (int idx = 0; idx < this.selectItem.choice_groups.size(); idx++) {
				// Resolves each stored choice-group entry of the item into its ChoiceGroupObj
				// through choiceCtrl.
				ChoiceGroupObj cGroup = this.choiceCtrl
						.getItem(this.selectItem.choice_groups
								.get(idx));

				int count = cGroup.modifiers.size();
				if (count > 0) {
					int c_count = order
							.getPendingModifierOfChoices(cGroup.choice_id);

					// Example: with min_choice 1 and max_choice 2, 0 pending opens the requireModi
					// prompt, and 3 pending opens the requireMaxModi prompt below.
					if (c_count < cGroup.min_choice) {
						this.selectChoiceIdx = idx;
						if (!InvokeController.requireModi(cGroup,
								this.mainActivity))
							return false;
					}
					// A max_choice of 0 or less means the group has no upper bound.
					if (c_count > cGroup.max_choice && cGroup.max_choice > 0) {
						this.selectChoiceIdx = idx;
						if (!InvokeController.requireMaxModi(cGroup,
								this.mainActivity)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * First branches on type_alert, then on the button index from alert_yeslistener; a combination
	 * that no branch handles does nothing.
	 */
	public void dismiss(int buttonIndex) {
		if (this.type_alert == Constant.ALERT_RECEIPT) {
			// The receipt button navigates only when the order holds receipt_text.
			if (buttonIndex == 1)
				if (orderCtrl.activeObj.receipt_text != null) {
					IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
				}

			if (buttonIndex == 0) {
				IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
			}
		} else if (type_alert == Constant.ALERT_ADDED_ITEM) {
			if (buttonIndex == 1) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);

			}
			if (buttonIndex == 0) {
				// Clearing the selection means the next doAdd sees a new index, so it nulls the
				// active order item but skips clearing pending_modifiers, because selectIdx is -1.
				this.selectIdx = -1;
			}
			if (buttonIndex == 2) {
				inputSeat();
			}
		} else if (type_alert == Constant.ALERT_ADD_MORE) {
			if (buttonIndex == 1) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
				return;
			}
			if (buttonIndex == 2) {

				// Raises the modifier quantity by one, then reopens the same dialog only while
				// canAddMore still allows another; otherwise no dialog follows.
				this.modCtrl.activeObj.qty = (1 + this.modCtrl.activeObj.qty);
				if (canAddMore(this.choiceCtrl.activeObj)) {
					this.type_alert = Constant.ALERT_ADD_MORE;
					// Room left plus one: max_choice 3 with 1 pending gives addMore 3.
					this.choiceCtrl.addMore = (this.choiceCtrl.activeObj.max_choice
							- this.orderCtrl.activeObj
									.getPendingModifierOfChoices(this.choiceCtrl.activeObj.choice_id) + 1);
					String[] msg = { "Done", "Change QTY", "Add Another" };
					String _msg = String.format("ADDED %1s",
							new Object[] { Integer
									.valueOf(this.modCtrl.activeObj.qty) });
					ViewUtils.showDialogs(this.mainActivity, _msg, msg,
							this.alert_yeslistener);
				}
				return;
			}
			if (buttonIndex == 3) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
				return;
			}
		} else if (type_alert == Constant.ALERT_ADD_D_MORE) {
			if ((buttonIndex == 1)) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
				return;
			}
			if (buttonIndex == 2) {
				type_alert = Constant.ALERT_ADD_D_MORE;
				// The counter goes onto m_activeObj.modifier_quantity, and addMore -1 replaces the
				// computed room; both list adapters refresh so they show the new count.
				this.choiceCtrl.addMore = (-1);
				this.modCtrl.m_activeObj.modifier_quantity = (1 + this.modCtrl.m_activeObj.modifier_quantity);
				this.modCtrl.activeObj = null;
				if (ChoiceListController.instance != null)
					ChoiceListController.instance.adapter.notifyDataSetChanged();
				if (GlobalModifierViewController.instance != null)
					GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();

				String[] msg = { "Done", "Change QTY", "Add Another" };
				String _msg = String.format("ADDED %1s",
						new Object[] { Integer
								.valueOf(this.modCtrl.m_activeObj.modifier_quantity) });
				ViewUtils.showDialogs(this.mainActivity, _msg, msg,
						this.alert_yeslistener);
				return;
			}
			if (buttonIndex == 3) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
				return;
			}
		} else if (type_alert == Constant.ALERT_ADD_EDIT_MORE) {
			if ((buttonIndex == 1)) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
				return;
			}
			if (buttonIndex == 2) {
				type_alert = Constant.ALERT_ADD_EDIT_MORE;
				this.choiceCtrl.addMore = (-1);
				// Counts into new_quantity instead of modifier_quantity, and the dialog says
				// "ADDED NEW".
				this.modCtrl.m_activeObj.new_quantity = (1 + this.modCtrl.m_activeObj.new_quantity);
				this.modCtrl.activeObj = null;
				String[] msg = { "Done", "Change QTY", "Add Another" };
				String _msg = String.format("ADDED NEW %1s",
						new Object[] { Integer
								.valueOf(this.modCtrl.m_activeObj.new_quantity) });
				ViewUtils.showDialogs(this.mainActivity, _msg, msg,
						this.alert_yeslistener);
				return;
			}
			if (buttonIndex == 3) {
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
				return;
			} else {
				// Any other button index in this dialog, including 0, only refreshes the two list
				// adapters.
				if (ChoiceListController.instance != null)
					ChoiceListController.instance.adapter.notifyDataSetChanged();
				if (GlobalModifierViewController.instance != null)
					GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();

				return;
			}
		}
	}

	/**
	 * Every call adds one more of the item, even when idx repeats. Picking a different index first
	 * nulls the active order item and, if another item was selected before, clears the order's
	 * pending modifiers.
	 */
	public void doAdd(ItemObj item, int idx) {
		this.selectItem = item;
		if (selectIdx != idx) {
			this.menuCtrl.setActiveOrderItemObjToNull(getClass()
					.getSimpleName());
			if (selectIdx != -1)
				this.orderCtrl.activeObj.pending_modifiers.clear();
		}
		this.selectIdx = idx;
		MenuItemController mCtrl = MenuItemController.getInstance();
		mCtrl.activeObj = this.selectItem;
		addItem(this.selectItem);
		this.type_alert = Constant.ALERT_ADDED_ITEM;
		// prompt_seats compared to "True" ignoring case adds a third, seat, button, handled as
		// index 2 in dismiss().
		if (this.sess.config.prompt_seats.equalsIgnoreCase("True")) {
			String[] msg = {"OK", "Change QTY", "Change SEAT" };
			ViewUtils.showDialogs(this.mainActivity,
					this.mainActivity.getString(R.string.item_added),msg, this.alert_yeslistener);
		} else {
			String[] msg = { "OK", "Change QTY" };
			ViewUtils.showDialogs(this.mainActivity,
					this.mainActivity.getString(R.string.item_added),msg, this.alert_yeslistener);
		}
	}

	/**
	 * Raw SOAP reply written by the worker thread in call() and read by response_hander.
	 */
	public String theXML;
	/**
	 * A Handler built with no Looper argument is bound to the thread that constructs this
	 * controller, so parsing and dialogs run there rather than on the worker thread.
	 */
	private Handler response_hander = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The delegate is created from typeloading before the value is reset below.
				DefaultHandler hander = infogenesis_ws.getInstance()
						.createNSXMLParserDelegate(
								NewCheckControllerGalaxy.this.typeloading);

				// The reply is parsed only when checkError() reports no error.
				if (!checkError()) {
					try {
						NewCheckControllerGalaxy.this.typeloading = -1;
						IGROAMApplication.log(getClass().getSimpleName(), "XML: "
								+ NewCheckControllerGalaxy.this.theXML);
						IGROAMApplication.log(getClass().getSimpleName(), "HANDER: "
								+ hander.getClass());
						Xml.parse(theXML, hander);

						// This routes the later dismiss() call to the post-submit choices. Button
						// 0 leads to view IDX_MAIN_SCREEN, and button 1 leads to the receipt, but only
						// when receipt_text is set.
						NewCheckControllerGalaxy.this.type_alert = Constant.ALERT_RECEIPT;

						if (NewCheckControllerGalaxy.this.orderCtrl.activeObj.receipt_text != null) {
							String[] msgs = {
									mainActivity
											.getString(R.string.main_screen),
									"View Receipt" };
							ViewUtils.showDialogs(
									NewCheckControllerGalaxy.this.mainActivity,
									"Check successfully submitted", msgs,
									alert_yeslistener);
						} else {
							ViewUtils
									.showOkDialog(
											NewCheckControllerGalaxy.this.mainActivity,
											"Check successfully submitted");
						}
					} catch (Exception e) {
						// A parse failure is shown with the network_issue text filled in with the
						// exception message.
						ViewUtils.showOkDialog(
								NewCheckControllerGalaxy.this.mainActivity,
								String.format(
										mainActivity
												.getString(R.string.network_issue),
										e.getMessage()));
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Turns &lt; and &gt; back into angle brackets so embedded XML parses as markup, e.g.
	 * "&lt;a&gt;" becomes "<a>", then lets MiscUtils decide whether the reply is an error.
	 */
	private boolean checkError() {
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(this.mainActivity, theXML);
	}

	/**
	 * Uses the generic processing message as the wait-screen text.
	 */
	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	/**
	 * Shows a WaitScreen, runs callSoap on a new thread, and hands the reply to response_hander
	 * through the callback.
	 */
	protected void call(final SoapObject soapObject, int messageid) {
		callback = new WaitScreen(mainActivity, messageid) {
			public void callback(String result) {
				super.callback(result);
				response_hander.sendEmptyMessage(0);
			}
		};

		Runnable requestthread = new Runnable() {
			public void run() {
				try {
					theXML = MiscUtils.callSoap(
							soapObject.getName(), soapObject, callback);

				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
					return;
				} finally {
					// This sits in finally, so the callback, and with it response_hander, runs
					// after every attempt, including one that threw. In that case theXML is
					// null.
					callback.callback(theXML);
				}
			}
		};
		Thread trd = new Thread(requestthread);
		trd.start();

		// Keeps the request and message so retry() can send the same call again; they are written
		// after the thread has started.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	public void retry() {

		// Only valid after call() has run at least once, since it resends the stored request.
		call(_soapObject, _messageId);
	}
}
