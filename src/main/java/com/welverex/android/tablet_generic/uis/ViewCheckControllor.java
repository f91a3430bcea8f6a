/*
 * Runs the check-details screen: it shows the active order's displayable items in an expandable
 * list and lets the user remove, re-count or re-seat items and modifiers through option dialogs,
 * then save or fetch a receipt. Dialog buttons go through alert_yeslistener into dismiss(), which
 * reads type_alert as set by whichever method opened the dialog. Server requests go through
 * call(), which runs the SOAP request on a background thread, stores the reply in theXML and wakes
 * response_hander. The handler runs checkError() and then branches on typeloading. A static
 * instance, adapter and menuCtrl are shared with callers and with the static modifier dialog.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.PaymentObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.QuickAction;
import com.welverex.android.tablet_generic.uis.adapter.ItemModifierViewAdapter;
import com.welverex.android.tablet_generic.uis.adapter.OrderedItem_Expandable_Adapter;
import com.welverex.android.tablet_generic.uis.newhyde.HYDEMenuController;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class ViewCheckControllor extends Controller 
implements View.OnClickListener,AdapterView.OnItemLongClickListener,KeyListener 
{

	QuickAction itemQuickAction;
	/**
	 * Runs on the thread that created this controller, after the WaitScreen callback fires. If
	 * checkError() reports an error, typeloading keeps its value, so retry() is handled by the
	 * same branch.
	 */
	private Handler response_hander=new Handler()
	{
		public void handleMessage(Message msg) {
			try {
				// The parser delegate is chosen from typeloading before any branch resets it to
				// -1, so it matches the request that produced this reply.
				DefaultHandler hander=infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
				if (!checkError())
				{
					if (typeloading==Constant.LOAD_AUTH_ROOM || typeloading==Constant.LOAD_MOD_AUTH)
					{ 
						typeloading=-1;
						Xml.parse(theXML, hander);

						TenderController tenderCrtl = TenderController.getInstance();
						// Copies the active tender's id into the order's payment, reusing an
						// existing PaymentObj so its other fields survive.
						TenderObj tender = (TenderObj)tenderCrtl.dataArr.get(tenderCrtl.activeIdx);
						PaymentObj obj; 
						if (orderCtrl.activeObj.payment!=null)
						{
							obj = orderCtrl.activeObj.payment; 
						} else {
							obj = new PaymentObj(); 
						} 
						obj.tender_id = tender.tender_id;
						orderCtrl.activeObj.payment = obj;
						
					} else if (typeloading==Constant.LOAD_RECEIPT){
						// get Receipt 
						typeloading=-1; 
						String order_number = MiscUtils.getTagContent(theXML, "order-number", false);
						// An empty order-number tag leaves the existing order_id untouched.
						if (order_number.length()>0)
							orderCtrl.activeObj.order_id = order_number;
						
						String receiptText = MiscUtils.getTagContent(theXML, "receipt-text", false);
						
						if (receiptText.length()>0)
						{
							orderCtrl.activeObj.receipt_text = receiptText;
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
						} else {
							ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.fail_load_receipt), mainActivity.getString(R.string.fail)); 
						}
					}else {
						typeloading=-1; 
						Xml.parse(theXML, hander);
						// Makes dismiss() treat the next button press as the save-result choice: 0
						// opens view IDX_MAIN_SCREEN, 1 opens view IDX_RECIEPTCHECK when receipt text
						// exists.
						type_alert=Constant.ALERT_RECEIPT;
						// A check that already has receipt text goes straight to the floor screen;
						// otherwise only a success message is shown.
						if (orderCtrl.activeObj.receipt_text!=null)
						{
							saveDone();
						} else {
							ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_saved_succ));
						}
					}
				}  
			} catch (Exception e) {
				e.printStackTrace(); 
				// Any exception while parsing or updating is reported as a network issue, using
				// the exception's message.
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
			}
			
		};
	};
	// maps the dialog button pressed to a button index for dismiss()
	final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			if (which==DialogInterface.BUTTON_POSITIVE)
			{
				dismiss(0);
			}else if (which==DialogInterface.BUTTON_NEGATIVE)
			{
				dismiss(1);
			}else if (which==DialogInterface.BUTTON_NEUTRAL)
			{
				dismiss(2);
			} 
		}
	};
	/**
	 * Only the positive button acts: it removes the active modifier and refreshes the open-checks
	 * save/edit button. Any other button just closes the dialog.
	 */
	final DialogInterface.OnClickListener alert_yeslistenerDeleteMod = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			if (which==DialogInterface.BUTTON_POSITIVE)
			{
				removeModItemDirectly(menuCtrl.activeModItemObj);
				if (mainActivity instanceof OpenChecksActivity)
				{
					OpenChecksActivity.getInstance().refreshSaveEditButton();
				}
			} 
		}
	};
	/**
	 * Closes the whole activity whatever button was pressed.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() 
	{
		public void onClick(DialogInterface dialog, int which) 
		{
				mainActivity.finish();
		}
	};
	
	OrderController orderCtrl;  
	MenuController srcCtrl;
	/**
	 * type_alert decides what dismiss() does with a button index, so each dialog-opening method
	 * sets it before showing its dialog.
	 */
	int type_alert,state;
	/**
	 * Static so the static showItemModifier can look up menu items; a constructor must have run
	 * first to set it.
	 */
	static MenuItemController menuCtrl;
	/**
	 * Names the request in flight, and response_hander uses it to pick how to read the reply; -1
	 * once handled.
	 */
	int typeloading;
	/**
	 * Written by the request thread and read by the handler after the message is posted.
	 * checkError() rewrites it in place.
	 */
	String theXML;  
	public ExpandableListView listExpandView;
	public static ViewCheckControllor instance;

	OrderItemObj selectItem,longPressedItem; 
	ModifierItemObj selectMItem;  
	
	TextView  textviewCheckID, textviewCheckTotal;
	/**
	 * Static and replaced by every constructor that builds the list, so getAdapter() and
	 * handlerRefreshList always see the newest list.
	 */
	public static OrderedItem_Expandable_Adapter adapter;
	HYDEMenuController hyde_srcCtrl;
	SessionController sess;
	MenuObj activeMenu;
	ItemListController ilContr;  
	ArrayList<IGROAMObj> items;
	
	/**
	 * Lets other code redraw the list via a message. It requires buildContentList() to have run,
	 * because it does not check adapter for null.
	 */
	public static Handler handlerRefreshList = new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};
	
	//constructor for tablets
	public ViewCheckControllor(View mainView) {
		super(null);
		// Each new controller replaces the static instance returned by getInstance().
		instance = this;
		
		this.mainView = mainView;
		orderCtrl = OrderController.getInstance();
		menuCtrl = MenuItemController.getInstance();
		srcCtrl = MenuController.getInstance();
		hyde_srcCtrl = HYDEMenuController.getInstance();
		sess = SessionController.getInstance();
		
		
		textviewCheckID = mainView.findViewById(R.id.textView_CheckID);
		listExpandView = mainView.findViewById(R.id.list_ItemChecks);
		//get expandview at activity
		if(orderCtrl.activeObj != null){
			items = orderCtrl.activeObj.getDisplayableItems();
			buildContentList(mainView.getContext());
			displayHeaderOrderInfor(orderCtrl.activeObj);
		}
	}
	
	//Private constructor for mobile
	private ViewCheckControllor(Activity mainActivity) {
		super(null);
		instance = this;
		
		this.mainActivity = mainActivity;
		orderCtrl = OrderController.getInstance();
		menuCtrl = MenuItemController.getInstance();
		srcCtrl = MenuController.getInstance();
		hyde_srcCtrl = HYDEMenuController.getInstance();
		sess = SessionController.getInstance();
		
		
		textviewCheckID = mainActivity.findViewById(R.id.textView_CheckID);
		listExpandView = mainActivity.findViewById(R.id.list_ItemChecks);
		//get expandview at activity
		if(orderCtrl.activeObj != null){
			items = orderCtrl.activeObj.getDisplayableItems();
			buildContentList(mainActivity);
			displayHeaderOrderInfor(orderCtrl.activeObj);
		}
	}
	
	@Override
	protected void buildContent() {
		
	}
	protected void buildContentList(Context context){
		// The adapter holds the same items list that later edits reassign through adapter.groups.
		adapter = new OrderedItem_Expandable_Adapter(this,context, items);
		listExpandView.setAdapter(adapter);
		listExpandView.setItemsCanFocus(false);
		listExpandView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

	}
	
	public static OrderedItem_Expandable_Adapter getAdapter(){
		return adapter;
	}
	
	//update the header: display the check ID
		public void displayHeaderOrderInfor(OrderObj orderObj)
		{
			// An open order shows "CHECK #" plus its display id. A null or closed order clears the
			// id and hides the total view when one is attached.
			if (orderObj!=null && !orderObj.isClosed()){
				textviewCheckID.setText("CHECK #"+orderObj.getOrder_idForDisplay());
				textviewCheckID.setVisibility(View.VISIBLE);
				}else{
				textviewCheckID.setText("");
				if (textviewCheckTotal != null) {
					textviewCheckTotal.setText("");
					textviewCheckTotal.setVisibility(View.GONE);
				}
			}
		}
		
		//refresh the displayed check ID
		public void refreshCheckID(){
			// Requires a non-null active order.
			textviewCheckID.setText("CHECK #"+orderCtrl.activeObj.getOrder_idForDisplay());

		}
		//factory for tablets
		public static ViewCheckControllor getInstance(View mainView){
			return new ViewCheckControllor(mainView);
		}
		//factory for mobile
		public static ViewCheckControllor getInstance(Activity mainActivity){
			return new ViewCheckControllor(mainActivity);
		}
		
		public static ViewCheckControllor getInstance(){return instance;}
		public void saveDone()
		{
			// Reached after a save whose order already has receipt text.
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		} 
		
			public void changeQty(View sender)
			{
				// The quantity screen edits whatever item was last stored by showCtxMenus().
				menuCtrl.setActiveOrderItemObj(selectItem);
			    IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
			}
			
			public void askDiscard()
			{
				type_alert = Constant.ALERT_DISCARD;
				// dismiss() deletes the temp check only for index 1, the second button here.
				String[] buttons = {"NO", "YES"};
				ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_discard_check),buttons, alert_yeslistener);
			} 
			
			public void confirm(View sender)
			{
				// Type 22 makes a later index 1 in dismiss() remove selectItem.
				type_alert=22;
				String[] buttons = {mainActivity.getString(R.string.cancel), mainActivity.getString(R.string.continue_lb)};
				ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), buttons, alert_yeslistener);
			}
			
			public void showMCtxMenus(ModifierItemObj m_order_item, int idx)
			{ 
				selectMItem = m_order_item; 
				MenuItemController oController = MenuItemController.getInstance();
				// The modifier becomes the active object and the active order item is cleared, so
				// the next screen works on the modifier alone.
				oController.setActiveModItemObj(selectMItem);
				oController.setActiveOrderItemObjToNull(this.getClass().getSimpleName());
				// dismiss() adds one to the index for this menu when seats are prompted, so index
				// 0 removes, 1 changes quantity and 2 changes seat.
				type_alert=Constant.ALERT_MOD_CONTEXT;
				if (sess.config.prompt_seats.equalsIgnoreCase("True"))
				{
					String[] buttons = {"REMOVE ITEM", "CHANGE QTY", "CHANGE SEAT"};
					 ViewUtils.showDialogs(mainActivity, "Options",buttons, alert_yeslistener);
				} else {
					String[] buttons = { "DONE", "REMOVE ITEM", "CHANGE QTY"};
					 ViewUtils.showDialogs(mainActivity, "Options",buttons, alert_yeslistener);
				}
				
			}
			
			public void showModCtxMenus(ModifierItemObj m_order_item)
			{ 
				selectMItem = m_order_item; 
				MenuItemController oController = MenuItemController.getInstance();
				oController.setActiveModItemObj(selectMItem);
				oController.setActiveOrderItemObjToNull(this.getClass().getSimpleName());
				// Uses its own listener, so this confirm never goes through dismiss() or
				// type_alert.
				String[] buttons = {"Yes", "Cancel"};
				ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), buttons, alert_yeslistenerDeleteMod);
			}
			
			public void showCtxMenus(OrderItemObj order_item, int idx)
			{ 
				selectItem = order_item; 
				MenuItemController oController = MenuItemController.getInstance();
				oController.setActiveOrderItemObj(order_item);
				oController.setActiveModItemObj(null);
				// With seats prompted, dismiss() reads index 0 as remove, 1 as quantity and 2 as
				// seat; without seats, index 0 does nothing.
				type_alert=Constant.ALERT_CONTEXT;
				if (sess.config.prompt_seats.equalsIgnoreCase("True"))
				{
					String[] buttons = { "REMOVE ITEM", "CHANGE QTY", "CHANGE SEAT"};
					 ViewUtils.showDialogs(mainActivity, "Options",buttons, alert_yeslistener);
				} else {
					String[] buttons = { "DONE", "REMOVE ITEM", "CHANGE QTY"};
					 ViewUtils.showDialogs(mainActivity, "Options",buttons, alert_yeslistener);
				}
			}
			
			public void requireModi()
			{
				type_alert=Constant.ALERT_REQUIRE_MODI;
				// Reads the button text of the menu item currently active in MenuItemController.
				String msg =  String.format(mainActivity.getString(R.string.require_mods), menuCtrl.activeObj.item_button_text );
				ViewUtils.showOkDialog(mainActivity, msg); 
			}
			
		public void saveOrder()
		{
			// Set before the request so the handler reads the reply for this save.
			typeloading=18;
			OrderObj order = orderCtrl.activeObj;
			// An unchanged order sends nothing and only shows a message.
			if (!order.isHaveChange())
			{
				ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_no_changed), mainActivity.getString(R.string.plz_correct) );
			}else{
				// The temp copy is saved before the request is built, so a failed send still
				// leaves local edits.
				orderCtrl.saveTemp();
				SoapObject _soapRequest = orderCtrl.createSendOrderRequest();
				call(_soapRequest,R.string.saving_check);
			}
		}
		
		public void removeModItem(ModifierItemObj item){
			// Removes the modifier from both the saved and the pending lists by modifier_id.
			orderCtrl.activeObj.removeModifier(item.modifier_id, item.orderitem_id);
			orderCtrl.activeObj.removePendingModifier(item.modifier_id);
			
			//After any modifications
			items = orderCtrl.activeObj.getDisplayableItems();
			
			adapter.groups = items;
			adapter.notifyDataSetChanged();
			if (mainActivity instanceof OpenChecksActivity)
			{
				OpenChecksActivity.getInstance().refreshSaveEditButton();
			}
			
			// Updates the header directly, without refresh()'s visibility check.
			displayHeaderOrderInfor(orderCtrl.activeObj);
		}
		
		public void incMod (ModifierItemObj item){
			// Edits the quantity in place and marks the order changed so saveOrder() will send it.
			item.modifier_quantity++;
			orderCtrl.activeObj.setChange(true);
			
			//After any modifications
			adapter.groups = items;
			refresh();
		}
		
		public void incOItem(OrderItemObj item) {
			item.item_quantity++;
			orderCtrl.activeObj.setChange(true);
		
			//After any modifications
			adapter.groups = items;
			refresh();
		}
				
		public void removeModItemDirectly(ModifierItemObj item){
			// removeModItem() already rebuilds and notifies; this rebuild then also runs
			// refresh().
			removeModItem(item);
			//After any modifications
			items = orderCtrl.activeObj.getDisplayableItems();
			adapter.groups = items;
			refresh();
		}
		public void refreshList(){
			if(adapter != null){
			adapter.notifyDataSetChanged();
			}
		}
				
		public void refresh(){
			// Redraws only while the tablet activity shows check details. Exceptions are printed
			// and swallowed.
			if (orderCtrl.activeObj!=null && IGROAMTabletActivity.getInstance().isViewCheckDetails()){
				try{
			
				adapter.notifyDataSetChanged();
				displayHeaderOrderInfor(orderCtrl.activeObj);
				if (mainActivity instanceof OpenChecksActivity)
				{
					OpenChecksActivity.getInstance().refreshSaveEditButton();
				}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			}
		}
		
		public void removeItem(OrderItemObj item)
		{
			// Rebuilds the display list because removing an item also removes its rows.
			orderCtrl.activeObj.removeItem(item);
			items = orderCtrl.activeObj.getDisplayableItems();
			
			adapter.groups = items;
			refresh();
		}
		
		/**
		 * Every type_alert test runs in sequence, not as else-if. The button index means something
		 * different for each type_alert: ALERT_REQUIRE_MODI is require modifiers, ALERT_DISCARD
		 * discard, ALERT_RECEIPT save result, 22 and 29 remove confirms, ALERT_MOD_CONTEXT and
		 * ALERT_CONTEXT the option menus.
		 */
		public void dismiss(int buttonIndex)
		{
			if (type_alert==Constant.ALERT_REQUIRE_MODI)
			{
				// Any button on the require-modifiers message returns to the new-check view.
				IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
			}
			if (type_alert==Constant.ALERT_DISCARD&& buttonIndex==1)
			{
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);  
				IGROAMApplication.getInstance().displayView(21); 
			}
			if (type_alert==Constant.ALERT_RECEIPT)  
			{
				// Example: with receipt text set, index 1 opens the receipt view and index 0 the
				// main screen; index 1 with no receipt text does nothing.
				if (buttonIndex==1 && orderCtrl.activeObj.receipt_text!=null){
					IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
				}
				if (buttonIndex==0)
				{
					IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
				}
			} 
			// The 22 and 29 checks come before the ALERT_MOD_CONTEXT and ALERT_CONTEXT blocks, which
			// reassign type_alert to 29 or 22. A reassignment therefore takes effect only on the next
			// button press, after the confirm dialog. Putting these checks lower would remove the item
			// at once.
			if(type_alert==22&&buttonIndex==1) //remove
				removeItem(selectItem);
			if(type_alert==29&&buttonIndex==1) //remove
				removeModItem(menuCtrl.activeModItemObj);
			
			if(type_alert==Constant.ALERT_MOD_CONTEXT){
				// Shifts the index by one when seats are prompted, e.g. index 2 becomes 3 and
				// opens the seat view.
				if (sess.config.prompt_seats.equalsIgnoreCase("True"))
					buttonIndex++;
				if(buttonIndex==1){
					// Switches to the modifier-remove confirm; its Continue (index 1) removes the
					// active modifier on the next press.
					type_alert=29;
					
					String[] buttons = {"Cancel", "Continue"};
					ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), buttons, alert_yeslistener);
				}
				if(buttonIndex==2){
					IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY); 
				}
				if (buttonIndex==3){
					IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
				}
			}
			if(type_alert==Constant.ALERT_CONTEXT){
				if (sess.config.prompt_seats.equalsIgnoreCase("True"))
				{
					if(buttonIndex==0){
						// Switches to the item-remove confirm; its Continue (index 1) removes
						// selectItem on the next press.
						type_alert=22;
						
						String[] buttons = {"Cancel", "Continue"};
						ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), buttons, alert_yeslistener);
					}
					if(buttonIndex==1){
						IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY); 
					}
					if (buttonIndex==2){
						IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
					} 
				} else {
					if(buttonIndex==1){
						type_alert=22;
						String[] buttons = {"Cancel", "Continue"};
						ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), buttons, alert_yeslistener);
					}
					if(buttonIndex==2){
						IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
					} 
					if(buttonIndex==3){
						IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
					} 
				}
			}
		}
		public void edit(){
			saveOrder(); 
		}
		@Override
		public void back (){
			// Closes any pending wait screen before leaving, so a late reply has no screen to
			// update.
			closeWaitingCallback();
			if (orderCtrl.activeObj.isHaveChange())
			{
				IGROAMApplication.getInstance().displayView(21);
			}else{
				IGROAMApplication.getInstance().displayView(21);
			}
		}
		public void preAuth(){
			// Clears the room search so the payment flow starts empty.
			RoomAccountController.getInstance().searchRoom = "";
			IGROAMApplication.getInstance().displayView(Constant.IDX_PAYMENTTYPE);
		}
		private void closeWaitingCallback(){
			// Clearing callback afterwards makes a second call do nothing.
			if (callback!=null){
				((WaitScreen)callback).closeWaitScreen(); callback = null;
			}
		}
		
		public void viewMenus(){
			closeWaitingCallback();
			IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
		}
		
		public void showItemLongPressMenus(View view, OrderItemObj orderItem){
			longPressedItem = orderItem;
			IGROAMApplication.log(this.getClass().getSimpleName(), "longPressedItem="+longPressedItem.item_id); 
			// Uses mainView, which only the tablet constructor sets.
			SpecialInstructionController.showDialogOptions(mainView,longPressedItem); 
		}
		
		public void getReceipt()
		{   
			typeloading=Constant.LOAD_RECEIPT;  
			// Sends the same order request as a save. Only the wait text depends on pending
			// changes, and the handler's receipt branch reads the reply.
			SoapObject _soapRequest = orderCtrl.createSendOrderRequest(); 
			if (orderCtrl.activeObj.isHaveChange()){
				call(_soapRequest, R.string.saving_check);
			} else
				call(_soapRequest, R.string.getting_reciept);

		}

		@Override
		public void onClick(View v) {
			
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long id) {

			return false;
		}
		@Override
		public void clearMetaKeyState(View view, Editable content, int states) {
		}
		@Override
		public int getInputType() {
			// TYPE_NULL means no soft keyboard is requested for this listener.
			return InputType.TYPE_NULL;
		}
		@Override
		public boolean onKeyDown(View view, Editable content, int keyCode,KeyEvent event) {
			// DPAD center is consumed with no action; Home and Back both run back().
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				back();
				return true;
			}
			return false;
		}
		@Override
		public boolean onKeyOther(View view, Editable text, KeyEvent event) {
			return false;
		}
		@Override
		public boolean onKeyUp(View view, Editable content, int keyCode,KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){ 
				return true;
			}
			return false;
		}
		
		private boolean checkError()
		{
			boolean rc=false;
			// The reply carries escaped markup; unescaping it here lets the tag lookups and the
			// later Xml.parse see real tags.
			theXML=theXML.replaceAll("&lt;", "<");
			theXML=theXML.replaceAll("&gt;", ">");
			if (!MiscUtils.getTagContent(theXML, "service-completion-status", false).equalsIgnoreCase("ok"))
			{
				String error = MiscUtils.getTagContent(theXML, "error", false);
				String error2 = MiscUtils.getTagContent(theXML, "service-error-display-message", false);
				
				// Example: status "failed" with an empty error and a display message shows that
				// message. If both are empty, false is returned and the handler goes on to parse.
				if (error.trim().length()==0)
				{
					if (error2.trim().length()!=0)
					{
						ViewUtils.showOkDialog(mainActivity, error2);
						rc=true;
					}
				}else{
					ViewUtils.showOkDialog(mainActivity, error, error2);
					rc=true;
				}
			}
			return rc;
		} 
		
		protected void call(SoapObject soapObject) {
			// Uses the generic processing message for the wait screen.
			call(soapObject,R.string.processing);
		}
		@Override
		protected void call(final SoapObject soapObject, int messageid){
			// The wait screen's callback posts to response_hander, so handling moves off the
			// request thread.
			callback=new WaitScreen(mainActivity,messageid){
				public void callback(String data) {
					super.callback(data);
					response_hander.sendEmptyMessage(0); 
				}
			};
			Runnable requestthread;
			requestthread=new Runnable() {
				@Override
				public void run() {
					try{ 
						theXML=MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
						// Also called on failure with the network-issue text, so the wait screen
						// and handler always run once.
						callback.callback(theXML);
					}catch (Exception e) {
						e.printStackTrace();
						theXML=String.format(mainActivity.getString(R.string.network_issue), e.getMessage());
						if (callback!=null)
							callback.callback(theXML);
					}
				}
			};
			(new Thread(requestthread)).start();
			// Saved so retry() can resend the same request with the same message.
			_soapObject = soapObject;
			_messageId = messageid;
		}
		@Override
		public void retry()
		{
			// typeloading is not reset, so the retried reply goes to the same handler branch.
			call(_soapObject, _messageId);
		}

		public void showItemModifier(OrderItemObj itemObj) {
			// Installs a new item-list controller on the tablet activity before the modifier
			// dialog opens.
			IGROAMTabletActivity.getInstance().controller = new ItemListController(mainActivity,true);
			ViewCheckControllor.showItemModifier(mainActivity,	R.string.modifier,
					itemObj); 
		}
		
	//Item Modifier Template	
			public static AlertDialog showItemModifier(Context context, int questionResId, 
					OrderItemObj itemObj) { 
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater l =  LayoutInflater.from(context);
		        final View optionView = l.inflate(R.layout.item_modifier_dialog, null);
		        final AlertDialog dlg = builder.setMessage(questionResId).create();
		        dlg.setView( optionView); 
		        
		        GridView gridModifier = optionView.findViewById(R.id.gridModifier);
		        gridModifier.setVisibility(View.VISIBLE);
				
				// Looks up the menu item by the order item's item_id to get its modifier list.
				ItemObj itemObjXX = menuCtrl.getItem(itemObj.item_id);
				ArrayList<IGROAMObj> modsList =  convertFromObject(itemObjXX.getModifiers());
				
				// The grid is still shown with an empty list; only the message changes.
				if (modsList.size() == 0){
					dlg.setMessage(context.getString(R.string.no_modifier));
				}
				
				final BaseAdapter adapterMods = new ItemModifierViewAdapter(optionView.getContext(), modsList);
				
				gridModifier.setAdapter(adapterMods);
				adapterMods.notifyDataSetChanged();
				
				
				DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// The OK button refreshes CheckDetailsController's adapter, not this
						// class's adapter, then closes the dialog.
						CheckDetailsController.adapter.notifyDataSetChanged();
						dlg.dismiss();
					} 
				};
		       
				dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
				dlg.show();
				
				return dlg;
			 } 
			
			 private static ArrayList<IGROAMObj> convertFromObject(
					 ArrayList<Object> modsList) {
				 ArrayList<IGROAMObj> arr = new ArrayList<IGROAMObj>();
				 for (int i=0;i<modsList.size();i++){
					 // Each element must be an IGROAMObj, or the cast throws ClassCastException.
					 // An empty input gives an empty list.
					 IGROAMObj obj = (IGROAMObj)modsList.get(i);
					 arr.add(obj);
					 
				 }
				return arr;
			}
	
}
