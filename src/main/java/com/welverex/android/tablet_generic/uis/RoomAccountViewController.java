/*
 * Charges a guest room account for the active order. It lists room accounts, and a chosen account
 * starts a chain of SOAP requests. Each request runs on its own thread, and its response is
 * handled on the Handler. typeloading records which step is in flight, and theXML holds the latest
 * response text shared between the request thread and the handler. The chain goes: optional save,
 * calculate, authorize or modify authorization, order summary, then room charge, which closes the
 * order. Pre-authorization flows started from other screens finish the activity after
 * authorization instead of charging.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.RoomAccountObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.uis.adapter.RoomAccountAdapter;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class RoomAccountViewController extends Controller implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	ListView listView;
	/**
	 * -1 means no account is chosen; done refuses to continue while it is negative.
	 */
	int selectIdx;

	SessionController sess;
	RoomAccountController roomCtrl;
	OrderController orderCtrl;

	TenderObj tender;
	/**
	 * Written by the request thread and read by the handler after the wait screen's callback posts
	 * a message.
	 */
	String theXML;
	public static RoomAccountViewController instance;
	/**
	 * Set true by the one-argument constructor and by a successful authorization response.
	 * RecieptActivity resets it to false.
	 */
	public static boolean AUTH_RESULT = false;

	/**
	 * Must be set before call, because handleMessage branches on its value when the response
	 * arrives, and each new request overwrites it.
	 */
	int typeloading;

	public RoomAccountViewController(Activity activity) {
		super(null);
		this.mainActivity = activity;
		instance = this;
		sess = SessionController.getInstance();
		roomCtrl = RoomAccountController.getInstance();
		selectIdx = -1;
		orderCtrl = OrderController.getInstance();
		buildContent();
		AUTH_RESULT = true;
	}

	/**
	 * Unlike the one-argument constructor, this one builds no list and leaves AUTH_RESULT
	 * unchanged; only the request chain is usable.
	 */
	public RoomAccountViewController(Activity activity, boolean isChargeOnly) {
		super(null);
		this.mainActivity = activity;
		instance = this;
		sess = SessionController.getInstance();
		roomCtrl = RoomAccountController.getInstance();
		selectIdx = -1;
		orderCtrl = OrderController.getInstance();
	}

	public static RoomAccountViewController getInstance() {
		return instance;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		selectIdx = arg2;

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void buildContent() {

		// With no accounts the list is never wired up, so no selection and no charge can follow.
		if (roomCtrl.dataArr.size() == 0) {
			ViewUtils.showOkDialog(mainActivity, "Invalid Room Number");
		} else {
			listView = mainActivity
					.findViewById(R.id.accounts_list);
			ListAdapter adapter = new RoomAccountAdapter(mainActivity,
					roomCtrl.dataArr);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemSelectedListener(this);
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			listView.setSelection(selectIdx);
		}
	}

	@Override
	public void onClick(View field) {
	}

	public void getOrderSummary() {
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		OrderController orderController = OrderController.getInstance();
		SoapObject soapObject = orderController.createIGROrderSummaryRequest();
		call(soapObject, R.string.getting_order_summary);
	}

	/**
	 * The unescaped text is written back into theXML, so the later Xml.parse sees real markup. If
	 * the request failed, theXML is null, replaceAll throws, and handleMessage shows the
	 * network-issue dialog.
	 */
	private boolean checkError() {
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(mainActivity, theXML);
	}

	/**
	 * Built on the thread that creates the controller, so responses are handled on its looper, not
	 * on the request thread. Chain: save (LOAD_CREATE_CHECK), calculate (LOAD_CALC_ORDER), auth
	 * (LOAD_AUTH_ROOM), order summary (LOAD_ORDER_SUMMARY), then charge (LOAD_ROOM_CHARGE).
	 */
	private Handler response_hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultHandler hander = infogenesis_ws.getInstance()
						.createNSXMLParserDelegate(typeloading);
				// An error response ends the chain here; the next step is not sent.
				if (!checkError()) {
					if (typeloading == Constant.LOAD_CREATE_CHECK) {
						IGROAMApplication.log("RoomAccountViewController",
								"LOAD_CREATE_CHECK");

						Xml.parse(theXML, hander);
						calculateOrder();
					} else if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
						IGROAMApplication.log("RoomAccountViewController",
								"LOAD_ORDER_SUMMARY");
						Xml.parse(theXML, hander);
						roomCharge();

					} else if (typeloading == Constant.LOAD_AUTH_ROOM) {
						IGROAMApplication.log("RoomAccountViewController",
								"LOAD_AUTH_ROOM");
						Xml.parse(theXML, hander);

						// The first matching pre-auth owner wins: the tablet screen updates its
						// check id, the receipt or table-checks flow switches to viewing the
						// check, and each finishes the activity. With none pending, the chain
						// continues to the order summary.
						AUTH_RESULT = true;

						if (IGROAMTabletActivity.getInstance() != null
								&& IGROAMTabletActivity.getInstance().is_do_pre_auth) {
							IGROAMTabletActivity.getInstance().is_do_pre_auth = false;
							IGROAMTabletActivity.getInstance().updateCheckID();
							mainActivity.finish();
						} else if (RecieptController.getInstance() != null
								&& RecieptController.getInstance().is_do_pre_auth) {

							if (IGROAMTabletActivity.getInstance() != null) {
								IGROAMTabletActivity.getInstance().IS_VIEWCHECK = true;
								IGROAMTabletActivity.getInstance().IS_OPENCHECK = false;
							}
							RecieptController.getInstance().setPre_Auth(false);
							mainActivity.finish();
						} else if (TableChecksActivity.getInstance() != null
								&& TableChecksViewController.getInstance().is_do_pre_auth) {

							TableChecksViewController.getInstance().is_do_pre_auth = false;
							if (IGROAMTabletActivity.getInstance() != null) {
								IGROAMTabletActivity.getInstance().IS_VIEWCHECK = true;
								IGROAMTabletActivity.getInstance().IS_OPENCHECK = false;
							}
							mainActivity.finish();
						} else {
							if (PrefStore.isPreAuth(mainActivity)) {
								IGROAMApplication.getInstance().DO_SAVE = true;
							}
							getOrderSummary();
						}

					} else if (typeloading == Constant.LOAD_MOD_AUTH) {
						Xml.parse(theXML, hander);
						getOrderSummary();

					} else if (typeloading == Constant.LOAD_ROOM_CHARGE) {
						try {
							Xml.parse(theXML, hander);
							OrderController orderCtrl = OrderController
									.getInstance();
							// The "closed" status is what RecieptActivity.cleanClosedOrder looks
							// for to clear the order and return to the floor screen.
							orderCtrl.activeObj.status = "closed";

							orderCtrl.deleteTempCheck(orderCtrl.activeObj);
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					} else if (typeloading == Constant.LOAD_CALC_ORDER) {
						Xml.parse(theXML, hander);
						roomAuth(); //auto call auth room
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtils.showOkDialog(mainActivity,
						String.format(
								mainActivity
										.getString(R.string.network_issue),
								e.getMessage()));
			}
		}
	};

	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	@Override
	protected void call(final SoapObject soapObject, int messageid) {

		// The wait screen is notified first, then an empty message runs handleMessage, which reads
		// theXML and typeloading at that moment.
		callback = new WaitScreen(mainActivity, messageid) {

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
					// Runs in finally, so the wait screen always gets a callback. If callSoap
					// threw, theXML is null.
					callback.callback(theXML);
				}
			}
		};
		new Thread(requestthread).start();
		// Saved so retry can resend the same request; typeloading is left as is, so the response
		// is handled as the same step.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
	}

	@Override
	public void back() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_INPUT_ROOM);
	}

	public void done() {
		if (selectIdx < 0) {
			ViewUtils
					.showOkDialog(mainActivity, mainActivity.getResources()
							.getString(R.string.select_room));
		} else {

			roomCtrl.activeIdx = selectIdx;
			roomCtrl.activeObj = (RoomAccountObj) roomCtrl.dataArr.get(selectIdx);
			
			// A changed order is saved first, and the save response then triggers the calculation.
			// An unchanged order starts at the calculation.
			if (OrderController.getInstance().activeObj.isHaveChange()) {
				saveCheck();
			} else {
				calculateOrder();
			}
			
		}
	}
	
	public void modAuth(){
		typeloading = Constant.LOAD_MOD_AUTH;
		
		SoapObject soapObject = orderCtrl.createIGRModifyAuthRequest();
		call(soapObject, R.string.modify_room);
	}
	public void roomAuth() {
		// An order that was already pre-authorized takes the modify-auth step, whose response goes
		// straight to the order summary and skips the pre-auth branches.
		if(orderCtrl.activeObj.wasPreAuth()){
			modAuth();
		} else {
			typeloading = Constant.LOAD_AUTH_ROOM;
			SoapObject soapObject = orderCtrl.createIGRAuthRoomRequest();
			call(soapObject, R.string.authrozing_room);
		}
	}

	public void calculateOrder(){
		typeloading = Constant.LOAD_CALC_ORDER;
		SoapObject soapObject = orderCtrl.createCalculateRequest();
		call(soapObject, R.string.calc_amount);
	}
	
	/**
	 * Makes the same save-or-calculate choice as done.
	 */
	final DialogInterface.OnClickListener roomcharge_yeslistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			dismissYesNoDialog();
			if (OrderController.getInstance().activeObj.isHaveChange()) {
				saveCheck();
			} else {
				calculateOrder();
			}
		}

	};

	public void roomCharge() {
		
		typeloading = Constant.LOAD_ROOM_CHARGE;
		SoapObject soapObject = orderCtrl.createRoomPaymentRequest();
		call(soapObject, R.string.chargeing_room);
		
	}

	public void saveCheck() {
		typeloading = Constant.LOAD_CREATE_CHECK;

		// Null table and check type become empty strings before the temp save and the send-order
		// request are built.
		if (orderCtrl.activeObj.table == null) {
			orderCtrl.activeObj.table = "";
		}
		if (orderCtrl.activeObj.checktype == null) {
			orderCtrl.activeObj.checktype = "";
		}
		orderCtrl.saveTemp();
		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject, R.string.saving_check);
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			mainActivity.finish();
		}

	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		selectIdx = pos;
		roomCtrl.activeObj = (RoomAccountObj) roomCtrl.dataArr.get(selectIdx);
		// The comparison ignores case, so "NO" also blocks the charge; any other value proceeds
		// through done.
		if (roomCtrl.activeObj.charge_allowed.equalsIgnoreCase("no")) {

			String mess = "The account " + roomCtrl.activeObj.guest_name
					+ " does not permit charges";
			ViewUtils.showOkDialog(mainActivity, mess);
		} else {
			done();
		}
	}

}
