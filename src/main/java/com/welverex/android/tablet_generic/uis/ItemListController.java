/*
 * Drives the modifier picker for the item being ordered. Chosen modifiers are staged in the active
 * order's pending_modifiers, and per-choice-group minimum and maximum limits are enforced before
 * the order is accepted. All state lives in singleton controllers (menu, order, choice group,
 * modifier, session), which this object reads and writes. Each dialog it opens first sets
 * type_alert; alert_yeslistener then converts the pressed button into an index, and dismiss uses
 * type_alert to decide what that index means. Before switching to the quantity or seat screen it
 * calls saveState, and the second constructor calls restoreState, so the selection survives the
 * round trip.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.adapter.ItemModifierViewAdapter;

import java.util.ArrayList;

public class ItemListController extends Controller implements View.OnClickListener {

	
	MenuController scrCtrl;
	OrderController orderCtrl;
	ChoiceGroupController choiceCtrl;
	/**
	 * Appears only in the declaration; the grid is fed from activeChoiceobj.
	 */
	ChoiceGroupObj activeChoiceGroup;
	ChoiceGroupObj activeChoiceobj;
	MenuItemController menuCtrl;
	ModifierController modCtrl;
	
	ItemObj activeItem;
	MenuObj activeMenu;

	ItemObj selectItem;
	/**
	 * -1 means no item is selected. While it is negative, the limit checks below pass everything
	 * through.
	 */
	int selectIdx;
	/**
	 * Position within selectItem.choice_groups of the group that most recently failed a check in
	 * checkChoices.
	 */
	int selectChoiceIdx;
	public BaseAdapter adapter;
	SessionController sess;
	/**
	 * Last constructed controller, returned by getInstance; each constructor overwrites it.
	 */
	public static ItemListController instance;
	
	String theXML;
	/**
	 * Tells dismiss which dialog is being answered. It holds Constant.ALERT_* values or the local
	 * ALERT_REMOVE.
	 */
	int type_alert;
	public final int CAN_ADD=1;
	public final int READ_ONLY=2;
	final int CAN_EDIT=3;

    int count_mods;
    	
	final int ALERT_ADD=4;
	final int ALERT_REMOVE=5;
	
	final int VIEW_CHOICE_GROUP=1;
	final int VIEW_ITEMS=2;
	final int VIEW_MODIFIER=3;	
	int VIEW_STATE;
	int temp_idx;

	
	NewCheckController mainCtrl;
	int selectModifierIdx;
	
	GridView gridModifier;
	int state;
	
	
	/**
	 * Wires the singletons and publishes this object as instance. Unlike the other constructor, it
	 * calls neither buildContent nor restoreState, so gridModifier and adapter stay null until
	 * buildContent runs.
	 */
	public ItemListController(Activity mainActivity, boolean noChoiceGrp)
	{
		super(null);
		this.mainActivity = mainActivity;
		sess = SessionController.getInstance();
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_ITEMLIST;
		scrCtrl = MenuController.getInstance();
        orderCtrl = OrderController.getInstance();
        choiceCtrl = ChoiceGroupController.getInstance();
        menuCtrl = MenuItemController.getInstance();
        modCtrl = ModifierController.getInstance();
        mainCtrl =  NewCheckController.getInstance();
        selectIdx= -1;
        instance=this;
        selectChoiceIdx=0;
	}
	
	
	public ItemListController(Activity mainActivity, ChoiceGroupObj activeChoiceobj)
	{
		super(null);
		this.mainActivity = mainActivity;
		sess = SessionController.getInstance();
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_ITEMLIST;
		
		scrCtrl = MenuController.getInstance();
        orderCtrl = OrderController.getInstance();
        choiceCtrl = ChoiceGroupController.getInstance();
        menuCtrl = MenuItemController.getInstance();
        modCtrl = ModifierController.getInstance();
        mainCtrl =  NewCheckController.getInstance();
        
        if( activeChoiceobj != null)
        	this.activeChoiceobj = activeChoiceobj;
        else
        	IGROAMApplication.log(getClass().getSimpleName(), "ChoiceGroupObj=null");
        	
        
        selectIdx= -1;
        instance=this;
        // buildContent runs before restoreState, so the saved index replaces the 0 that
        // buildContent puts in place of -1.
        buildContent(); 
 
        selectChoiceIdx=0;
        restoreState();
	}
	
	/**
	 * Stores the selection in the menu-item and choice-group singletons so a new
	 * ItemListController can pick it up after another screen has been shown.
	 */
	public void saveState()
	{
		menuCtrl.temp_activeIdx = selectIdx;
		choiceCtrl.temp_activeIdx = selectChoiceIdx;		
	}
	
	public void restoreState()
	{
	    selectIdx = menuCtrl.temp_activeIdx;
	    selectChoiceIdx = choiceCtrl.temp_activeIdx;
	}
	
	public static ItemListController getInstance()
	{
		return instance;
	}
	
	/**
	 * Relies on buildContent having assigned gridModifier.
	 */
	public void hide()
	{
		gridModifier.setVisibility(View.GONE);
	}

	@Override
	protected void buildContent() {
		gridModifier = mainActivity.findViewById(R.id.gridModifier);

		// With no choice group, the grid gets an empty adapter and is hidden, so
		// refreshItemModifier still has an adapter to notify.
		if( activeChoiceobj == null)
		{
			adapter = new ItemModifierViewAdapter(mainActivity.getBaseContext(), new ArrayList<IGROAMObj>());
		    gridModifier.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
			gridModifier.setVisibility(View.GONE);
		}
		else
		{
			IGROAMApplication.log(getClass().getSimpleName(), "activeChoiceobj.modifiers="+activeChoiceobj.modifiers.size());
			adapter = new ItemModifierViewAdapter(mainActivity.getBaseContext(), activeChoiceobj.modifiers);
		    gridModifier.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
	        gridModifier.setVisibility(View.VISIBLE);
		}

        if( selectIdx <0)
        {
        	selectIdx = 0;
        }
	}
	
	public void refreshItemModifier()
	{
		if( adapter != null)
	    	adapter.notifyDataSetChanged();		
	}

	public void confirm()
	{
		
		// ALERT_ADDED_ITEM tells dismiss which dialog is answering. The third button, "Change SEAT", appears
		// only when prompt_seats equals "True", ignoring case.
		type_alert= Constant.ALERT_ADDED_ITEM; 
		if( sess.config.prompt_seats.equalsIgnoreCase("True"))
		{
			String[] msg = {"OK", "Change QTY", "Change SEAT"};	
			ViewUtils.showDialogs(mainActivity,  mainActivity.getString(R.string.item_added), msg, alert_yeslistener);				
		}
		else
		{
			String msg [] = {"OK", "Change QTY"};
			ViewUtils.showDialogs(mainActivity,  mainActivity.getString(R.string.item_added), msg, alert_yeslistener);				
		}
	}
	
	/**
	 * Adds without checking for duplicates or limits, unlike select_mod.
	 */
	public void select_mod_fixed(ChoiceGroupObj cGroup, ModifierObj modifier)
	{
		OrderObj order = orderCtrl.activeObj;
		order.pending_modifiers.add(modifier);
	}
	
	
	/**
	 * Works as a toggle. Tapping a modifier that is already pending removes it; otherwise the
	 * modifier is added with qty 1 once the group's maximum check passes.
	 */
	public void select_mod(ChoiceGroupObj cGroup, ModifierObj modifier)
	{
		OrderObj order = orderCtrl.activeObj;
		int idx = order.indexOfPendingModifier( modifier.modifier_id);
		if( idx>=0)
		{
			order.removePendingModifier(modifier.modifier_id);
			adapter.notifyDataSetChanged();
			return;
		}
		
		if( ! checkWhenAddMods(cGroup))
		{
			return;
		}
		
		modifier.qty = 1;
		order.pending_modifiers.add(modifier);
		
		
		if( canAddMore(cGroup))
		{
			type_alert = Constant.ALERT_ADD_MORE;
			choiceCtrl.activeObj = cGroup;
		    // Example: with max_choice 3 and getPendingModifierOfChoices returning 1 after the
		    // add, addMore is 3 - 1 + 1 = 3.
		    choiceCtrl.addMore = cGroup.max_choice - order.getPendingModifierOfChoices(cGroup.choice_id) + 1;
			modCtrl.activeObj = modifier;
			String[] msgs = {"Change QTY", "Add Another", "Done"};
			ViewUtils.showDialogs(mainActivity,  "ADDED "+modCtrl.activeObj.qty, msgs, alert_yeslistener);
		}
		else
		{		
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * The order is flagged as changed before any check, so the flag stays set even when null is
	 * returned. Null means a duplicate, a reached limit, or a refusal from addDModifier.
	 */
	public ModifierItemObj selected(ModifierObj modifier) 
	{
		mainCtrl.orderCtrl.activeObj.setChange( true );
		
		OrderObj order = orderCtrl.activeObj;
		
		int idy = order.getPendingModifierIndex(modifier.modifier_id);
		if( idy >= 0)
		{
			ViewUtils.showOkDialog(mainActivity, String.format("The modifier %s has already been added.", modifier.modifier_button_text));
			return null;
		}
		
		// This limit counts the whole pending_modifiers list, not only this group. Example: with
		// max_choice 2 and two pending modifiers, the third is refused. A max_choice of 0 or less
		// means no limit.
		if( order.pending_modifiers.size() >= choiceCtrl.activeObj.max_choice && choiceCtrl.activeObj.max_choice>0)
		{
			InvokeController.requireMaxModi(choiceCtrl.activeObj, mainActivity);			
			return null;
		}
		
		ModifierItemObj obj = ModifierItemObj.initWithItem(modifier);
		obj.modifier_quantity=1;
		boolean ret = order.addDModifier(mainActivity, obj);
		if (!ret)
		{	
			return null;
		}
		else
		{
			// Prepares NewCheckController's dialog state: ALERT_ADD_D_MORE, with m_activeObj as
			// the modifier whose quantity Add Another will raise.
			mainCtrl.type_alert = Constant.ALERT_ADD_D_MORE;
			mainCtrl.choiceCtrl.addMore = -1;
			mainCtrl.modCtrl.m_activeObj = obj;
			mainCtrl.modCtrl.activeObj = null;
			order.pending_modifiers.add(modifier);			
		}

				
		return obj;
		
	}
	
	
	public void removeItem(OrderItemObj item)
	{
		orderCtrl.activeObj.removeItem(item);
		// Resetting the selection to -1 makes the limit checks pass through and makes back() keep
		// the pending modifiers.
		selectIdx= -1;
		
	}
	
	public void addItem(ItemObj item)
	{
		OrderObj obj = orderCtrl.activeObj;
		obj.addItem(item);
	}
	
	
	/**
	 * Converts the dialog's button constant into the index passed to dismiss: positive is 0,
	 * negative is 1, BUTTON3 is 2.
	 */
	final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (whichButton == DialogInterface.BUTTON_POSITIVE)
				dismiss(0);
			if (whichButton == DialogInterface.BUTTON_NEGATIVE)
				dismiss(1);
			if( whichButton == DialogInterface.BUTTON3)
			{
				dismiss(2);
			}
		}
	};	
	
	public void dismiss(int buttonIndex) {

		// The checks for ALERT_RECEIPT and ALERT_ADDED_ITEM are independent ifs. The
		// ALERT_ADD_MORE/ALERT_ADD_EDIT_MORE/ALERT_ADD_D_MORE checks form one else-if chain.
		if (type_alert == Constant.ALERT_RECEIPT && buttonIndex == 1) {
			IGROAMApplication.getInstance()
					.displayView(Constant.IDX_RECIEPTCHECK);
		}
		if (type_alert == Constant.ALERT_RECEIPT && buttonIndex == 0) {
			IGROAMApplication.getInstance()
					.displayView(Constant.IDX_MAIN_SCREEN);
		}	
		
		
		
		if(type_alert == Constant.ALERT_ADDED_ITEM)
		{
			if( buttonIndex == 1)
			{
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);		
			}
			if( buttonIndex == 0)
			{							
				// Because selectIdx becomes -1 before back(), back() leaves pending_modifiers in
				// place in this path.
				selectIdx = -1;
				back();
			}
			if( buttonIndex==2)
			{
				inputSeat();
			}
		}
		
		// ALERT_REMOVE is this class's own constant 5, not a Constant value. Index 0 removes
		// menuCtrl.activeOrderItemObj from the order.
		if( type_alert==ALERT_REMOVE)
		{
			if( buttonIndex== 0)
			{
				removeItem(menuCtrl.activeOrderItemObj);
				back();
			}
		}

		if( type_alert == Constant.ALERT_ADD_MORE)
		{		
			if( buttonIndex==0)
			{
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
			}
			else if ( buttonIndex==1)
			{
				// Raises the quantity of the modifier staged by select_mod, then repeats the limit
				// check. The dialog is shown again only while canAddMore still holds.
				modCtrl.activeObj.qty = modCtrl.activeObj.qty+1;				
				if(canAddMore(choiceCtrl.activeObj))
				{				
					type_alert = Constant.ALERT_ADD_MORE;	
					choiceCtrl.addMore =  choiceCtrl.activeObj.max_choice - orderCtrl.activeObj.getPendingModifierOfChoices(choiceCtrl.activeObj.choice_id) + 1;
					String[] buttons = {"Change QTY", "Add Another", "Done"};
					String msg = String.format("ADDED %1s", modCtrl.activeObj.qty); 
					ViewUtils.showDialogs(mainActivity,  msg, buttons , alert_yeslistener);							
				}
				else
				{			
					adapter.notifyDataSetChanged();				
				}											
	
			}
			else if( buttonIndex == 3)
			{				
				saveState();
				IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
				
			}
			else
			{
				// Index 2 is "Done" in the ALERT_ADD_MORE dialog, and it ends up here.
				adapter.notifyDataSetChanged();				
			}
		}
		else if (type_alert == Constant.ALERT_ADD_EDIT_MORE) {
			if (buttonIndex == 1) {
				saveState();
				IGROAMApplication.getInstance().displayView(
						Constant.IDX_MOD_QTY);
			} else if (buttonIndex == 2) {
				type_alert = Constant.ALERT_ADD_EDIT_MORE;
				choiceCtrl.addMore = -1;
				// The ALERT_ADD_EDIT_MORE flow counts new_quantity, while the ALERT_ADD_D_MORE flow
				// counts modifier_quantity.
				// Both dialogs order their buttons "Done", "Change QTY", "Add Another", so "Done"
				// (index 0) falls to the final else.
				modCtrl.m_activeObj.new_quantity = modCtrl.m_activeObj.new_quantity + 1;
				modCtrl.activeObj = null;
				String[] buttons = { "Done", "Change QTY", "Add Another" };
				String m = String.format("ADDED NEW %1s", modCtrl.m_activeObj.new_quantity);
				ViewUtils.showDialogs(mainActivity, m, buttons, alert_yeslistener);
			} else if (buttonIndex == 3) {
				saveState();
				IGROAMApplication.getInstance().displayView(
						Constant.IDX_SEAT_VIEW);

			} else {
				adapter.notifyDataSetChanged();
			}
		}

		else if (type_alert == Constant.ALERT_ADD_D_MORE) {
			if (buttonIndex == 1)
			{
				saveState();
				IGROAMApplication.getInstance().displayView(
						Constant.IDX_MOD_QTY);										
			}
			else if( buttonIndex==2)
			{
				type_alert = Constant.ALERT_ADD_D_MORE;
				choiceCtrl.addMore = -1;
				modCtrl.m_activeObj.modifier_quantity = modCtrl.m_activeObj.modifier_quantity + 1;
				modCtrl.activeObj = null;
				String[] buttons = { "Done", "Change QTY", "Add Another" };
				String m = String.format("ADDED %1s", modCtrl.m_activeObj.modifier_quantity);
				ViewUtils.showDialogs(mainActivity, m, buttons, alert_yeslistener);
			}	
			
			else if (buttonIndex == 3) {
				saveState();
				IGROAMApplication.getInstance().displayView(
						Constant.IDX_SEAT_VIEW);
			} else {
				adapter.notifyDataSetChanged();
			}
		}		
				
	}

	
	
	
	/**
	 * Makes selectItem the menu-item controller's active object and appends it to the active
	 * order. With no selection it only logs; it shows no dialog.
	 */
	public void doAdd()
	{
		 
		if( selectItem==null)
		{
			IGROAMApplication.log("ItemListController::doAdd", "no item:");
			return;
		}		
			
		MenuItemController mCtrl = MenuItemController.getInstance();
		mCtrl.activeObj = selectItem;

		addItem(selectItem);
		type_alert = Constant.ALERT_ADDED_ITEM;
		IGROAMApplication.log("ItemListController::doAdd", "Added item:"+selectItem.item_button_text);		
		return;		
	}

	public void viewMenus()
	{
		IGROAMApplication.getInstance().displayView(Constant.IDX_MENU_LIST_SCREEN);
	}
	
	@Override
	public void back() {
		
		menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
		// Pending modifiers are discarded only while an item is selected.
		if( selectIdx != -1) 
			orderCtrl.activeObj.pending_modifiers.clear();
	}

	
	@Override
	public void onClick(View sender) {
		IGROAMApplication.log("ItemListController::onClick", "------------------------Click Item:::Add Item to Order here-------------------------");
				
		 
	}

	
	public void viewCheck()
	{
		IGROAMApplication.log("ItemListController::onClick", "------------------------View The Order by this method------------------------");
		
	}
	
	/**
	 * Returns false only when the group already holds at least max_choice pending modifiers and
	 * requireMaxModi returns false. Example: with max_choice 2 and 2 pending, the answer comes
	 * from requireMaxModi; with 1 pending it is true.
	 */
	public boolean checkWhenAddMods(ChoiceGroupObj cGroup)
	{		
		boolean result=true;
		
		if( selectIdx<0 || selectItem == null)
		{
			return result;
		}
		
		OrderObj order = orderCtrl.activeObj;
		IGROAMApplication.log(getClass().getSimpleName(), "selectItem.choice_groups.size()::::::"+selectItem.choice_groups.size());
		
		if( selectItem.choice_groups.size() > 0)
		{
			int count = cGroup.modifiers.size();			
			if( count> 0)
			{
				int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);  
				if( c_count >= cGroup.max_choice && cGroup.max_choice>0)
				{
					result = InvokeController.requireMaxModi(cGroup, mainActivity);
				}
			}
		}
		
		return result;
		
	}
	
	/**
	 * Reports whether another modifier fits in the group. It returns true with no selection or
	 * when max_choice is 0 or less. Otherwise it returns true only when the pending count is below
	 * max_choice; it returns false when the item has no choice groups or the group has no
	 * modifiers. Example: max 3 with 2 pending gives true; 3 pending gives false.
	 */
	public boolean canAddMore(ChoiceGroupObj cGroup)
	{		
		boolean result=true;
		
		if( selectIdx<0 || selectItem == null || cGroup.max_choice<=0)
		{
			return result;
		}
		
		OrderObj order = orderCtrl.activeObj;
		
		if( selectItem.choice_groups.size() > 0)
		{
			int count = cGroup.modifiers.size();
			
			if( count> 0)
			{
				int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);  
				IGROAMApplication.log(getClass().getSimpleName(), "Qty added===="+c_count + "  cGroup.max_choice="+cGroup.max_choice);
				if( c_count < cGroup.max_choice)
				{
					return result;
				}
			}
		}
		
		return false;		
	}
	
	
	public boolean checkChoices()
	{		
		boolean result=true;
		
		if( selectIdx<0 )
		{
			return true;
		}
		
		if( selectItem==null)
		{
			return true;
		}
		
		OrderObj order = orderCtrl.activeObj;
		
		if( selectItem.choice_groups.size() > 0)
		{
			// Checks each of the item's choice groups in order, looked up through choiceCtrl. The
			// first group whose requireModi or requireMaxModi returns false stops the loop with
			// false.
			for(int idx=0;idx< selectItem.choice_groups.size();idx++)
			{	
				ChoiceGroupObj cGroup = choiceCtrl.getItem(selectItem.choice_groups.get(idx));						
				
				int count = cGroup.modifiers.size();
				
				if( count> 0)
				{
					int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);  
					
					// Example: with min_choice 1 and nothing pending, selectChoiceIdx points at
					// this group and requireModi decides.
					if( c_count < cGroup.min_choice)
					{
						selectChoiceIdx = idx;
						if( ! InvokeController.requireModi(cGroup, mainActivity))
						{
							return false;
						}
					}
					
					if( c_count  > cGroup.max_choice && cGroup.max_choice>0)
					{
						selectChoiceIdx = idx;
						if( ! InvokeController.requireMaxModi(cGroup, mainActivity))
						{
							return false;
						}
					}
					
				}					
			}
		}
		
		return result;
	}
	
	public void inputSeat()
	{
		// The selection is saved before the seat screen replaces this one.
		saveState();
		// BACKTO is set to BACK_TO_NC here, while the constructors set it to BACK_TO_ITEMLIST.
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
		IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
	}
	
	/**
	 * Returns true when nothing is selected; otherwise it gives the result of checkChoices.
	 */
	public boolean checkValidItem()
	{
		if( selectIdx<0)
		{			
			return true;
		}
		return checkChoices();
	}
	
}
