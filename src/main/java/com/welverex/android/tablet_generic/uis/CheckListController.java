/*
 * Runs the open-checks screen: it binds OrderController's list of orders to a ListView, shows the
 * chosen check's number and total, and sends SOAP requests for open checks, order summaries,
 * receipts and saves. Each request method first sets typeloading and then goes through call(),
 * which runs the SOAP call on a new thread, stores the reply in theXML and, through a WaitScreen
 * callback, posts to response_hander. The handler picks its branch by typeloading, parses the
 * reply and resets typeloading to -1. Pushing all staged checks is a chain: each save reply makes
 * the handler activate the next staged check and push again until push_idx reaches count.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OpenCheckController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.DatabaseController;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.PaymentObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;
import com.welverex.android.tablet_generic.uis.adapter.Item_Adapter;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class CheckListController extends Controller implements View.OnClickListener,
		AdapterView.OnItemClickListener, KeyListener {
	/**
	 * Picks the response_hander branch for the next reply, so it must be set before call(); the
	 * handler reads it only after the network thread has finished.
	 */
	private int typeloading = Constant.LOAD_IGR_AUTH;
	public int selectIdx;
	public BaseAdapter adapter;
	public TextView txtPushAll;
	public ImageButton btnPushAll;
	public ImageButton btnRefresh;
	private TextView textviewCheckID;
	private TextView textviewCheckTotal;
	private OrderController orderCtrl;

	/**
	 * count is the number of checks in the current push run and push_idx is the index of the next
	 * one; the handler stops chaining when they are equal.
	 */
	int count;
	int push_idx;
	private QuickAction checkQuickAction;
	public String last_order_id;
	
	private ListView listView;
	/**
	 * Written by the request thread and read by response_hander after the callback posts its
	 * message; it is null when the SOAP call threw.
	 */
	private String theXML;
	/**
	 * Chooses what dismiss() does: 23 is set by onItemClick, and 33 selects the view-items or
	 * delete-temp-check choice.
	 */
	private int type_alert;
	public SessionController sess;
	LayoutInflater factory;
	public static CheckListController instance;
	private OrderObj longPressedOrder;
	ArrayList<OrderObj> staggingChecks;
	/**
	 * Makes the long-pressed row's order the active order before the menu opens, so the Open and
	 * Discard actions work on that order; returning false does not mark the event as consumed.
	 */
	AdapterView.OnItemLongClickListener listViewItemLongListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos,
				long id) {
			longPressedOrder = (OrderObj) orderCtrl.dataArr.get(pos);
			orderCtrl.setActiveObj(longPressedOrder);
			IGROAMApplication.log(getClass().getSimpleName(),"longPressedOrder CheckID="+longPressedOrder.order_id);
			checkQuickAction.show(view);
			return false;
		}
	};

	
	/**
	 * Registers this object as the static instance, builds the view, and if an order is already
	 * active but activeIdx is negative, sets both activeIdx and selectIdx to 0 before showing the
	 * header.
	 */
	public	CheckListController(Activity mainActivity) {
		super(null);
		instance = this;
		sess = SessionController.getInstance();
		orderCtrl = OrderController.getInstance();

        this.mainActivity = mainActivity;
    	// and call our buildcontent routine

        buildContent();
        if(orderCtrl.activeObj != null){
        	if(orderCtrl.activeIdx < 0){
	        	orderCtrl.activeIdx = 0;
	        	selectIdx = 0;
        	}
        	displayHeaderOrderInfor(orderCtrl.activeObj);
        }
        
	}

	@Override
	protected void buildContent() {

		// first get references to the interesting bits of this view
		
		btnPushAll = mainActivity.findViewById(R.id.buttonPushAll);
		btnRefresh = mainActivity.findViewById(R.id.buttonRefresh);
		txtPushAll = mainActivity.findViewById(R.id.textPushAll);
		textviewCheckID = mainActivity.findViewById(R.id.textView_CheckID);
		textviewCheckTotal = mainActivity.findViewById(R.id.textView_CheckTotal);
		btnPushAll.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		txtPushAll.setOnClickListener(this);
        
        listView = mainActivity.findViewById(R.id.open_checks_list);
        // With no active check, or a closed one, the details screen (when it exists) redraws its
        // header from that order, which may be null.
        if(orderCtrl.activeObj==null||orderCtrl.activeObj.status.equalsIgnoreCase("closed"))
        	if(CheckDetailsController.getInstance()!=null)
        		CheckDetailsController.getInstance().displayHeaderOrderInfor(orderCtrl.activeObj);
		
        
		// load() must run before the adapter is built because Item_Adapter wraps orderCtrl.dataArr
		// itself; later changes to that list show up only after notifyDataSetChanged().
		orderCtrl.load();
		adapter = new Item_Adapter(mainActivity, orderCtrl.dataArr);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		selectIdx=-1;
		// Unsent orders are identified by temp_id and sent ones by order_id.
		if(orderCtrl.activeObj != null)
			if(orderCtrl.activeObj.isNew()){
				last_order_id=orderCtrl.activeObj.temp_id;
			}else
			last_order_id = orderCtrl.activeObj.order_id;
		initCheckQuickAction();
		listView.setOnItemLongClickListener(listViewItemLongListener);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		
		// Clears and then sets the tapped order as active, clears the room account selection and
		// sets type_alert to 23, so a later dismiss(0) fetches this check's summary.
		selectIdx = pos;
		orderCtrl.setActiveObj(null);
		orderCtrl.setActiveObj((OrderObj) orderCtrl.dataArr.get(selectIdx));
		orderCtrl.activeIdx = selectIdx;
		loadPayment(orderCtrl.activeObj.payment.ID);
		RoomAccountController.getInstance().activeObj=null;
		type_alert = 23;
		OpenChecksActivity.getInstance().refreshSaveEditButton();
		orderCtrl.is_opened = true;
		displayHeaderOrderInfor(orderCtrl.activeObj);
		
	}
	public void displayHeaderOrderInfor(OrderObj orderObj){
		// Closed orders and null blank both labels. The total comes from getTempAmount() with at
		// most two fraction digits, so in an English locale 1234.567 shows as $1,234.57.
		if(orderObj!=null&&!orderObj.status.equalsIgnoreCase("closed")){
			textviewCheckID.setText("Check #"+orderObj.getOrder_idForDisplay());
			textviewCheckID.setVisibility(View.VISIBLE);
			double d = orderObj.payment.tender_amount/100.0;
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(2);
			double total = orderObj.getTempAmount();
			textviewCheckTotal.setText("$" + formatter.format(total));
			textviewCheckTotal.setVisibility(View.VISIBLE);
			
		}else{
			textviewCheckID.setText("");
			textviewCheckTotal.setText("");
		}
	}
	public void refreshCheckID(){
		// Needs orderCtrl.activeObj to be non-null.
		textviewCheckID.setText("Check #"+orderCtrl.activeObj.getOrder_idForDisplay());
	}
	private void initCheckQuickAction() {
		
		// The menu positions are 0 Open, 1 Discard and 2 Cancel; the listener acts only on 0 and
		// 1, so Cancel simply closes the menu.
		ActionItem addAction = new ActionItem();
		addAction.setTitle("Open");
		ActionItem accAction = new ActionItem();
		accAction.setTitle("Discard");
		ActionItem upAction = new ActionItem();
		upAction.setTitle("Cancel");

		checkQuickAction = new QuickAction(mainActivity);

		checkQuickAction.addActionItem(addAction);
		checkQuickAction.addActionItem(accAction);
		checkQuickAction.addActionItem(upAction);

		// setup the action item click listener
		checkQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {

				// Open asks the server for the summary of the order that the long press made
				// active.
				if (pos == 0) {
					getOrderSummary();
				} else if (pos == 1) {
					// only checks not yet sent can be discarded
					if(longPressedOrder.isNew()||(orderCtrl.activeObj!=null&&orderCtrl.activeObj.isNew()))
						removeCheck();
					else ViewUtils.showOkDialog(mainActivity, "Cannot remove the sent Check!");
				}
			}
		});

	}
	public void 	synchonizeOpenCheck(){
		loadIGROpenChecks();
		// Requests the server's open checks; the list is notified again when the reply is parsed.
		adapter.notifyDataSetChanged();
	}
	public void refresh(){
		// Reloads local orders first, then asks the server for open checks.
		orderCtrl.load();
		adapter.notifyDataSetChanged();
		loadIGROpenChecks();
	}

	public void back(){
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}
	public void startNew(){
		OrderController orderCtrl = OrderController.getInstance();
		// At most five staged checks may exist; with four a new check is allowed, and with five
		// the stagging message is shown instead.
		if(orderCtrl.countStagging()<5){
			TableController.getInstance().table_name="";
			orderCtrl.setActiveObj(new OrderObj());
			
			IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
		
		}else{
			ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.stagging));
			
		}
	}

	public static CheckListController getInstance(){
		return instance;
	}

	public void getReceipt(){
		
		// Sends the same request as a send-order; the LOAD_RECEIPT branch reads order-number and
		// receipt-text from the reply.
		typeloading = Constant.LOAD_RECEIPT;
		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject,R.string.getting_reciept);
	
	}

	public void getOrderSummary() {
	
		typeloading = Constant.LOAD_ORDER_SUMMARY;
	
		SoapObject soapObject = orderCtrl.createIGROrderSummaryRequest();
	
		call(soapObject,R.string.getting_order_summary);
	
	}

	public void getOrderSummary1() {
	
		// Sends the same request as getOrderSummary(); only the typeloading value differs.
		typeloading = Constant.LOAD_ORDER_SUMMARY_1;
	
		SoapObject soapObject = orderCtrl.createIGROrderSummaryRequest();
	
		call(soapObject,R.string.getting_order_summary);
	
	}

	public void loadIGROpenChecks() {
		
		
		typeloading = Constant.LOAD_IGR_OPEN_CHECK;
		SoapObject soapObject = OpenCheckController.getInstance().createIGRRequest();
		call(soapObject,R.string.loading_open_checks);
	
	}
	

	@Override
	public void onClick(View field) {
		
    	// The push-all text and button both start the push-all run.
    	if(field == btnPushAll|| field==txtPushAll){
    		push_all();
    	}else if(field == btnRefresh){    	
			refresh();
    	}
		
	}
	public void pushThis() {
		// Saves only the active order: with push_idx and count both 0, the handler finds them
		// equal after the reply, clears the active order and does not chain.
		push_idx  = 0;
		count = 0;
		typeloading = Constant.LOAD_PUSH_ALL;
		SoapObject soapObject = orderCtrl.createSaveOrderRequest();
		call(soapObject,R.string.pushing);
		
	}
	public void push() {
		// Saves the currently active order; push_all() and the handler set which order that is
		// before calling this.
		typeloading = Constant.LOAD_PUSH_ALL;
		
		SoapObject soapObject = orderCtrl.createSaveOrderRequest();
		call(soapObject,R.string.pushing);
		
	}
	public void push_all() {

		// With three staged checks: the first is activated, push_idx becomes 1 and is pushed; the
		// replies then activate the second (push_idx 2) and the third (push_idx 3); after the
		// third reply push_idx equals count, so the active order is cleared and the list
		// refreshed.
		push_idx  = 0;
		staggingChecks = orderCtrl.getStaggings();
		count = staggingChecks.size();
		if(count >0){
		orderCtrl.setActiveObj(staggingChecks.get(push_idx));
		push_idx++;
		push();
		}else{
			ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.no_stagged));
			
		}
	}
	/**
	 * @param buttonIndex 0 # Yes
	 * 					  1 # No
	 */
	public  void dismiss(int buttonIndex){
		
		
		// buttonIndex 0 is Yes and 1 is No; with type_alert 33, No deletes the active temporary
		// check and drops it from the list.
		if(type_alert == 23){
			if(buttonIndex == 0){
				orderCtrl.is_opened = true;
				getOrderSummary();
			}
		}else if(type_alert == 33){
			if(buttonIndex == 0){
				IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
			}
			if(buttonIndex == 1){
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);
				orderCtrl.dataArr.remove(orderCtrl.activeObj);
				adapter.notifyDataSetChanged();
			}
		}
		
		
		
	}
	private void removeCheck() {
		// Removes the active order, which a long press has set to the long-pressed order, from
		// storage and from the adapter's list.
		orderCtrl.deleteTempCheck(orderCtrl.activeObj);
		orderCtrl.dataArr.remove(orderCtrl.activeObj);
		adapter.notifyDataSetChanged();
	}

	final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
               // Maps BUTTON1, BUTTON2 and BUTTON3 to indexes 0, 1 and 2; dismiss() takes no
               // action for 2.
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
   final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int which) {
            	   // Any button of this dialog finishes the activity.
            	   mainActivity.finish();
       }
   };
	
	public void loadPayment(String ID) {
		
			PaymentObj paymentObj = new PaymentObj();
			
			
			DatabaseController db = new DatabaseController();
			String where = "ID=?";
			String[] whereArgs = new String[] { ID };
			Cursor cursor = paymentObj.getData(db
					.getDb(), where, whereArgs);
			 
			// Each row read replaces paymentObj, so with several rows for one ID the last one
			// wins; the cursor and the database are closed afterwards.
			while (cursor.moveToNext()) {
				paymentObj = paymentObj.fromStatement(cursor);
			}
			cursor.close();
			db.close();
	}
	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
	}
	@Override
	public int getInputType() {
		// Declaring TYPE_NULL input means the controller takes raw key events rather than text
		// input.
		return InputType.TYPE_NULL;
	}
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		// HOME and BACK close the screen, DPAD_CENTER is consumed without action, and every other
		// key is passed on.
		boolean consume = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			close();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		default:
			consume = false;
			break;
		}
		return consume;
		
	}
	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyUp(View view, Editable content, int keyCode,
			KeyEvent event) {
		
		boolean consume = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		default:
			consume = false;
			break;
		}
		return consume;
		
	}

	private boolean checkError() {
		// Unescapes the entity-encoded markup in theXML itself, so both MiscUtils.checkError and
		// the later parsing see real tags. A null reply makes replaceAll throw, and the handler's
		// catch reports it as a network issue.
		theXML=theXML.replaceAll("&lt;", "<");
		theXML=theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(mainActivity, theXML);
		
	}
	// our response handler... called from the thread
		private Handler response_hander = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				try {
					// The branches are separate ifs rather than else-ifs; each one resets
					// typeloading to -1, so no later branch also matches the same reply.
					if(!checkError()) {
						
					if (typeloading == Constant.LOAD_IGR_OPEN_CHECK) {
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
						Xml.parse(theXML, hander);

						adapter.notifyDataSetChanged();

						// change our type of loading
						typeloading = -1;
					}if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
						Xml.parse(theXML, hander);
						
					
						// change our type of loading
						typeloading = -1;
					}if (typeloading == Constant.LOAD_RECEIPT) {
						typeloading = -1;
						// An empty order-number leaves order_id as it is; an empty receipt-text
						// shows a failure dialog instead of the receipt screen.
						String order_number = MiscUtils.getTagContent(theXML, "order-number",false);
						if(order_number.length()>0)
							orderCtrl.activeObj.order_id=order_number;
						String receiptText = MiscUtils.getTagContent(theXML, "receipt-text",false);
						if(receiptText.length()>0){
							orderCtrl.activeObj.receipt_text=receiptText;
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
						}else ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
						
					}if (typeloading == Constant.LOAD_ORDER_SUMMARY_1) {
						// Reuses the summary parser of type LOAD_ORDER_SUMMARY.
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_ORDER_SUMMARY);
						Xml.parse(theXML, hander);
						
					
						// change our type of loading
						typeloading = -1;
					}if (typeloading == Constant.LOAD_PUSH_ALL) {
						// A save reply is parsed with the open-checks parser of type LOAD_IGR_OPEN_CHECK.
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_IGR_OPEN_CHECK);
						Xml.parse(theXML, hander);

					

						// change our type of loading
						typeloading = -1;
						
						// Once every staged check has been saved, the active order is cleared and
						// the list refreshed; otherwise the next staged check is activated and
						// push() sets typeloading back to LOAD_PUSH_ALL for its reply.
						if(push_idx==count){
							orderCtrl.setActiveObj(null);

							adapter.notifyDataSetChanged();
						}
						else{ 
							orderCtrl.setActiveObj(staggingChecks.get(push_idx));
						
						push_idx++;
						push();
						
						}
					}
					}
				} catch (Exception e) {

					// Any parse or handling failure, including a null reply, ends in a dialog
					// built from the network_issue string and the exception message.
					e.printStackTrace();
					ViewUtils.showOkDialog(mainActivity,
							String.format(mainActivity.getString(R.string.network_issue),e.getMessage()));

				}
			}
		};
		  
		protected void call(SoapObject soapObject) {
			call(soapObject, R.string.processing);
		}
		@Override
		protected void call(SoapObject soapObject,int messageid) {
			// When an order is active, its display id is formatted into the wait message.
			String mesage = mainActivity.getString(messageid);
			if(orderCtrl.activeObj!=null)
			mesage= String.format(mainActivity.getString(messageid), orderCtrl.activeObj.getOrder_idForDisplay());
			callback = new WaitScreen(mainActivity,mesage){

				@Override
				public void callback(String data) {
					super.callback(data);
					// Hands the work to response_hander instead of doing it inside the callback.
					response_hander.sendEmptyMessage(0);
				}
								
			};
			
			Runnable requestthread = new Runnable() {

				public void run() {
					// The callback runs in finally, so the handler is reached even when the call
					// throws; theXML is then null.
					try {
						theXML = MiscUtils.callSoap(soapObject.getName(),soapObject,callback);
						
					} catch (Exception e) {
						e.printStackTrace();
						theXML = null;
					}finally{
						
						if(callback!=null){
							callback.callback(theXML);
						}
					}

				}
			};
			Thread thread = new Thread(requestthread);
			thread.start();
			
			// Remembered so retry() can send the same request with the same message.
			_soapObject = soapObject;
			_messageId = messageid;
		
		}
		
		@Override
		public void retry() {
			// typeloading is not changed here, so the reply goes to whichever branch it names at
			// that moment.
			call(_soapObject,_messageId);
		}
}
