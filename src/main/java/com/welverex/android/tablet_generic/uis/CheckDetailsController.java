/*
 * Drives the check-details list: it shows the active order's displayable items in an expandable
 * list, opens option dialogs for items and modifiers, and sends the order to a SOAP service. Most
 * option dialogs route their button presses through alert_yeslistener into dismiss(), which picks
 * its branch from type_alert, so each method sets that field before it opens its dialog. Service
 * calls run on a worker thread through call(). The reply is stored in theXML and handled by
 * response_hander, which branches on typeloading, set by saveOrder() or getReceipt() before they
 * call. The static instance and adapter let other code reach the most recently built controller
 * and its list.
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

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class CheckDetailsController  extends Controller implements View.OnClickListener,
		AdapterView.OnItemLongClickListener ,KeyListener{
	/**
	 * Each constructor call overwrites this, so getInstance() returns the latest controller, or
	 * null before the first one is built.
	 */
	public static CheckDetailsController instance; 
	public ExpandableListView listExpandView;
	/**
	 * Static and replaced by buildContent() and displayHeaderOrderInfor(). handlerRefreshList and
	 * the modifier dialog's OK button redraw whichever adapter was installed last.
	 */
	public static OrderedItem_Expandable_Adapter adapter;
	/**
	 * Created when the class loads and bound to that thread's looper. Every message redraws the
	 * list whatever its what value, so adapter must already be set.
	 */
	public static Handler handlerRefreshList = new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Snapshot from getDisplayableItems(). Methods that add or remove entries fetch it again and
	 * assign it to adapter.groups before redrawing.
	 */
	ArrayList<IGROAMObj> items;
	MenuObj activeMenu;
	OrderController orderCtrl;
	QuickAction itemQuickAction;
	static MenuItemController menuCtrl;
	MenuController srcCtrl;
	SessionController sess;
	String theXML;
	OrderItemObj longPressedItem;
	int state;
	/**
	 * type_alert selects the dismiss() block for the next dialog button. typeloading selects the
	 * response_hander branch for the next service reply and is reset to -1 once handled.
	 */
	int type_alert,typeloading;
	public CheckDetailsController(Activity activity) {
		super(null);
		instance = this;
		mainActivity = activity; 
		orderCtrl = OrderController.getInstance();
		menuCtrl = MenuItemController.getInstance();
		srcCtrl = MenuController.getInstance();
		sess = SessionController.getInstance();
		// The activity's layout must contain list_ItemChecks. Otherwise the next line throws
		// before the try block can catch anything.
		listExpandView = activity.findViewById(R.id.list_ItemChecks);
        listExpandView.setVisibility(View.VISIBLE);
        // If there is no active order or fetching items fails, the trace is printed and no adapter
        // is set on this list.
        try {
			items = orderCtrl.activeObj.getDisplayableItems();
			buildContent();
		} catch (Exception e) {
			e.printStackTrace();
		}        
	}
	@Override
	protected void buildContent() {
		adapter =  new OrderedItem_Expandable_Adapter(mainActivity, items);
		listExpandView.setAdapter(adapter);
		listExpandView.setItemsCanFocus(false);
		// Single choice mode lets the list highlight at most one row at a time.
		listExpandView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
	}
	
	public ExpandableListView getListExpandView() {
		return listExpandView;
	}
	
	
	
	
      @Override
	public void onClick(View v) {
	}

	/**
	 * Only empties the list, when there is no order or its status is "closed" (any letter case).
	 * For any other status it does nothing. A non-null order needs a non-null status.
	 */
	public void displayHeaderOrderInfor(OrderObj orderObj){
    	if(orderObj == null || orderObj.status.equalsIgnoreCase("closed")){
    		listExpandView = mainActivity.findViewById(R.id.list_ItemChecks);
        	adapter =  new OrderedItem_Expandable_Adapter(mainActivity, new ArrayList<IGROAMObj>());
        	listExpandView.setAdapter(adapter);	
    	}
    	
    }
	
	public static CheckDetailsController getInstance(){
		return instance;
	}

	OrderItemObj selectItem;
	 ItemListController ilContr;
	 
	 /**
	  * Uses selectItem, which showCtxMenus() sets; it stays null if no item menu has been opened
	  * yet.
	  */
	 public void changeQty(View sender){
		 menuCtrl.setActiveOrderItemObj(selectItem);
		 IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
	 }
	 /**
	  * In dismiss(), only button index 1 deletes the temporary check; every other index leaves it
	  * alone.
	  */
	 public void askDiscard(){
		 type_alert = Constant.ALERT_DISCARD;
		 String[] btnCaption = {"NO" , "YES"};
		 ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_discard_check), btnCaption, alert_yeslistener);
	 }
	 public void confirm(View sender){
		 // 22 is the remove-item confirmation that dismiss() tests; index 1 removes selectItem.
		 type_alert = 22;
		 String[] btnCaption = {mainActivity.getString(R.string.cancel) , mainActivity.getString(R.string.continue_lb)};
    	 ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), btnCaption, alert_yeslistener);
	 }
	 ModifierItemObj selectMItem;
	 /**
	  * Clears the active order item so the following screens act on the modifier. The button
	  * indices are read by the type ALERT_MOD_CONTEXT block in dismiss().
	  */
	 public void showMCtxMenus(ModifierItemObj m_order_item,int idx){
		 selectMItem = m_order_item;
		 MenuItemController oController = MenuItemController.getInstance();
		 oController.setActiveModItemObj(selectMItem);
		 oController.setActiveOrderItemObjToNull(this.getClass().getSimpleName());
		 
		 type_alert = Constant.ALERT_MOD_CONTEXT;
		 // After the shift in dismiss(), option 1 is remove, 2 is quantity and 3 is seat. With
		 // seats, the third button (index 2) becomes option 3 and opens the seat view. Without
		 // seats, the first button gives option 0, which matches no case.
		 if(sess.config.prompt_seats.equalsIgnoreCase("True")){
			 String[] btnCaption = {"REMOVE ITEM" , "CHANGE QTY", "CHANGE SEAT"};
			 ViewUtils.showDialogs(mainActivity, "Options", btnCaption, alert_yeslistener);
		 }else{
			 String[] btnCaption = {"DONE" , "REMOVE ITEM", "CHANGE QTY"};
			 ViewUtils.showDialogs(mainActivity, "Options", btnCaption, alert_yeslistener);
		 }
	 }
	 
	 
	 /**
	  * Uses alert_yeslistenerDeleteMod instead of dismiss(), so type_alert is left untouched and
	  * only the positive button removes the modifier.
	  */
	 public void showModCtxMenus(ModifierItemObj m_order_item){
		 selectMItem = m_order_item;
		 MenuItemController oController = MenuItemController.getInstance();
		 oController.setActiveModItemObj(selectMItem);
		 oController.setActiveOrderItemObjToNull(this.getClass().getSimpleName());
		 String[] liststr = {"Yes", "Cancel"};
		 ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), liststr, alert_yeslistenerDeleteMod);
	 }
	 
	 /**
	  * Clearing the active modifier makes the quantity and seat screens act on the order item. The
	  * ALERT_CONTEXT block in dismiss() maps both menus' indices itself.
	  */
	 public void showCtxMenus(OrderItemObj order_item,int idx){
		 selectItem = order_item;
		 MenuItemController oController = MenuItemController.getInstance();
		 oController.setActiveOrderItemObj(order_item);
		 oController.setActiveModItemObj(null);
		 type_alert = Constant.ALERT_CONTEXT;
		 if(sess.config.prompt_seats.equalsIgnoreCase("True")){
			 String[] btnCaption = {"REMOVE ITEM" , "CHANGE QTY", "CHANGE SEAT"};
			 ViewUtils.showDialogs(mainActivity, "Options", btnCaption, alert_yeslistener);
		 }else{
			 String[] btnCaption = {"DONE" , "REMOVE ITEM", "CHANGE QTY"};
			 ViewUtils.showDialogs(mainActivity, "Options", btnCaption, alert_yeslistener);
		 }
		 
	 }
	 
	 
	 
	 public void requireModi(){
			type_alert = Constant.ALERT_REQUIRE_MODI;
			String msg = mainActivity.getString(R.string.require_mods);
			// The require_mods string is a format pattern, and the active menu item's button text
			// fills its placeholder.
			msg = String.format(msg, menuCtrl.activeObj.item_button_text);
			ViewUtils.showOkDialog(mainActivity, msg);
	 }
	 
	 public void saveOrder(){
		 // response_hander reads this value to pick how it handles the save reply.
		 typeloading = 18;
		 OrderObj order = orderCtrl.activeObj;
		 // An unchanged order only shows a notice, and nothing is sent.
		 if(!order.isHaveChange()){
			 ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_no_changed), mainActivity.getString(R.string.plz_correct));
		 }else{
			 // The temporary copy is saved before the request is built and sent.
			 orderCtrl.saveTemp();
			 SoapObject soapObject = orderCtrl.createSendOrderRequest();
			 call(soapObject, R.string.saving_check);
		 }
	 }
	
	 /**
	  * Removes the modifier both from its order item and from the pending list, then rebuilds the
	  * displayed items. It also updates the save/edit button when hosted by OpenChecksActivity,
	  * and empties the list if the order is now closed.
	  */
	 public void removeModItem(ModifierItemObj item){
		 orderCtrl.activeObj.removeModifier(item.modifier_id, item.orderitem_id);
		 orderCtrl.activeObj.removePendingModifier(item.modifier_id);
		 items = orderCtrl.activeObj.getDisplayableItems();
		 adapter.groups = items;
		 adapter.notifyDataSetChanged();
		 if(mainActivity instanceof OpenChecksActivity){
			 OpenChecksActivity.getInstance().refreshSaveEditButton();
		 }
		 displayHeaderOrderInfor(orderCtrl.activeObj);
	 }
	 
	 
	 /**
	  * Increments in place with no upper limit. Marking the order changed is what lets saveOrder()
	  * send it instead of reporting no change.
	  */
	 public void incMod(ModifierItemObj item){
		 item.modifier_quantity++;
		 orderCtrl.activeObj.setChange(true);
		 adapter.groups = items;
		 refresh();
	 }
	 
	 public void incOItem(OrderItemObj item){
		 item.item_quantity++;
		 orderCtrl.activeObj.setChange(true);
		 adapter.groups = items;
		 refresh();
	 }
	 
	 /**
	  * removeModItem() already rebuilds and redraws; the rebuild and refresh() here repeat that on
	  * the updated order.
	  */
	 public void removeModItemDirectly(ModifierItemObj item){
		 removeModItem(item);
		 items = orderCtrl.activeObj.getDisplayableItems();
		 adapter.groups = items;
		 refresh();
	 }
	 
	 /**
	  * Unlike refresh(), this is a no-op when no adapter exists yet.
	  */
	 public void refreshList(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	 }
	 
	 /**
	  * Requires a non-null adapter. The header check may then replace the adapter with an empty
	  * one if the order is closed.
	  */
	 public  void refresh() {
		    adapter.notifyDataSetChanged();
			displayHeaderOrderInfor(orderCtrl.activeObj);
			if(mainActivity instanceof OpenChecksActivity){
				OpenChecksActivity.getInstance().refreshSaveEditButton();
			}
		    
	}
	 
		 
	 /**
	  * The order object owns the item list. The displayed groups are rebuilt from it afterwards,
	  * not edited directly.
	  */
	 public void removeItem(OrderItemObj item){
		 orderCtrl.activeObj.removeItem(item);
		 
		 items = orderCtrl.activeObj.getDisplayableItems();
		 adapter.groups = items;
		 refresh();
	 }
	 
	    /**
	     * The blocks are tested in order, and some of them set a new type_alert before opening a
	     * follow-up dialog. Each new value belongs to a block already passed (ALERT_MOD_CONTEXT sets
	     * 29, ALERT_CONTEXT sets 22), so one press runs one block. Moving a block below the one that
	     * sets its value would run both.
	     */
	    public void dismiss(int buttonIndex) {
	        if(type_alert==Constant.ALERT_REQUIRE_MODI){
	        	IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
	        }
	        if(type_alert==Constant.ALERT_DISCARD){
	        	 switch(buttonIndex){
	        	 case 1:
	        		 orderCtrl.deleteTempCheck(orderCtrl.activeObj);
	        		 // Index 1 deletes the temporary check before switching to view 21.
	        		 IGROAMApplication.getInstance().displayView(21);
	        		 break;
	        	 default:
	        		 break;
	        	 }
	        }
	        if(type_alert==Constant.ALERT_RECEIPT){
	        	switch(buttonIndex){
	        	case 1:
	        		// The receipt view opens only if a receipt text was stored. Otherwise index 1
	        		// does nothing.
	        		if(orderCtrl.activeObj.receipt_text != null){
	        			IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
	        		}
	        		break;
	        	case 0:
	        		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	        		break;
	        	}
	        }
	        if(type_alert==22){
	        	switch(buttonIndex){
	        	case 1:
	        		removeItem(selectItem);
	        		break;
	        	}
	        	 
	        }	        
	        if(type_alert == 29){
	        	switch(buttonIndex){
	        	case 1:
	        		// Removes the modifier that showMCtxMenus() made active in menuCtrl.
	        		removeModItem(menuCtrl.activeModItemObj);
	        		break;
	        	}
	        }
	        if(type_alert == Constant.ALERT_MOD_CONTEXT){
	        	// with seats the menu has no leading "DONE" button, so shift to the same option numbering
	        	int option = sess.config.prompt_seats.equalsIgnoreCase("True") ? buttonIndex + 1 : buttonIndex;
	        	switch(option){
	        	case 1:
	        		type_alert = 29;
	        		String[] liststr = {"Cancel", "Continue"};
	        		ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), liststr, alert_yeslistener);
	        		break;
	        	case 2:
	        		IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
	        		break;
	        	case 3:
	        		IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
	        		break;
	        	}
	        }
	        // With seats the three buttons map to remove, quantity and seat at indices 0 to 2.
	        // Without seats, index 0 (DONE) matches no case, and indices 1 and 2 are remove and
	        // quantity.
	        if(type_alert == Constant.ALERT_CONTEXT){
	        	if(sess.config.prompt_seats.equalsIgnoreCase("True")){
		        	 switch(buttonIndex){
		        	 case 0:
		        		 type_alert = 22;
		        		 String[] liststr = {"Cancel", "Continue"};
		        		 ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), liststr, alert_yeslistener);
		        		 break;
		        	 case 1:
		        		 IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
			        	 break;
		        	 case 2:
		        		 IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
			        	 break;
		        	 }
	        	}else{
		        	 switch(buttonIndex){
		        	 case 1:
		        		 type_alert = 22;
		        		 String[] liststr = {"Cancel", "Continue"};
		        		 ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.confirm_remove), liststr, alert_yeslistener);
			        	 break;
		        	 case 2:
		        		 IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
			        	 break;
		        	 case 3:
		        		 IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
			        	 break;
		        	 }
	        	}
	        }
	        
	    }
	 
		public void edit(){
			saveOrder();
		}

    
    /**
     * Maps the positive, negative and neutral buttons (BUTTON1 to BUTTON3) to indices 0, 1 and 2.
     * Any other value, such as a list position, is ignored.
     */
    final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON1) {
                dismiss(0);
            }
            if (which == DialogInterface.BUTTON2) {
                dismiss(1);
            }
            if (which == DialogInterface.BUTTON3) {
                dismiss(2);
            }

        }
    };
    
    /**
     * Only the positive button acts. It removes the modifier made active by showModCtxMenus().
     */
    final DialogInterface.OnClickListener alert_yeslistenerDeleteMod = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON1) {
            	removeModItemDirectly(menuCtrl.activeModItemObj);
    			if(mainActivity instanceof OpenChecksActivity){
    				OpenChecksActivity.getInstance().refreshSaveEditButton();
    			}
            }
        }
    };
    
	 final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mainActivity.finish();
			}
		};
	 
	 /**
	  * Closes any open wait screen first. Both branches show view 21, so unsaved changes do not
	  * change where back leads.
	  */
	 @Override
	public void back() {
		closeWaitingCallback();
		if(orderCtrl.activeObj.isHaveChange()){
			IGROAMApplication.getInstance().displayView(21);
		}else{
			IGROAMApplication.getInstance().displayView(21);
		}
	 }
	 public void preAuth(){
		 // Clears the room search before the payment-type screen (IDX_PAYMENTTYPE) opens.
		 RoomAccountController.getInstance().searchRoom = "";
		 IGROAMApplication.getInstance().displayView(Constant.IDX_PAYMENTTYPE);
	 }
	 /**
	  * Setting callback to null also makes a request that fails later skip the callback in
	  * call()'s catch block.
	  */
	 private void closeWaitingCallback(){
		 if(callback != null){
			 ((WaitScreen)callback).closeWaitScreen();
			 callback = null;
		 }
	 }
	 
	 public void viewMenus(){
		 closeWaitingCallback();
		 IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
	 }
		
	 /**
	  * Remembers the pressed item, logs its item_id, and opens the special-instruction options for
	  * it.
	  */
	 public void showItemLongPressMenus(View view,OrderItemObj orderItem){
		longPressedItem = orderItem;
		 IGROAMApplication.log(getClass().getSimpleName(),"longPressedItem=" + longPressedItem.item_id);
			SpecialInstructionController.showDialogOptions(mainActivity, longPressedItem);
	 }
	 /**
	  * Runs on the looper of the thread that built this controller, because call()'s wait-screen
	  * callback posts here instead of handling the reply on the worker thread.
	  */
	 private Handler response_hander = new Handler(){
			public void handleMessage(Message msg) {
				try {
					// The parser delegate is chosen from typeloading before any branch below
					// resets it to -1.
					DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(CheckDetailsController.this.typeloading);
					// checkError() also unescapes theXML and shows any service error. A failed
					// reply gets no further handling here.
					if (!checkError()){
						if(CheckDetailsController.this.typeloading == Constant.LOAD_AUTH_ROOM || CheckDetailsController.this.typeloading == Constant.LOAD_MOD_AUTH){
							typeloading = -1;
							Xml.parse(theXML, hander);
							TenderController tenderCrtl = TenderController.getInstance();
							// The tender comes from TenderController's active index. The order's
							// existing payment is reused, or a new one is created, and gets that
							// tender id.
							TenderObj tender = (TenderObj) tenderCrtl.dataArr.get(tenderCrtl.activeIdx);
							PaymentObj payment;
							if(orderCtrl.activeObj.payment != null){
								payment = orderCtrl.activeObj.payment;
							}else{
								payment = new PaymentObj();
							}
							payment.tender_id = tender.tender_id;
							orderCtrl.activeObj.payment = payment;
						}else if(CheckDetailsController.this.typeloading == Constant.LOAD_RECEIPT){
							typeloading = -1;
							// An empty tag result leaves the existing order_id unchanged.
							String order_number = MiscUtils.getTagContent(theXML, "order-number", false);
							if (order_number.length() > 0) {
								// save the associated order number with this
								// order
								orderCtrl.activeObj.order_id = order_number;				
							}
							
							String receiptText = MiscUtils.getTagContent(theXML, "receipt-text", false);
							
							if (receiptText.length() > 0) {
								// save the receipt information to be displayed
								// later.
								orderCtrl.activeObj.receipt_text = receiptText;
								IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
							} else {
								ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.fail_load_receipt)
										, mainActivity.getString(R.string.fail));
							}
						}
						//For add and edit
						else{
							// Save and edit replies take this branch. Any typeloading other than
							// the auth or receipt values lands here.
							typeloading = -1;
							Xml.parse(theXML, hander);	
							// Set before the dialog opens so that its buttons reach the
							// ALERT_RECEIPT block in dismiss(): index 0 opens the main screen and
							// index 1 opens the receipt.
							type_alert = Constant.ALERT_RECEIPT;
							if(orderCtrl.activeObj.receipt_text != null){
								String[] btnCaption = {mainActivity.getString(R.string.main_screen) , mainActivity.getString(R.string.view_receipt_btn)};
								ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.check_saved_succ), btnCaption, alert_yeslistener);
							}else{
								ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.check_saved_succ));
							}
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					// Parse or handling failures show the network-issue text with the raw reply
					// filled into its placeholder.
					ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), theXML));
				}	
			}
		};
	 /**
	  * Sends the same order request as saving. Only the wait message differs, depending on whether
	  * the order has unsaved changes.
	  */
	 public void getReceipt(){
		 typeloading = Constant.LOAD_RECEIPT;
		 SoapObject soapObject = orderCtrl.createSendOrderRequest();
		 if(orderCtrl.activeObj.isHaveChange()){
			 call(soapObject, R.string.saving_check);
		 }else{
			 call(soapObject, R.string.getting_reciept);
		 }
	 }

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		
		// The centre key is consumed on both key-down and key-up, with no action.
		case KeyEvent.KEYCODE_DPAD_CENTER:
			handled = true;
			break;
			
		// Back and home are consumed and both run back().
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			handled = true;
			back();
			
			break;
			
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}

	@Override
	public int getInputType() {
		// TYPE_NULL means no soft keyboard or text input is tied to this listener.
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
	
	
	public boolean onItemLongClick(AdapterView<?> adaptor, View child,
			int groupPosition, long rowId) {
		// Returning false leaves long presses unconsumed, so the view's normal long-click handling
		// still runs.
		return false;
	}
	
	/**
	 * Shows the service error, if any, and returns true when the response failed.
	 */
	private boolean checkError(){
		boolean hasError = false;
		// Escaped angle brackets are turned back into tags so getTagContent can find elements
		// nested as escaped text.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		String completionStatus = MiscUtils.getTagContent(theXML, "service-completion-status", false);
		
		// A status other than "ok" counts as an error only if the error or display-message tag has
		// text. When both are blank, it returns false.
		if (!completionStatus.equalsIgnoreCase("ok")) {
			String error =  MiscUtils.getTagContent(theXML, "error", false);
			String serviceDiplayError = MiscUtils.getTagContent(theXML, "service-error-display-message",false);
			if(error.trim().length()==0){
				if(serviceDiplayError.trim().length() != 0){
					ViewUtils.showOkDialog(mainActivity, serviceDiplayError);
					hasError = true;
				}
			}else{
				ViewUtils.showOkDialog(mainActivity,error,serviceDiplayError);
				hasError = true;
			}
		}
		return hasError;
	}
	
	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	@Override
	protected void call(final SoapObject soapObject, int messageid) {
		// The wait-screen subclass forwards each reply to response_hander once WaitScreen has
		// handled it.
		callback = new WaitScreen(mainActivity, messageid) {

			@Override
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}

		};
		Runnable requestthread = new Runnable() {
			public void run() {
				try {
					// theXML is written on this worker thread and read later by response_hander
					// and checkError().
					theXML = MiscUtils.callSoap(soapObject.getName(),soapObject, callback);
					callback.callback(theXML);
				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the reply becomes the network-issue message, which then
					// passes through the same response_hander path.
					theXML = String.format(mainActivity.getString(R.string.network_issue),e.getMessage());
					if (callback != null) {
						callback.callback(theXML);
					}
				}

			}
		};
		new Thread(requestthread).start();
		// The request and message are kept so that retry() can resend the same call.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
		
	}
	
	public void showItemModifier(OrderItemObj itemObj) {
		// Replaces the tablet activity's controller with an ItemListController before the modifier
		// dialog opens.
		IGROAMTabletActivity.getInstance().controller = new ItemListController(mainActivity, true);
		showItemModifier( mainActivity, R.string.modifier, itemObj);
	}

	/**
	 * Shows a dialog with the modifiers available for the given order item.
	 */
	public static AlertDialog showItemModifier(Context context, int questionResId, OrderItemObj itemObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.item_modifier_dialog, null);

		AlertDialog dlg = builder.setMessage(questionResId).create();
		dlg.setView(optionView);

		GridView gridModifier = optionView.findViewById(R.id.gridModifier);
		gridModifier.setVisibility(View.VISIBLE);
		// menuCtrl is static and set only by the constructor, so a controller must have been built
		// before this static method runs.
		ItemObj itemObjXX = menuCtrl.getItem(itemObj.item_id);
		ArrayList<IGROAMObj> modsList = convertFromObject(itemObjXX.getModifiers());

		// With no modifiers, the message changes but the grid stays visible, and empty.
		if (modsList.size() == 0) {
			dlg.setMessage(context.getString(R.string.no_modifier));
		}

		BaseAdapter adapterMods = new ItemModifierViewAdapter(
				optionView.getContext(), modsList);
		gridModifier.setAdapter(adapterMods);
		adapterMods.notifyDataSetChanged();

		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Redraws the shared check list so that modifiers picked in the grid appear after
				// OK.
				adapter.notifyDataSetChanged();
				dlg.dismiss();
			}

		};

		dlg.setButton(context.getResources().getString(R.string.ok),
				OK_Listener);
		dlg.show();
		return dlg;
	}

	private static ArrayList<IGROAMObj> convertFromObject(
			ArrayList<Object> modsList) {
		ArrayList<IGROAMObj> arr = new ArrayList<IGROAMObj>();
		for (int i = 0; i < modsList.size(); i++) {
			// Each element is cast, so any modifier that is not an IGROAMObj throws
			// ClassCastException.
			IGROAMObj obj = (IGROAMObj) modsList.get(i);
			arr.add(obj);
		}
		return arr;
	}
	
}
