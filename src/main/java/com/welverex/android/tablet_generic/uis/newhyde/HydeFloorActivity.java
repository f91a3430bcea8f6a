/*
 * Shows a fixed floor plan of table buttons, red where a table has a check, and runs the SOAP
 * requests that refresh open checks and push staged checks. Table positions come from hardcoded
 * coordinate arrays, which initTableObjects turns into ATableObj entries; markChecksExist or
 * markChecksExist1 then build one button per table. call() sends each request on a background
 * thread, and its WaitScreen callback posts to response_hander. That handler branches on
 * typeloading, which loadIGROpenChecks or push set before calling. Open-check replies are parsed
 * on a second thread, and the rebuilt buttons are laid out on the UI thread through updateHander,
 * while push_all sends staged checks one reply at a time.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elrador.android.tablet.admin.WifiUtils;
import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ATableController;
import com.welverex.android.tablet_generic.controller.OpenCheckController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ATableObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.uis.ClickTableController;
import com.welverex.android.tablet_generic.uis.FloorActivity;
import com.welverex.android.tablet_generic.uis.LogoutSettingController;
import com.welverex.android.tablet_generic.uis.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class HydeFloorActivity extends FloorActivity implements View.OnClickListener {
	/**
	 * Set in onCreate, so getInstance returns the most recently created floor activity, or null
	 * before any is created.
	 */
	private static HydeFloorActivity instance;

	public static HydeFloorActivity getInstance() {
		return instance;
	}

	/**
	 * Subtracted from every table's y to give its top margin, so t_1 at y 239 is drawn 147 px from
	 * the top of layout_floor.
	 */
	private int SIZE_BAR = 92;
	private Drawable table_im;
	private Drawable table_im_red;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout layout_floor;
	private Button btnBack, btnPushAll, btnTable, btnMenus, btnSetting,
			btnRecall, btnRefresh, btnLogout;
	private Context context;
	/**
	 * Rebuilt on every redraw; table button clicks find their ATableObj here by the button's text.
	 */
	ArrayList<ATableObj> listTable;
	/**
	 * Created on the UI thread with the activity, so markChecksExist1 can call it from a worker
	 * thread and have updateFloor touch the views on the UI thread.
	 */
	Handler updateHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateFloor();
		}
	};

	/**
	 * Shared by every table button: a table with at least one check goes to ClickTableController,
	 * which first reloads that table's data through getTableFromButton; a table with none starts a
	 * new check.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			final Button btnTablePres = (Button) view;
			final String tableNamePres = btnTablePres.getText().toString();
			ATableObj clickedTable = getTableByName(tableNamePres);
			if (clickedTable != null) {
				if (clickedTable.getChecks().size() > 0)
					ClickTableController.clickOnTable(HydeFloorActivity.this,
							getTableFromButton(btnTablePres));
				else
					createNewCheck(tableNamePres);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initView so getInstance already works while the screen is being built.
		instance = this;
		context = this;
		initView();
	}

	/**
	 * Left empty because the whole layout is built in initView.
	 */
	@Override
	public void buildContent() {
	};

	public void initView() {
		setContentView(R.layout.floor3);
		table_im = getResources().getDrawable(R.drawable.table_im);
		table_im_red = getResources().getDrawable(R.drawable.table_im_red);
		layout_floor = findViewById(R.id.layout_floor);

		btnBack = findViewById(R.id.button_Back);
		btnPushAll = findViewById(R.id.button_PushAll);
		btnTable = findViewById(R.id.button_Table);
		btnMenus = findViewById(R.id.button_Menus);
		btnSetting = findViewById(R.id.button_Settings);
		btnRecall = findViewById(R.id.button_Recall);
		btnRefresh = findViewById(R.id.button_Refresh);
		btnLogout = findViewById(R.id.button_Logout);

		btnBack.setOnClickListener(this);
		btnPushAll.setOnClickListener(this);
		btnTable.setOnClickListener(this);
		btnMenus.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnRecall.setOnClickListener(this);
		btnLogout.setOnClickListener(this);

		IGROAMApplication.getInstance().currActivity = this;
		orderCtr = OrderController.getInstance();

		// Draws the floor from locally loaded orders first; if nothing is loaded, it clears
		// isLoadOpenCheck and asks the server for open checks.
		markChecksExist();
		if (orderCtr.dataArr.size() == 0) {
			SessionController.getInstance().isLoadOpenCheck = false;
			loadIGROpenChecks();
		}
	}

	/**
	 * Matches names ignoring case; with no match the loop ends on the last table, so null comes
	 * back only for an empty list.
	 */
	private ATableObj getTableByName(String tableName) {
		ATableObj tempObj = null;
		for (int indx = 0; indx < listTable.size(); indx++) {
			tempObj = listTable.get(indx);
			if (tempObj.tableName.equalsIgnoreCase(tableName))
				break;
		}
		return tempObj;
	}

	/**
	 * Runs on the UI thread and adds each button to layout_floor directly, after clearing the old
	 * ones.
	 */
	private void markChecksExist() {
		orderCtr.load();
		listTable = initTableObjects();
		layout_floor.removeAllViews();
		for (int i = 0; i < listTable.size(); i++) {

			ATableObj tableObj = listTable.get(i);
			Button btnTable = new Button(this);
			btnTable.setText("" + tableObj.tableName);
			btnTable.setTextSize(18f);
			btnTable.setTextColor(Color.WHITE);
			btnTable.setPadding(0, 0, 0, 0);
			// Fixed 68 x 50 px buttons placed by absolute margins, so positions are in raw pixels
			// and do not scale with the screen.
			params = new RelativeLayout.LayoutParams(68, 50);
			params.leftMargin = tableObj.x;
			params.topMargin = tableObj.y - SIZE_BAR;
			layout_floor.addView(btnTable, params);
			btnTable.setOnClickListener(btnClickListener);

			if (tableObj.isHaveCheck())
				btnTable.setBackgroundDrawable(table_im_red);
			else
				btnTable.setBackgroundDrawable(table_im);
		}
	}

	/**
	 * Worker-thread variant of markChecksExist: it builds the buttons but does not touch
	 * layout_floor, storing each on tableObj.btnButton for updateFloor to attach.
	 */
	private void markChecksExist1() {
		orderCtr.load();
		listTable = initTableObjects();
		for (int i = 0; i < listTable.size(); i++) {

			ATableObj tableObj = listTable.get(i);
			Button btnTable = new Button(this);
			btnTable.setText("" + tableObj.tableName);
			btnTable.setTextSize(18f);
			btnTable.setPadding(0, 0, 0, 0);
			btnTable.setTextColor(Color.WHITE);
			tableObj.btnButton = btnTable;
			btnTable.setOnClickListener(btnClickListener);
			if (tableObj.isHaveCheck())
				btnTable.setBackgroundDrawable(table_im_red);
			else
				btnTable.setBackgroundDrawable(table_im);
		}
		// Hands the layout step to the UI thread, since this method runs on the refreshOpenChecks
		// thread.
		updateHander.sendEmptyMessage(0);

	}

	/**
	 * Depends on btnButton having been set by markChecksExist1 for every table in listTable; when
	 * done, it closes the refresh wait screen by calling loadingCallBack.
	 */
	private void updateFloor() {
		layout_floor.removeAllViews();
		for (int i = 0; i < listTable.size(); i++) {
			ATableObj tableObj = listTable.get(i);
			params = new RelativeLayout.LayoutParams(68, 50);
			params.leftMargin = tableObj.x;
			params.topMargin = tableObj.y - SIZE_BAR;
			layout_floor.addView(tableObj.btnButton, params);
		}
		if (loadingCallBack != null) {
			loadingCallBack.callback("");
		}
	}

	/**
	 * Loads ATableController data under the "t_" key that matches initTableMap before returning
	 * the first table with that name; returns null if none matches.
	 */
	private ATableObj getTableFromButton(Button clickedBtn) {
		String tableName = clickedBtn.getText().toString();
		loadTableWithoutGo("t_" + tableName);
		for (int i = 0; i < listTable.size(); i++) {
			ATableObj obj = listTable.get(i);
			if (obj.tableName.equalsIgnoreCase(tableName))
				return obj;
		}
		return null;
	}

	/**
	 * Strips the two-character prefix from each key, so "t_21A" becomes table "21A"; the list
	 * follows HashMap order, so table order is unspecified.
	 */
	private ArrayList<ATableObj> initTableObjects() {
		ArrayList<ATableObj> listTable = new ArrayList<ATableObj>();
		HashMap<String, int[]> map = initTableMap();
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String keyTableName = keys.next();
			int[] xy = map.get(keyTableName);
			ATableObj tableObj = new ATableObj();
			tableObj.tableName = keyTableName.substring(2);
			tableObj.x = xy[0];
			tableObj.y = xy[1];
			listTable.add(tableObj);
		}
		return listTable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Starts a check with an empty OrderObj on the given table and opens the check-type screen.
	 */
	public void createNewCheck(String tableName) {
		OrderController.getInstance().setActiveObj(new OrderObj());
		TableController.getInstance().setActiveTable(tableName);
		IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
	}

	/**
	 * Replaces ATableController's table data without changing screens, unlike gotoTable.
	 */
	private void loadTableWithoutGo(String tableName) {
		OrderController.getInstance().table_name = tableName;
		ATableController tbContrl = ATableController.getInstance();
		tbContrl.dataArr.clear();
		tbContrl.dataArr = ATableController.getTable(tableName);
	}

	/**
	 * Each key is "t_" plus the table name, and each value is an {x, y} pixel pair from the arrays
	 * below.
	 */
	private HashMap<String, int[]> initTableMap() {
		HashMap<String, int[]> hashMapPos = new HashMap<String, int[]>();
		hashMapPos.put("t_1", t_1);
		hashMapPos.put("t_2", t_2);
		hashMapPos.put("t_3", t_3);
		hashMapPos.put("t_4", t_4);
		hashMapPos.put("t_5", t_5);
		hashMapPos.put("t_6", t_6);
		hashMapPos.put("t_7", t_7);
		hashMapPos.put("t_11", t_11);
		hashMapPos.put("t_12", t_12);
		hashMapPos.put("t_13", t_13);
		hashMapPos.put("t_14", t_14);
		hashMapPos.put("t_15", t_15);
		hashMapPos.put("t_16", t_16);
		hashMapPos.put("t_17", t_17);
		hashMapPos.put("t_18", t_18);
		hashMapPos.put("t_19", t_19);
		hashMapPos.put("t_21A", t_21A);
		hashMapPos.put("t_21B", t_21B);
		hashMapPos.put("t_22A", t_22A);
		hashMapPos.put("t_22B", t_22B);

		hashMapPos.put("t_31A", t_31A);
		hashMapPos.put("t_31B", t_31B);
		hashMapPos.put("t_32A", t_32A);
		hashMapPos.put("t_32B", t_32B);

		hashMapPos.put("t_41A", t_41A);
		hashMapPos.put("t_41B", t_41B);
		hashMapPos.put("t_42A", t_42A);
		hashMapPos.put("t_42B", t_42B);

		hashMapPos.put("t_51A", t_51A);
		hashMapPos.put("t_51B", t_51B);
		hashMapPos.put("t_52A", t_52A);
		hashMapPos.put("t_52B", t_52B);

		hashMapPos.put("t_61A", t_61A);
		hashMapPos.put("t_61B", t_61B);
		hashMapPos.put("t_62", t_62);
		hashMapPos.put("t_63", t_63);
		hashMapPos.put("t_64", t_64);
		hashMapPos.put("t_65A", t_65A);
		hashMapPos.put("t_65B", t_65B);

		hashMapPos.put("t_71", t_71);
		hashMapPos.put("t_72", t_72);
		hashMapPos.put("t_73", t_73);
		hashMapPos.put("t_74", t_74);

		hashMapPos.put("t_81", t_81);
		hashMapPos.put("t_82", t_82);
		hashMapPos.put("t_83", t_83);
		hashMapPos.put("t_84", t_84);
		hashMapPos.put("t_85", t_85);

		return hashMapPos;
	}

	/**
	 * Each array is {x, y} in pixels; y is reduced by SIZE_BAR when drawn.
	 */
	int t_1[] = { 176, 239 }, t_2[] = { 89, 238 }, t_3[] = { 10, 244 }, t_4[] = {
			10, 178 }, t_5[] = { 10, 106 }, t_6[] = { 95, 106 }, t_7[] = { 173,
			106 },

	t_11[] = { 352, 277 }, t_12[] = { 298, 224 }, t_13[] = { 352, 170 }, t_14[] = {
			404, 225 }, t_15[] = { 250, 109 }, t_16[] = { 352, 106 }, t_17[] = {
			459, 109 }, t_18[] = { 535, 109 }, t_19[] = { 530, 230 },

	t_22B[] = { 135, 405 }, t_22A[] = { 135, 457 }, t_21B[] = { 135, 522 }, t_21A[] = {
			135, 574 },

	t_32B[] = { 247, 415 }, t_32A[] = { 247, 467 }, t_31B[] = { 247, 532 }, t_31A[] = {
			247, 584 },

	t_42B[] = { 378, 415 }, t_42A[] = { 378, 467 }, t_41B[] = { 378, 532 }, t_41A[] = {
			378, 584 },

	t_52B[] = { 506, 425 }, t_52A[] = { 506, 477 }, t_51B[] = { 506, 542 }, t_51A[] = {
			506, 594 },

	t_61A[] = { 100, 793 }, t_61B[] = { 100, 740 }, t_62[] = { 223, 689 }, t_63[] = {
			316, 689 }, t_64[] = { 411, 689 }, t_65A[] = { 499, 794 }, t_65B[] = {
			499, 740 }, t_71[] = { 190, 744 }, t_72[] = { 262, 744 }, t_73[] = {
			348, 744 }, t_74[] = { 420, 744 }, t_81[] = { 100, 856 }, t_82[] = {
			215, 842 }, t_83[] = { 315, 842 }, t_84[] = { 413, 842 }, t_85[] = {
			499, 857 };

	@Override
	public void onClick(View field) {
		// Dispatches by comparing the clicked view with the toolbar button fields.
		if (field == btnTable) {
			gotoTable();
		} else if (field == btnSetting) {
			LogoutSettingController lstt = new LogoutSettingController(this);
			lstt.askPassword();
		} else if (field == btnRefresh) {
			refresh();
		} else if (field == btnPushAll) {
			push_all();
		} else if (field == btnMenus) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		} else if (field == btnBack) {
			// The Back button refreshes the Wi-Fi connection instead of leaving the screen.
			loadWifi();
		} else if (field == btnLogout) {
			LogoutSettingController lstt = new LogoutSettingController(this);
			lstt.logout();
		} else if (field == btnRecall) {
			// The flag is set before switching screens so the main screen opens in check-detail
			// mode.
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = true;
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		}
	}

	private void loadWifi() {
		// API level 14 (ICE_CREAM_SANDWICH) and above shows view IDX_WIFI_SCREEN. Older versions
		// create WifiUtils here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_WIFI_SCREEN);
		} else {
			new WifiUtils(this);
			ViewUtils.showToast("Refreshing wifi connection");
		}
	}

	/**
	 * With a valid session, this logs out and shows view IDX_LOGIN. Otherwise it ends the process.
	 */
	final DialogInterface.OnClickListener yeslistenerLogout = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			} else {
				System.exit(0);
			}
		}
	};

	/**
	 * Asks for confirmation first; yeslistenerLogout does the work only on yes.
	 */
	public void logout() {
		ViewUtils.showYesNoDialog(context, R.string.ask_logout,
				yeslistenerLogout);
	}

	@Override
	public void gotoTable() {
		// Clears the section and loads every table before opening the table screen.
		OrderController.getInstance().section = null;
		ATableController tbContrl = ATableController.getInstance();
		tbContrl.dataArr.clear();
		tbContrl.dataArr = ATableController.getAllTables();
		IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
	}
	
	@Override
	public void refresh() {
		loadIGROpenChecks();
	}

	@Override
	public void loadIGROpenChecks() {
		// typeloading tells response_hander what to do with the reply. LOAD_IGR_OPEN_CHECK means open
		// checks, LOAD_PUSH_ALL means a single push.
		typeloading = Constant.LOAD_IGR_OPEN_CHECK;
		SoapObject soapObject = OpenCheckController.getInstance()
				.createIGRRequest();
		call(soapObject, R.string.loading_open_checks);
	}

	@Override
	public void push() {
		// Must be set before call(), because response_hander reads it when the reply arrives.
		typeloading = Constant.LOAD_PUSH_ALL;
		SoapObject soapObject = orderCtr.createSaveOrderRequest();
		call(soapObject, R.string.pushing);
	}

	/**
	 * With 3 staged checks, the first is pushed here and push_idx becomes 1; each reply then
	 * pushes the next one, until push_idx equals 3 and the active order is cleared.
	 */
	@Override
	public void push_all() {
		push_idx = 0;
		staggingChecks = orderCtr.getStaggings();
		count = staggingChecks.size();

		if (count > 0) {
			orderCtr.setActiveObj(staggingChecks.get(push_idx));
			push_idx++;
			push();
		} else {
			ViewUtils.showOkDialog(this, getString(R.string.no_stagged));
		}
	}

	@Override
	protected void call(final SoapObject soapObject, int messageid) {

		// The message is formatted with the active order's display id when there is one, so
		// "pushing" can name the check being sent.
		String mesage = getString(messageid);

		if (orderCtr.activeObj != null) {
			mesage = String.format(getString(messageid),
					orderCtr.activeObj.getOrder_idForDisplay());
		}

		// Replaced on every request; its callback closes the wait screen and then moves the reply
		// onto the UI thread through response_hander.
		callback = new WaitScreen(this, mesage) {
			@Override
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};
		Runnable requestthread = new Runnable() {
			@Override
			public void run() {
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);
				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
				} finally {

					// Runs in finally, so the handler also fires on failure, with theXML set to
					// null.
					if (callback != null) {
						callback.callback(theXML);
					}
				}
			}

		};
		new Thread(requestthread).start();
	}

	/**
	 * -1 means no reply is pending; each branch of response_hander resets it after handling.
	 */
	private int typeloading = -1;

	/**
	 * Posted from the refreshOpenChecks thread on a parse failure; it closes the refresh wait
	 * screen before showing the message.
	 */
	Handler error = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingCallBack != null) {
				loadingCallBack.callback("");
			}
			ViewUtils
					.showOkDialog(HydeFloorActivity.this,
							(" There is error when loading open checks"));
		}
	};
	/**
	 * Created by response_hander for open-check refreshes and closed by updateFloor or the error
	 * handler.
	 */
	WaitScreen loadingCallBack = null;

	// parses the open checks response and rebuilds the table buttons
	public void refreshOpenChecks() {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; any exception, including a parse failure, is passed to
				// the error handler.
				try {
					DefaultHandler hander = infogenesis_ws.getInstance()
							.createNSXMLParserDelegate(Constant.LOAD_IGR_OPEN_CHECK);
					Xml.parse(theXML, hander);
					orderCtr.dataArr.clear();
					orderCtr.load();
					markChecksExist1();
				} catch (Exception e) {
					e.printStackTrace();
					error.sendEmptyMessage(0);
				}
			}
		};
		new Thread(run).start();
	}

	private Dialog shownDialog;
	protected ResponseCallback callback;

	/**
	 * Both branches finish the activity; the process exits only when the session is not valid.
	 */
	protected final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			shownDialog.dismiss();
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
				finish();
			} else {
				finish();
				System.exit(0);
			}
		}
	};

	/**
	 * Runs on the UI thread once per reply. The open-check branch sets typeloading to -1 before
	 * the push check, so only one branch runs.
	 */
	private Handler response_hander = (new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (!checkError()) {
					if (typeloading == Constant.LOAD_IGR_OPEN_CHECK) {
						try {
							loadingCallBack = new WaitScreen(
									HydeFloorActivity.this,
									"Refreshing tables..") {
								public void callback(String data) {
									super.callback(data);
								};
							};
							refreshOpenChecks();
						} catch (Exception e) {
							e.printStackTrace();
						}
						typeloading = -1;
					}
					if (typeloading == Constant.LOAD_PUSH_ALL) {
						DefaultHandler hander = infogenesis_ws.getInstance()
								.createNSXMLParserDelegate(Constant.LOAD_IGR_OPEN_CHECK);
						Xml.parse(theXML, hander);
						typeloading = -1;
						// The chain ends when every staged check has been sent.
						if (push_idx == count) {
							orderCtr.setActiveObj(null);
						} else {
							orderCtr.setActiveObj(staggingChecks.get(push_idx));
							push_idx++;
							push();
						}
					}
				}
			} catch (Exception e) {
				// Also reached when a request failed: a null theXML throws inside checkError, and
				// the network-issue dialog shows that exception's message.
				e.printStackTrace();
				ViewUtils
						.showOkDialog(HydeFloorActivity.this, String.format(
								getString(R.string.network_issue),
								e.getMessage()));
			}
		};
	});
	/**
	 * Push-all progress, shared by push_all and response_hander: the next index, the staged checks
	 * and their total.
	 */
	private int push_idx;
	private ArrayList<OrderObj> staggingChecks;
	private int count;
	private String theXML;

	/**
	 * Unescapes &lt; and &gt; in theXML itself, so the later Xml.parse sees raw tags.
	 */
	private boolean checkError() {
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		// A true result skips all handling of the reply in response_hander.
		return MiscUtils.checkError(this, theXML);
	}

}
