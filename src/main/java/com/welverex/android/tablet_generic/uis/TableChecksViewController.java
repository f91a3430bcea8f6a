/*
 * Drives the checks screen of the tablet: it binds the activity's buttons and labels, lists open
 * checks or tables in one list view, shows a header for the active check, and runs save, receipt,
 * pre-auth and push requests against a SOAP service. Each request method first stores a request
 * code in typeloading and then calls call(). call() runs the SOAP call on a new thread, keeps the
 * reply in theXML and posts to response_hander. That handler picks a parser by typeloading and
 * often starts the next request, which chains save, order summary, calculate and modify-auth
 * steps. The shared state is typeloading, theXML, tenderType, is_do_pre_auth and the push
 * counters, so only one request may be pending at a time.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrador.android.tablet.admin.WifiUtils;
import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ATableController;
import com.welverex.android.tablet_generic.controller.OpenCheckController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.PaymentObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;
import com.welverex.android.tablet_generic.uis.adapter.ATableViewAdapter;
import com.welverex.android.tablet_generic.uis.adapter.ChecksInTableAdapter;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class TableChecksViewController extends Controller implements View.OnClickListener,
		AdapterView.OnItemClickListener, KeyListener {
	/**
	 * Set by the constructor, so getInstance returns the most recently built controller, or null
	 * before the first one.
	 */
	private static TableChecksViewController instance;
	private TextView txtCheckID,txtServerName,txtTime,txtTotal,txtTable,txtSection;

	private SessionController sess;
	private ATableController tableCtr;
	private OrderController orderCtr;

	private Button btnChecks, btnFloor;
	private Button btnPushAll, btnRefresh, btnMenus;
	private RelativeLayout layoutTable;
	public  String 	ACTION;
	public Button btnReceipt;
	public Button btnPreAuth,  btnSave;
	private Button btnHideShow;
	private Button btnSettingLogout;

	/**
	 * Holds either the checks adapter or the tables adapter, whichever loadChecks or loadTables
	 * installed last; refreshTable and the reply handler notify this one.
	 */
	public BaseAdapter adapter;

	private ListView gridTable;

	private LinearLayout ly_buttonRefresh, ly_push_all;


	public int selectedIndex = -1;

	/**
	 * Request code of the pending SOAP call, with -1 meaning none. It must be set before call(),
	 * because response_hander reads it only when the reply arrives.
	 */
	private int typeloading = -1;
	/**
	 * Records the quick-action position last chosen in the pre-auth popup.
	 */
	private int selectedIndx = -1;
	/**
	 * Tender class of the current pre-auth flow ("credit-card", "room-charge" or
	 * "account-charge-only"). It is set through setTenderType and compared case-insensitively by
	 * the reply handler and go_pre_auth.
	 */
	private String tenderType = "";
	/**
	 * No code in this class sets it back to false, so inputRoom opens the room account screen at
	 * most once for each controller instance.
	 */
	boolean room_inputted = false;
	/**
	 * When true, a save reply continues into the pre-auth chain instead of opening the receipt
	 * view; pre-auth entry points set it and a plain save clears it.
	 */
	public boolean is_do_pre_auth = false;
	private QuickAction mQuickActionPreAuth;
	private ActionItem roomPreAuthAction, creditcardPreAuthAction,
			interactivePreAuthAction;

	public static TableChecksViewController getInstance() {
		return instance;
	}

	/**
	 * The order list is loaded before buildContent, because buildContent builds the checks adapter
	 * on orderCtr.dataArr and checks whether it is empty.
	 */
	public TableChecksViewController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		instance = this;

		sess = SessionController.getInstance();
		tableCtr = ATableController.getInstance();
		orderCtr = OrderController.getInstance();
		orderCtr.load();
		buildContent();
	}

	@Override
	protected void buildContent() {
		IGROAMApplication.log(getClass().getSimpleName(),"BUILD CONTENT");
		btnPreAuth = mainActivity.findViewById(R.id.buttonReceiptView);
		btnPreAuth.setVisibility(View.GONE);
		btnReceipt = mainActivity.findViewById(R.id.buttonAddItems);
		btnReceipt.setText("RECEIPT");
		btnSave = mainActivity.findViewById(R.id.buttonSave);
		btnHideShow = mainActivity.findViewById(R.id.buttonHideShow);
		btnFloor = mainActivity.findViewById(R.id.buttonFloor);
		btnChecks = mainActivity.findViewById(R.id.buttonChecks);
		btnMenus = mainActivity.findViewById(R.id.buttonMenus);
		btnRefresh = mainActivity.findViewById(R.id.buttonRefresh);
		btnPushAll = mainActivity.findViewById(R.id.buttonPushAll);
		layoutTable = mainActivity
				.findViewById(R.id.layoutTable);
		ly_buttonRefresh = mainActivity.findViewById(R.id.ly_buttonRefresh);
		ly_push_all = mainActivity.findViewById(R.id.ly_push_all);
		
		txtCheckID = mainActivity.findViewById(R.id.textCheckID);
		txtTable = mainActivity.findViewById(R.id.textTable);
		txtTime = mainActivity.findViewById(R.id.textTime);
		txtServerName = mainActivity.findViewById(R.id.textServerName);
		txtTotal = mainActivity.findViewById(R.id.textTotal);
		txtSection = mainActivity.findViewById(R.id.textSection);

		btnReceipt.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnPreAuth.setOnClickListener(this);
		btnHideShow.setOnClickListener(this);
		btnFloor.setOnClickListener(this);
		btnMenus.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnPushAll.setOnClickListener(this);
		btnChecks.setOnClickListener(this);
		
		btnSettingLogout = mainActivity.findViewById(R.id.btn_settings);
		btnSettingLogout.setOnClickListener(this);
		
		
		gridTable = mainActivity.findViewById(R.id.gridTable);

		// Floor mode hides the settings, refresh, push-all and checks buttons and the table area,
		// so only the check actions and menu buttons remain.
		if (SessionController.getInstance().isFloor() == true) {
			btnSettingLogout.setVisibility(View.GONE);
			btnChecks.setVisibility(View.VISIBLE);
			txtSection.setText("CHECKS");
			
			btnChecks.setText("TABLES");
			btnRefresh.setVisibility(View.GONE);
			btnPushAll.setVisibility(View.GONE);
			btnChecks.setVisibility(View.GONE);
			
			layoutTable.setVisibility(View.GONE); 
			
			ly_buttonRefresh.setVisibility(View.GONE);
			ly_push_all.setVisibility(View.GONE); 
			
			btnRefresh.setVisibility(View.GONE);

		} else {
			// The LOGOUT label works as a mode flag: onClick and refreshSaveEditButton compare
			// btnReceipt's text against it. A receipt click therefore logs out instead of loading
			// a receipt.
			btnReceipt.setText("LOGOUT");
			txtSection.setText("CHECKS");
			// With this label, onClick treats btnFloor as a new-check button rather than a
			// floor-screen button.
			btnFloor.setText(mainActivity.getString(R.string.menu_newcheck));
			btnSettingLogout.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
		}

		// These two lines run in both modes, so the checks button reads TABLES and the settings
		// button stays hidden whatever the branch above set.
		btnChecks.setText("TABLES");
		
		btnSettingLogout.setVisibility(View.GONE);
		updateBtns();
		this.loadChecks();

		// loadActiveCheck may install a new CheckDetailsController on the activity;
		// refreshSaveEditButton then sets the header visibility again for the same active check.
		loadActiveCheck();
		refreshSaveEditButton();
		if (!SessionController.getInstance().isFloor()) {
			// Only an empty local list triggers the server load, and isLoadOpenCheck is cleared
			// first.
			if (orderCtr.dataArr.size() == 0) {
				SessionController.getInstance().isLoadOpenCheck = false;
				loadIGROpenChecks();
			}
		}
		
		// Building the popup here means mQuickActionPreAuth exists before any button click can
		// reach pre_authOptions.
		initQuickActionPreAuth(); 
		
	}

	
	/**
	 * Swaps the list to the table adapter over tableCtr.dataArr and relabels the section;
	 * clickChecksTablesButton fixes the button label afterwards.
	 */
	private void loadTables() {
		adapter = new ATableViewAdapter(mainActivity, tableCtr.dataArr);
		gridTable.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		txtSection.setText("TABLES");
	}
	
	public BaseAdapter getAdapter(){
		return adapter;
	} 

	/**
	 * Installs a fresh checks adapter over orderCtr.dataArr. Later reloads of that list only need
	 * notifyDataSetChanged, not a new adapter.
	 */
	private void loadChecks() {
		adapter = new ChecksInTableAdapter(mainActivity, orderCtr.dataArr);
		gridTable.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void refreshTable() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * An active check whose status is not "closed" (in any letter case) gets a new
	 * CheckDetailsController as the activity's controller, and its check id, table, server, time
	 * and total are shown. Otherwise the header reads THERE IS NO ACTIVE CHECK. The expand list of
	 * the current controller is then hidden, and any failure there, such as a controller of
	 * another type, is swallowed.
	 */
	public void loadActiveCheck()
	{
		if (orderCtr.activeObj != null &&
				!orderCtr.activeObj.status.equalsIgnoreCase("closed")) {
			
				TableChecksActivity.getInstance().controller = new CheckDetailsController(mainActivity);
				btnPreAuth.setVisibility(View.VISIBLE);
				btnReceipt.setVisibility(View.VISIBLE);
				btnSave.setVisibility(View.VISIBLE);
				txtCheckID.setVisibility(View.VISIBLE);
				txtTable.setVisibility(View.VISIBLE);
				
				txtCheckID.setText(mainActivity.getString(R.string.menu_checkid) + orderCtr.activeObj.getOrder_idForDisplay());
				txtCheckID.setGravity(Gravity.LEFT);
				txtTable.setText("TABLE: "+orderCtr.activeObj.table);
				if (PrefStore.isTender(mainActivity)) {
					btnPreAuth.setText(mainActivity.getString(R.string.menu_tender));
				} else {
					btnPreAuth.setText(mainActivity.getString(R.string.menu_receipt));
				}
				// In non-floor mode an unchanged check shows RECEIPT. onClick reads that label
				// back, and a save click then loads the receipt instead of saving.
				if(SessionController.getInstance().isFloor()){ 
					btnSave.setText("SAVE/TOTAL");
				}else{
					if(orderCtr.activeObj.isHaveChange()){
						btnSave.setText("SAVE/TOTAL");
					}else{
						btnSave.setText("RECEIPT");
					}
				}
				displayServerName();
			
		} else {
			btnReceipt.setVisibility(View.GONE);
			 
			btnSave.setVisibility(View.GONE); 
			btnPreAuth.setVisibility(View.GONE);
			txtCheckID.setVisibility(View.VISIBLE);
			txtCheckID.setText("THERE IS NO ACTIVE CHECK");
			txtCheckID.setGravity(Gravity.CENTER);
			txtTable.setVisibility(View.GONE);
			txtServerName.setVisibility(View.GONE);
			txtTime.setVisibility(View.GONE);
			txtTotal.setVisibility(View.GONE);
			
			try{
				((CheckDetailsController)TableChecksActivity.getInstance().controller).getListExpandView().setVisibility(View.GONE);
			}catch(Exception ex){
				
			}
		}
		updateBtns();
	}
	
	/**
	 * Expects a non-null active check, which both callers ensure. Empty server name, empty open
	 * time or a zero amount hide their labels. The amount is divided by 100 before formatting:
	 * 1250 gives 12.5, which is then formatted with the app's number formatter.
	 */
	private void displayServerName(){
  
		
		String serverName = orderCtr.activeObj.employee_name;
		if(serverName == null || serverName.length()==0){
			txtServerName.setVisibility(View.GONE);
		}else{
			txtServerName.setText("SERVER: "+serverName);
			txtServerName.setVisibility(View.VISIBLE);
		}
		String open_time = orderCtr.activeObj.open_time;
		if(open_time == null || open_time.length()==0){
			txtTime.setVisibility(View.GONE); 
		}else{
			txtTime.setVisibility(View.VISIBLE); 
			txtTime.setText("TIME: "+open_time); 
		}
		double amount = orderCtr.activeObj.getTempAmount();
		if(amount==0){
			txtTotal.setVisibility(View.GONE);
		}else{
			txtTotal.setVisibility(View.VISIBLE);
			txtTotal.setText("TOTAL: "+ViewUtils.getNumberFormater().format(amount/100d));
		}
	}

	/**
	 * Repeats the header half of loadActiveCheck without creating a controller or changing labels.
	 * With no open check it hides everything except btnReceipt while that button reads LOGOUT, so
	 * logout stays reachable.
	 */
	public void refreshSaveEditButton() {

		if (orderCtr.activeObj != null && !orderCtr.activeObj.status.equalsIgnoreCase("closed")) {
			txtCheckID.setText(mainActivity.getString(R.string.menu_checkid) + orderCtr.activeObj.getOrder_idForDisplay());
			txtTable.setText("TABLE: "+orderCtr.activeObj.table);
			btnReceipt.setVisibility(View.VISIBLE); 
			btnSave.setVisibility(View.VISIBLE); 
			txtCheckID.setVisibility(View.VISIBLE);
			txtTable.setVisibility(View.VISIBLE);
			btnPreAuth.setVisibility(View.VISIBLE); 
			displayServerName();
		} else {
			if (btnReceipt.getText().toString()
					.equalsIgnoreCase("LOGOUT")) {
				btnReceipt.setVisibility(View.VISIBLE);
			} else {
				btnReceipt.setVisibility(View.GONE);
			}
			btnSave.setVisibility(View.GONE);
			btnPreAuth.setVisibility(View.GONE);
			txtCheckID.setVisibility(View.GONE);
			txtTable.setVisibility(View.GONE);
			txtServerName.setVisibility(View.GONE);
			txtTime.setVisibility(View.GONE);
			txtTotal.setVisibility(View.GONE);
		}
		updateBtns();
	}

	/**
	 * Labels the pre-auth button MOD_AUTH once the active check has been pre-authorised, and
	 * PRE_AUTH otherwise, including when no check is active.
	 */
	public void updateBtns() {
		if (OrderController.getInstance().activeObj != null
				&& OrderController.getInstance().activeObj.wasPreAuth()) {
			btnPreAuth.setText(mainActivity.getString(R.string.btn_MOD_AUTH));
		} else {
			btnPreAuth.setText(mainActivity.getString(R.string.btn_PRE_AUTH));
		}
	}

	/**
	 * Empty; buildContent never registers this controller on gridTable.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
	}

	/**
	 * Dispatches by view identity. Three buttons then branch on their current label: btnReceipt on
	 * LOGOUT, btnSave on RECEIPT and btnFloor on the new-check string.
	 */
	@Override
	public void onClick(View view) {
		if(view==btnSettingLogout){
			LogoutSettingController stt = new LogoutSettingController(mainActivity);
			stt.mQuickAction.show(view);
		}else if (view == btnReceipt) {
			if (btnReceipt.getText().toString()
					.equalsIgnoreCase("LOGOUT")) {
				LogoutSettingController stt = new LogoutSettingController(mainActivity);
				stt.logout();
			} else {
				getReceipt(); 
			}
		} else if (view == btnSave) {
			if (btnSave.getText().toString().equalsIgnoreCase("receipt")) {
				getReceipt();
			} else {
				// Clearing the flag makes the save reply open the receipt view rather than
				// continue into pre-auth.
				is_do_pre_auth = false;
				saveAction();
			}
		}  else if (view == btnPreAuth) {
			click_preauth();
		} else if (view == btnHideShow) {
			// The hide/show button opens the wifi screen here rather than calling showHideTable.
			loadWifi();
		} else if (view == btnRefresh) {
			refresh();
		} else if (view == btnPushAll) {
			push_all();
		} else if (view == btnMenus) {
			goToMenus();
		} else if (view == btnChecks) {
			clickChecksTablesButton();
		} else if (view == btnFloor) {
			if(!btnFloor.getText().toString().equalsIgnoreCase(mainActivity.getString(R.string.menu_newcheck)))
				gotoFloor();
			else
				createNewCheck();
		}
	}
	
	private void loadWifi(){
		// SDK 14 (ICE_CREAM_SANDWICH) and up get the in-app wifi view (IDX_WIFI_SCREEN). Older
		// versions only build WifiUtils and show a toast.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			IGROAMApplication.getInstance().displayView(Constant.IDX_WIFI_SCREEN);
		}else{
			WifiUtils wifiUtils = new WifiUtils(mainActivity);
			ViewUtils.showToast("Refreshing wifi connection");
			
		}
	}

	public void gotoFloor() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
	}

	public void goToMenus() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	/**
	 * A new-check label creates a check. Otherwise the button toggles: a label equal to
	 * menu_checks loads the checks list and relabels to menu_table, and any other label loads
	 * tables and relabels to menu_checks. The section title always names the list now shown.
	 */
	private void clickChecksTablesButton() {
		if(!btnChecks.getText().toString().equalsIgnoreCase(mainActivity.getString(R.string.menu_newcheck))){
			String checkLb = mainActivity.getString(R.string.menu_checks);
			String tableLB = mainActivity.getString(R.string.menu_table);
			if (btnChecks.getText().toString().equalsIgnoreCase(checkLb)) {
				loadChecks();
				btnChecks.setText(tableLB);
				txtSection.setText(checkLb);
			} else {
				loadTables();
				btnChecks.setText(checkLb);
				txtSection.setText(tableLB);
			}
		}else{
			createNewCheck();
		}
	}

	/**
	 * Replaces the active check with an empty OrderObj before opening the order view (IDX_CHECK_TYPES).
	 */
	public static void createNewCheck() {
		// Setting the empty order first means the check-types screen starts from a blank active
		// check.
		OrderController.getInstance().setActiveObj(new OrderObj());
		IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
	}

	/**
	 * Shows or hides the table area together with its refresh and push rows, and labels the button
	 * with the opposite action.
	 */
	private void showHideTable() {
		if (layoutTable.getVisibility() == View.VISIBLE) {
			layoutTable.setVisibility(View.GONE);
			ly_buttonRefresh.setVisibility(View.GONE);
			ly_push_all.setVisibility(View.GONE);
			btnHideShow.setText(mainActivity.getString(R.string.menu_show));
		} else {
			layoutTable.setVisibility(View.VISIBLE);
			ly_buttonRefresh.setVisibility(View.VISIBLE);
			ly_push_all.setVisibility(View.VISIBLE);
			btnHideShow.setText(mainActivity.getString(R.string.menu_hide));
		}

	}

	/**
	 * Sends the active check to the server as a save. A null check or a check without changes
	 * shows a dialog and sends nothing.
	 */
	public void doSave() {

		OrderObj order = orderCtr.activeObj;
		if (order == null) {
			ViewUtils.showOkDialog(mainActivity, "There is no active Check");
			return;
		}
		// typeloading is set before the no-change check, so that early return leaves it at
		// LOAD_CREATE_CHECK.
		typeloading = Constant.LOAD_CREATE_CHECK;
		if (!order.isHaveChange()) {
			String msg = mainActivity.getString(R.string.check_no_changed);
			String plz = mainActivity.getString(R.string.plz_correct);
			ViewUtils.showOkDialog(mainActivity, msg, plz);
			return;
		}
		// Null table and checktype become empty strings, so saveTemp and the request builder never
		// read null there.
		if (orderCtr.activeObj.table == null) {
			orderCtr.activeObj.table = "";
		}
		if (orderCtr.activeObj.checktype == null) {
			orderCtr.activeObj.checktype = "";
		}
		// The local temp copy is saved before the request is built, and the reply is handled under
		// LOAD_CREATE_CHECK.
		orderCtr.saveTemp();
		SoapObject sopObj = orderCtr.createSendOrderRequest();
		call(sopObj, R.string.saving_check);
	}

	/**
	 * Blocks closed checks; a null active check passes through to doSave, which shows its own
	 * dialog.
	 */
	private void saveAction() {
		if (orderCtr.activeObj != null && orderCtr.activeObj.status.equalsIgnoreCase("closed")) {
			ViewUtils.showOkDialog(mainActivity, "The Check is closed");
			return;
		}
		doSave();
	}

	/**
	 * Opens the main screen with LOAD_CHECK_DETAIL set, only for a selected check that is not
	 * closed.
	 */
	private void editAction() {
		if (orderCtr.activeObj != null && orderCtr.activeObj.isClosed()) {
			ViewUtils.showOkDialog(mainActivity, "The Check is closed");
			return;
		}
		if (isExistOrderSelected()) {
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = true;
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		}
	}

	private boolean isExistOrderSelected() {
		if (OrderController.getInstance().activeObj == null) {
			ViewUtils.showOkDialog(mainActivity, "Please select an order");
			return false;
		}
		return true;
	}

	/**
	 * Null and closed checks show dialogs; any other check loads the receipt, with or without
	 * changes.
	 */
	public void getReceiptView() {
		if (OrderController.getInstance().activeObj == null) {
			ViewUtils.showOkDialog(mainActivity, "Please select an order");

		} else if (OrderController.getInstance().activeObj.status.equalsIgnoreCase("closed")) {
			ViewUtils.showOkDialog(mainActivity, "The Check is closed");
		} else if (OrderController.getInstance().activeObj.isHaveChange()) {
			this.getReceipt();
		} else {
			this.getReceipt();
		}
	}

	@Override
	public void back() {
	}

	public void refresh() {
		this.loadIGROpenChecks();
	}

	/**
	 * The reply clears orderCtr.dataArr and reloads it before the current adapter is notified.
	 */
	public void loadIGROpenChecks() {
		typeloading = Constant.LOAD_IGR_OPEN_CHECK;
		SoapObject request = OpenCheckController.getInstance()
				.createIGRRequest();
		call(request, R.string.loading_open_checks);
	}

	/**
	 * push_idx is the index of the next staged check to send, and count is the number staged when
	 * push_all began. With 3 staged checks, push_all sends index 0 and sets push_idx to 1; the
	 * replies send 1 and 2; after the third reply push_idx equals 3, equal to count, so the chain
	 * ends and the active check is cleared.
	 */
	private int push_idx, count;
	private ArrayList<OrderObj> staggingChecks;

	/**
	 * Sends the current active check as a save request; its reply is handled under LOAD_PUSH_ALL,
	 * which continues the chain.
	 */
	public void push() {
		typeloading = Constant.LOAD_PUSH_ALL;
		SoapObject request = orderCtr.createSaveOrderRequest();
		call(request, R.string.pushing);
	}

	/**
	 * Starts a chain of pushes, one staged check at a time. Each reply to request LOAD_PUSH_ALL
	 * sends the next check.
	 */
	public void push_all() {
		push_idx = 0;
		staggingChecks = orderCtr.getStaggings();
		count = staggingChecks.size();
		if (count > 0) {
			orderCtr.setActiveObj(staggingChecks.get(push_idx));
			push_idx++;
			push();
		} else {
			ViewUtils.showOkDialog(mainActivity,
					mainActivity.getString(R.string.no_stagged));
		}
	}

	// Handles the SOAP response according to the pending request type
	private Handler response_hander = new Handler() {
		// A no-argument Handler delivers on the looper of the thread that built this controller,
		// so this code runs there and not on the request thread. Replies that checkError flags are
		// dropped. Each branch resets typeloading before starting any follow-up request, because
		// the follow-up stores its own code and a later reset would erase it.
		public void handleMessage(Message msg) {
			try {
				if (!checkError()) {
					DefaultHandler hander = infogenesis_ws.getInstance()
							.createNSXMLParserDelegate(typeloading);
					if (typeloading == Constant.LOAD_IGR_OPEN_CHECK) {
						Xml.parse(theXML, hander);
						orderCtr.dataArr.clear();
						orderCtr.load();
						adapter.notifyDataSetChanged();
						typeloading = -1;
					} else if (typeloading == Constant.LOAD_CREATE_CHECK) {
						typeloading = -1;
						Xml.parse(theXML, hander);

						if (is_do_pre_auth) {
							if (tenderType.equalsIgnoreCase("credit-card")) {
								getOrderSummary();
							} else {
								calculateOrder();
							}
						} else {
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
							return;
						}
					} else if (typeloading == Constant.LOAD_CALC_ORDER) {
						// Each of the three known tender classes continues to modAuth; any other
						// tenderType ends the chain here.
						typeloading = -1;
						Xml.parse(theXML, hander);
						if (tenderType.equalsIgnoreCase("room-charge")) {
							modAuth();
						} else if (tenderType.equalsIgnoreCase("credit-card")) {
							modAuth();
						} else if (tenderType
								.equalsIgnoreCase("account-charge-only")) {
							modAuth();
						}
					} else if (typeloading == Constant.LOAD_MOD_AUTH) {
						// After a successful modify-auth the check reports wasPreAuth, so
						// updateBtns can switch the label to MOD_AUTH.
						typeloading = -1;
						Xml.parse(theXML, hander);
						updateBtns();
						ViewUtils.showToast(mainActivity
								.getString(R.string.modauth_success));
					} else if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
						Xml.parse(theXML, hander);
						typeloading = -1;
						// The summary only moves on to the tender-specific step during a pre-auth
						// flow.
						if (is_do_pre_auth) {
							go_pre_auth();
						}						
						
					} else if(typeloading == Constant.LOAD_RECEIPT){ 
						Xml.parse(theXML, hander);
						typeloading = -1; 
						
						// An empty receipt-text shows a failure dialog. Otherwise the wait screen
						// is closed before the receipt view (IDX_RECIEPTCHECK) opens.
						String receipt_text = MiscUtils.getTagContent(theXML, "receipt-text", false);
						if(receipt_text.length() >0){
							orderCtr.activeObj.receipt_text = receipt_text;
							closeWaitingCallback();
							Log.i(getClass().getSimpleName(),"GO TO RECEIPT");
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
						}else{				
							ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
						}
						
						
					} else if (typeloading == Constant.LOAD_PUSH_ALL) {
						// The push reply is parsed with the open-checks parser (LOAD_IGR_OPEN_CHECK),
						// not one built for LOAD_PUSH_ALL.
						hander = infogenesis_ws.getInstance()
								.createNSXMLParserDelegate(Constant.LOAD_IGR_OPEN_CHECK);
						Xml.parse(theXML, hander);
						typeloading = -1;
						// When the last staged check has been pushed, the active check is cleared
						// and the list refreshed; otherwise the next staged check becomes active
						// and is pushed.
						if (push_idx == count) {
							
							orderCtr.setActiveObj(null);
							adapter.notifyDataSetChanged();
						} else {
							orderCtr.setActiveObj(staggingChecks.get(push_idx));
							push_idx++;
							push();
						}

						// Refreshes the details list after each push reply, when a details
						// controller exists.
						if (CheckDetailsController.getInstance() != null) {
							CheckDetailsController.getInstance()
									.refreshList();
						}
					}
				}
			} catch (Exception e) {
				// Any failure here, including XML parse errors, is shown as a network-issue dialog
				// with the exception message.
				e.printStackTrace();
				ViewUtils
						.showOkDialog(
								mainActivity,
								String.format(
										mainActivity
												.getString(R.string.network_issue),
										e.getMessage()));
			}
		}
	};

	/**
	 * Written by the request thread and read by response_hander; checkError also rewrites it in
	 * place before parsing.
	 */
	private String theXML;

	@Override
	protected void call(final SoapObject soapObject, int messageid) {
		
		String mesage =   mainActivity.getString(messageid);
		
		if(orderCtr.activeObj!= null){
			mesage = String.format(mainActivity.getString(messageid), orderCtr.activeObj.getOrder_idForDisplay());
		}
		
		callback = new WaitScreen(mainActivity, mesage) {
			@Override
			public void callback(String xmlstring) {
				super.callback(xmlstring);
				response_hander.sendEmptyMessage(0);
			}

		};
		Runnable requestthread = new Runnable() {
			public void run() {
				try {

					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);

				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
				} finally {
					if (callback != null) {
						callback.callback(theXML);
					}
				}

			}
		};

		new Thread(requestthread).start();
		_soapObject = soapObject;
		_messageId = messageid;
	}

	/**
	 * The reply triggers go_pre_auth when is_do_pre_auth is set.
	 */
	public void getOrderSummary() {
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		SoapObject sopObj = orderCtr.createIGROrderSummaryRequest();
		call(sopObj, R.string.getting_order_summary);
	}

	/**
	 * The reply leads to modAuth for the three known tender classes.
	 */
	public void calculateOrder() {
		typeloading = Constant.LOAD_CALC_ORDER;
		SoapObject request = orderCtr.createCalculateRequest();
		call(request, R.string.calc_amount);
	}

	/**
	 * Starts a room-charge pre-auth. A new check goes to room entry. A check already
	 * pre-authorised is saved first when changed, else recalculated, which leads to modAuth. Any
	 * other check fetches its summary, then go_pre_auth calls room_input.
	 */
	public void room_auth() {
		is_do_pre_auth = true;
		orderCtr.activeObj.receipt_text = "";
		setTenderType("room-charge");
		if (orderCtr.activeObj.isNew()) {
			inputRoom(TableChecksActivity.getInstance().INPUT_ROOM);
		} else {
			if (orderCtr.activeObj.wasPreAuth()) {
				if(orderCtr.activeObj.isHaveChange()){
					saveAction();
				}else{
					calculateOrder();
				}
			} else {
				orderCtr.activeObj.receipt_text = "";
				getOrderSummary();
			}
		}
	}

	/**
	 * Shows the tender popup only when pre-auth is enabled in preferences; otherwise it explains
	 * that pre-auth is unsupported.
	 */
	private void pre_authOptions(View field) {
		boolean isPreAuth = PrefStore.isPreAuth(mainActivity);
		if (isPreAuth) {
			mQuickActionPreAuth.show(field);
			mQuickActionPreAuth.setAnimStyle(3);
		} else {
			ViewUtils.showOkDialog(mainActivity,
					mainActivity.getString(R.string.no_support_preauth));
		}
	}

	/**
	 * Keeps the tender class locally for the reply handler and passes it to the order controller's
	 * payment setup.
	 */
	public void setTenderType(String tender_class) {
		tenderType = tender_class;
		orderCtr.set_payment(tender_class, mainActivity);
	}

	/**
	 * Credit-card counterpart of room_auth: a new check goes to card swipe. A pre-authorised check
	 * is saved or recalculated as in room_auth. Any other check is saved when changed, else its
	 * summary is fetched, and go_pre_auth then asks for a swipe.
	 */
	public void credit_card_auth() {
		OrderController orCtrl = OrderController.getInstance();
		setTenderType("credit-card");
		orCtrl.activeObj.receipt_text = ""; 
		IGROAMApplication.log(getClass().getSimpleName(),"doPreauth for credit card");
		if (orderCtr.activeObj.isNew()) {
			((TableChecksActivity) mainActivity).swipe_card();
		} else { 
			if (orderCtr.activeObj.wasPreAuth()) {
				if(orderCtr.activeObj.isHaveChange()){
					saveAction();
				}else{
					calculateOrder();
				}
			} else {
				orderCtr.activeObj.receipt_text = "";
				
				if(orderCtr.activeObj.isHaveChange()){
					saveAction();
				}else{
					getOrderSummary();
				}
				
			}
		}
	}

	/**
	 * Popup positions are 0 credit card, 1 room and 2 interactive, and the third item is added
	 * only when the interactive preference is on. On a click for an active check, temp checks run
	 * the tender's own flow after a support check. Other checks fetch a summary, or modify the
	 * auth when already pre-authorised.
	 */
	private void initQuickActionPreAuth() {

		roomPreAuthAction = new ActionItem();
		roomPreAuthAction.setTitle(mainActivity.getString(R.string.room_inq));
		creditcardPreAuthAction = new ActionItem();
		creditcardPreAuthAction.setTitle(mainActivity
				.getString(R.string.credit_card));
		interactivePreAuthAction = new ActionItem();
		interactivePreAuthAction.setTitle(mainActivity
				.getString(R.string.interactive));

		mQuickActionPreAuth = new QuickAction(mainActivity);
		mQuickActionPreAuth.addActionItem(creditcardPreAuthAction);
		mQuickActionPreAuth.addActionItem(roomPreAuthAction);
		if (PrefStore.isIntractive(mainActivity))
			mQuickActionPreAuth.addActionItem(interactivePreAuthAction);

		mQuickActionPreAuth
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {		   
					@Override
					public void onItemClick(int pos) {
						
						if (isActiveCheck()) {
							is_do_pre_auth = true;
							selectedIndx = pos;
							if (pos == 0) {
								setTenderType("credit-card");
							} else if (pos == 1) {
								setTenderType("room-charge");
							} else if (pos == 2) {
								
								setTenderType("account-charge-only");
							}
							if (orderCtr.activeObj.isTemp()) {
								
								if (pos == 0) {
									
									if (isSupportCCCharging())
										credit_card_auth();
								} else if (pos == 1) {
									if (isSupportRoomCharging())
										room_auth();
								} else if (pos == 2) {
									gotoInteractiveAccountInput();
								}
							} else {
								if (!orderCtr.activeObj.wasPreAuth()) {
									getOrderSummary();
								} else {
									modAuth();
								}
							}
						}
					}
				});
	}

	/**
	 * Picks the flow from the active tender's class; classes other than room-charge and
	 * credit-card only set the flag. It reads TenderController's activeObj without a null check.
	 */
	public void doPreauth() {
		is_do_pre_auth = true;
		OrderController orCtrl = OrderController.getInstance();
		if (orCtrl.activeObj != null) {
			if (TenderController.getInstance().activeObj.tender_class
					.equalsIgnoreCase("room-charge")) {
				room_auth();
			} else if (TenderController.getInstance().activeObj.tender_class
					.equalsIgnoreCase("credit-card")) {
				credit_card_auth();
			}
		} else {
			ViewUtils.showOkDialog(mainActivity,
					mainActivity.getString(R.string.no_active_check));
		}
	}

	public void gotoInteractiveAccountInput() {
		// isPreauth is set before the interactive accounts screen opens, so that screen runs as a
		// pre-auth.
		TenderController.getInstance().isPreauth = true;
		IGROAMApplication.getInstance().displayView(Constant.IDX_INTERACTIVE_ACCOUNTS);
	}

	/**
	 * Requires a non-null check with a non-empty display id and a status that is not exactly
	 * "closed"; this comparison is case-sensitive, unlike the status checks elsewhere.
	 */
	public boolean isActiveCheck() {
		return orderCtr.activeObj != null
				&& !orderCtr.activeObj.getOrder_idForDisplay().equalsIgnoreCase("")
				&& !orderCtr.activeObj.status.equals("closed");
	}



	/**
	 * True when the tender list contains credit-card; otherwise shows a dialog and returns false,
	 * so callers only need to branch.
	 */
	public boolean isSupportCCCharging() {
		int indexTender = TenderController.getInstance().indexOfTender(
				"credit-card");
		IGROAMApplication.log(getClass().getSimpleName(),"+++++++++++++indexTender===" + indexTender);
		if (indexTender != -1) {
			return true;
		}

		ViewUtils.showOkDialog(mainActivity, mainActivity
				.getString(R.string.does_not_support_credit_card));
		return false;
	}

	private boolean isSupportRoomCharging() {

		if (TenderController.getInstance().indexOfTender(
				"room-charge") != -1) {
			return true;
		}

		ViewUtils.showOkDialog(mainActivity, mainActivity
				.getString(R.string.does_not_support_room_charge));
		return false;

	}

	/**
	 * The flag is set before the room account screen opens, and the request code is passed with
	 * it.
	 */
	private void inputRoom(int requestCode) {
		if (room_inputted == false) {
			room_inputted = true;
			IGROAMApplication.getInstance().displayView(Constant.IDX_ROOMACCOUNTS, true, requestCode);
		}

	}

	/**
	 * The reply refreshes the pre-auth label and shows a success toast.
	 */
	public void modAuth() {
		typeloading = Constant.LOAD_MOD_AUTH;
		SoapObject sopObj = OrderController.getInstance().createIGRModifyAuthRequest();
		call(sopObj, R.string.modifying_auth);
	}

	/**
	 * With both card and room pre-auth enabled, a pre-authorised check recalculates with its
	 * payment's tender class and other checks get the popup. Room-only goes straight to room_auth.
	 * Every other setting, including neither enabled, uses credit card. Needs a non-null active
	 * check in the first branch.
	 */
	public void click_preauth() {
		is_do_pre_auth = true;
		if (PrefStore.isPreAuthCC(mainActivity)
				&& PrefStore.isPreAuthRoom(mainActivity)) { 
			if (orderCtr.activeObj.wasPreAuth()) {
				setTenderType(TenderController.getInstance().getTender(
						orderCtr.activeObj.payment.tender_id).tender_class);
				calculateOrder();
			} else {
				pre_authOptions(btnPreAuth);
			}

		} else if (PrefStore.isPreAuthRoom(mainActivity)) {
			setTenderType("room-charge");
			room_auth();

		} else { 
			setTenderType("credit-card");
			credit_card_auth();
		}
	}

	// =========== implement key listener method =================
	@Override
	public void clearMetaKeyState(View arg0, Editable arg1, int arg2) {
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	/**
	 * The key listener methods consume nothing and report input type TYPE_NULL.
	 */
	@Override
	public boolean onKeyDown(View arg0, Editable arg1, int arg2, KeyEvent arg3) {
		return false;
	}

	@Override
	public boolean onKeyOther(View arg0, Editable arg1, KeyEvent arg2) {
		return false;
	}

	@Override
	public boolean onKeyUp(View arg0, Editable arg1, int arg2, KeyEvent arg3) {
		return false;
	}

		/**
		 * Runs from the order-summary reply and needs the active check's payment and its tender to
		 * exist. A pre-authorised check recalculates; otherwise each tender class opens its input
		 * step: card swipe, room entry or interactive account input.
		 */
		public void go_pre_auth() {
			IGROAMApplication.log("", "tenderType=" + tenderType);
			PaymentObj paymentObj = orderCtr.activeObj.payment;
			TenderObj tenderObj = TenderController.getInstance().getTender(
					paymentObj.tender_id);
			IGROAMApplication.log(getClass().getSimpleName(), 
					"Tender Class:"
							+ tenderObj.tender_class + " | Tender ID:"
							+ paymentObj.tender_id + " | Tender Description:"
							+ tenderObj.tender_description);
			if (tenderType.equalsIgnoreCase("credit-card")) {
				if (orderCtr.activeObj.wasPreAuth()) {
					calculateOrder();
				} else {
					TableChecksActivity.getInstance().swipe_card();
				}
			} else if (tenderType.equalsIgnoreCase("room-charge")) {
				if (orderCtr.activeObj.wasPreAuth()) {
					calculateOrder();
				} else {
					room_input();
				}
			} else if (tenderType.equalsIgnoreCase("account-charge-only")) {
				if (orderCtr.activeObj.wasPreAuth()) {
					calculateOrder();
				} else {
					gotoInteractiveAccountInput();
				}
			}
		}

		/**
		 * Turns escaped angle brackets back into markup before the error check, and the handler
		 * later parses this rewritten text. It assumes a non-null reply.
		 */
		private boolean checkError() {
			theXML = theXML.replaceAll("&lt;", "<");
			theXML = theXML.replaceAll("&gt;", ">");
			return MiscUtils.checkError(mainActivity, theXML);
		}

		/**
		 * Opens room entry only for an active check whose tender list supports room charge.
		 */
		public void room_input() {
			if (isActiveCheck()) {
				if(isSupportRoomCharging()){
					is_do_pre_auth = true;
					inputRoom(TableChecksActivity.getInstance().INPUT_ROOM);
				} 
			}
		}
	/**
	 * Same save as doSave but without the null or unchanged checks, and always returns true; its
	 * reply follows the LOAD_CREATE_CHECK branch.
	 */
	public boolean saveOrder_LoadReceipt() {
		typeloading = Constant.LOAD_CREATE_CHECK;
		if (orderCtr.activeObj.table == null) {
			orderCtr.activeObj.table = "";
		}
		if (orderCtr.activeObj.checktype == null) {
			orderCtr.activeObj.checktype = "";
		}
		orderCtr.saveTemp();
		SoapObject sopObj = orderCtr.createSendOrderRequest();
		call(sopObj, R.string.saving_check);
		return true;
	}
	/**
	 * Always uses request code LOAD_RECEIPT, so the reply opens the receipt. Whether the check has changes
	 * only alters the wait message.
	 */
	public void getReceipt() {
		// The active check is dereferenced without a null check, so callers must ensure one
		// exists.
		if (orderCtr.activeObj.table == null) {
			orderCtr.activeObj.table = "";
		}
		if (orderCtr.activeObj.checktype == null) {
			orderCtr.activeObj.checktype = "";
		}
		// The temp copy is saved first and typeloading is set before call(), so the reply is read
		// as a receipt.
		orderCtr.saveTemp();
		typeloading = Constant.LOAD_RECEIPT;
		SoapObject sopObj = orderCtr.createSendOrderRequest();
		if(orderCtr.activeObj.isHaveChange()){
			call(sopObj, R.string.saving_check);
		}else{
			call(sopObj, R.string.getting_reciept);
		}
	}
	/**
	 * Closes the wait screen and clears callback, so a second call does nothing; the receipt
	 * branch calls it just before opening the receipt view.
	 */
	private void closeWaitingCallback(){
		if (callback != null) {
			((WaitScreen) callback).closeWaitScreen();
			callback = null;
		}
	}
}
