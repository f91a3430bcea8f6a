/*
 * Screen for working with open checks: its buttons start a new check, save or edit the active
 * order, load its receipt, start a pre-authorisation, or open a Setting/Logoff menu. The active
 * order lives in the shared OrderController singleton. Network requests made here go through
 * call(), which runs a SOAP request on a worker thread, stores the reply in theXML and posts to
 * response_hander on the UI thread. typeloading records which request is pending, so the handler
 * knows whether to finish a save or to parse an order summary and continue. Pre-auth is a chain: a
 * menu choice sets pre_pos, doPreauth fetches a summary, and processAuth runs once the summary is
 * parsed.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class OpenChecksActivity extends IGROAMActivity	implements View.OnClickListener{
	private ImageButton btnOptions;
	/**
	 * Set to true, together with isPreAuthFromOpenCheck, only when preAuthRoom or
	 * preAuthCreditCard starts a pre-auth.
	 */
	public boolean is_do_pre_auth = false;
	public boolean is_get_receipt = false;
	public boolean isPreAuthFromOpenCheck = false;
	public Button btnNewCheck, btnAuth, btnReceipt, btnSaveEdit;
	private Button buttonMain;
	/**
	 * Assigned in onCreate and returned by getInstance; it is also passed to InvokeController and
	 * CCController and used as the dialog context in the tender checks.
	 */
	public static OpenChecksActivity instance;
	private QuickAction mQuickAction;
	private QuickAction mQuickActionPreAuth;
	public OrderController orderCtrl;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OpenChecksActivity.instance = this;
		orderCtrl=OrderController.getInstance();
		setContentView(R.layout.a_open_checks);
		buildContent();
		// refreshSaveEditButton dereferences activeObj, so it only runs when an order is already
		// active.
		if (orderCtrl.activeObj != null)
			this.refreshSaveEditButton();
	}

	public static OpenChecksActivity getInstance() {

		return instance;
	}

	private AlertDialog dialog;

	private void closeDialogYesNo() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	final DialogInterface.OnClickListener yeslistenerLogout = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}
			else {
				System.exit(0);
			}
		}
	};

	/**
	 * Returns true when TenderController lists a "credit-card" tender; otherwise it shows a dialog
	 * and returns false.
	 */
	private boolean isSupportCCCharging() {
		boolean flag = false;
		int indexTender = TenderController.getInstance().indexOfTender("credit-card");
		IGROAMApplication.log(this.getClass().getSimpleName(), "+++++++++++++indexTender===" + indexTender);
		if (indexTender != -1) {
			flag = true;
		} else {
			ViewUtils.showOkDialog(instance, getString(R.string.does_not_support_credit_card));
			flag = false;
		}

		return flag;
	}

	/**
	 * Same check as isSupportCCCharging, for the "room-charge" tender.
	 */
	private boolean isSupportRoomCharging() {
		boolean flag = false;
		if (TenderController.getInstance().indexOfTender("room-charge") != -1) {
			flag = true;
		} else {
			ViewUtils.showOkDialog(instance, getString(R.string.does_not_support_room_charge));
			flag = false;
		}

		return flag;
	}

	/**
	 * Registers this screen as the application's current activity, routes every button to onClick
	 * and builds both menus. The inherited controller starts as a CheckListController; saveAction
	 * may later replace it.
	 */
	protected void buildContent() {
		IGROAMApplication.getInstance().currActivity = this;
		btnNewCheck = findViewById(R.id.button_NewCheck);
		btnAuth = findViewById(R.id.buttonTender);
		buttonMain = findViewById(R.id.button_main);
		btnReceipt = findViewById(R.id.buttonReceiptView);
		btnSaveEdit = findViewById(R.id.buttonAddItems);
		btnSaveEdit.setOnClickListener(this);
		btnReceipt.setOnClickListener(this);
		btnOptions = findViewById(R.id.btn_options);
		buttonMain.setOnClickListener(this);
		btnOptions.setOnClickListener(this);
		btnNewCheck.setOnClickListener(this);
		btnAuth.setOnClickListener(this);
		initQuickAction();
		// mQuickActionPreAuth is only created when PrefStore.isPreAuth is true; doPreAuth checks
		// the same preference before showing it.
		initQuickActionPreAuth();
		controller = new CheckListController(this);
		// When PrefStore.isTender is true, the pre-auth button is hidden.
		if(PrefStore.isTender(this)) 
			btnAuth.setVisibility(android.view.View.GONE);
	}

	/**
	 * The label holds the edit state: SAVE while the active order has unsaved changes, EDIT
	 * otherwise. saveAction branches on this text. activeObj must not be null.
	 */
	public void refreshSaveEditButton() {
		if (OrderController.getInstance().activeObj.isHaveChange()) {
			btnSaveEdit.setText("SAVE");
		} else {
			btnSaveEdit.setText("EDIT");
		}
	}

	@Override
	public void onClick(View field) {
		// Buttons are matched by reference against the fields set in buildContent.
		if (field == btnNewCheck) {
			new_check();
		} else if (field == btnOptions) {
			mQuickAction.show(field);
		} else if (field == btnAuth) {
			pre_auth(field);
		} else if (field == btnSaveEdit) {
			this.saveAction();
		} else if (field == buttonMain) {
			goMainScreen();
		} else if (field == btnReceipt){
			getReceiptView();
		}
	}

	/**
	 * Refuses when no order is selected, or when its status is "closed" in any letter case;
	 * otherwise it moves on to the pre-auth menu.
	 */
	private void pre_auth(View field) {
		if (OrderController.getInstance().activeObj == null) {
			ViewUtils.showOkDialog(this, "Please select an order");
		}
		else if (OrderController.getInstance().activeObj.status.equalsIgnoreCase("closed")) {
			ViewUtils.showOkDialog(this, "The Check is closed");
		} else {
			doPreAuth(field);
		}
	}

	private void doPreAuth(View field) {
		if (PrefStore.isPreAuth(this)) {
			mQuickActionPreAuth.show(field);
			mQuickActionPreAuth.setAnimStyle(3);
		} else {
			ViewUtils.showOkDialog(this, getResources().getString(R.string.no_support_preauth));
		}
	}

	private void saveAction() {
		// "edit" makes the save reply (typeloading LOAD_CREATE_CHECK) just reset the button label
		// instead of moving to the receipt view.
		ACTION = "edit";
		// On SAVE, the order is sent through an InvokeController and the label is reset to EDIT at
		// once, before any reply. On EDIT, the main screen opens if an order is selected.
		if (btnSaveEdit.getText().toString().equalsIgnoreCase("SAVE")) {
			InvokeController controllerInk = new InvokeController(instance);
			controller = controllerInk;
			controllerInk.saveOrder_OpenCheck();
			btnSaveEdit.setText("EDIT");
		} else if (this.isExistOrderSelected()){
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		}
	}

	public void getReceiptView() {
		// "tender" makes a later LOAD_CREATE_CHECK reply open the receipt screen. It is set before
		// the checks below, so it stays set even when a dialog refuses the request.
		ACTION = "tender";
		if (OrderController.getInstance().activeObj == null){
			ViewUtils.showOkDialog(this, "Please select an order");
		}
			
		else if (OrderController.getInstance().activeObj.status.equalsIgnoreCase("closed")) {
			ViewUtils.showOkDialog(this, "The Check is closed");
		}
		else {
			is_get_receipt = true;
			InvokeController controllerInk = new InvokeController(instance);
			// Unsaved changes are saved first and the receipt is loaded after that; otherwise the
			// receipt is fetched directly.
			if (OrderController.getInstance().activeObj.isHaveChange()) {
				controllerInk.saveOrder_LoadReceipt();
			} else {
				controllerInk.getReceipt();
			}
		}
	}

	private boolean isExistOrderSelected() {
		boolean flag = true;
		if (OrderController.getInstance().activeObj == null) {
			ViewUtils.showOkDialog(this, "Please select an order");
			flag = false;
		}
		return flag;
	}

	private void goMainScreen() {
		// BACKTO is set before the view switch so the main screen is marked as the back target.
		IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_MAINSCREEN;
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	private void new_check() {
		// If the active order has unsaved changes, confirmation is asked first. Both paths then
		// clear the active order and open the check-type screen.
		if (OrderController.getInstance().activeObj != null && OrderController.getInstance().activeObj.isHaveChange()) {
			ViewUtils.showYesNoDialog(this, R.string.check_unsaved, new_check_confirm_yeslistener);
		} else {
			OrderController.getInstance().setActiveObj(null);
			IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
		}
	}

	final DialogInterface.OnClickListener new_check_confirm_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			OrderController.getInstance().setActiveObj(null);
			IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
		}
	};

	/**
	 * Created on the UI thread, so replies from call() are handled there. typeloading
	 * LOAD_CREATE_CHECK is a save and LOAD_ORDER_SUMMARY is an order summary; each is reset to -1
	 * so a later message does not repeat it. Exceptions are only printed.
	 */
	private Handler response_hander = new Handler() {

		public void handleMessage(android.os.Message msg) {

			((WaitScreen) OpenChecksActivity.this.callback).closeWaitScreen();
			// theXML is null when callSoap threw, so typeloading is cleared and a network error is
			// shown.
			if (OpenChecksActivity.this.theXML == null) {
				OpenChecksActivity.this.typeloading = -1;
				ViewUtils.showOkDialog(OpenChecksActivity.this, getString(R.string.network_error));
				return;
			}
			try {
				boolean error = OpenChecksActivity.this.checkError();
				if (!error) {

					// After a save, typeloading is reset to -1, so the summary branch below cannot
					// also run for the same message.
					if (OpenChecksActivity.this.typeloading == Constant.LOAD_CREATE_CHECK)
					{
						if (OpenChecksActivity.this.ACTION.equalsIgnoreCase("tender")) {
							ACTION = null;
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
						}
						else
							OpenChecksActivity.this.btnSaveEdit.setText("EDIT");
						OpenChecksActivity.this.typeloading = -1;
					}

					// For example, getOrderSummary sets LOAD_ORDER_SUMMARY. Its reply is parsed
					// with the summary delegate, typeloading is cleared, and processAuth continues
					// the pre-auth that the menu started.
					if (OpenChecksActivity.this.typeloading == Constant.LOAD_ORDER_SUMMARY) {
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(Constant.LOAD_ORDER_SUMMARY);
						Xml.parse(OpenChecksActivity.this.theXML, hander);
						OpenChecksActivity.this.typeloading = -1;
						OpenChecksActivity.this.processAuth();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * -1 means no request is pending. getOrderSummary and saveOrder set it before calling call(),
	 * and the handler clears it.
	 */
	private int typeloading = -1;
	protected ResponseCallback callback;
	/**
	 * Written by the worker thread in call() and read by the handler. checkError rewrites it in
	 * place.
	 */
	public String theXML;
	public String ACTION;
	/**
	 * 0 is room charge and 1 is credit card, matching the order of items added in
	 * initQuickActionPreAuth.
	 */
	private int pre_pos = 0;

	/**
	 * Runs the SOAP request on a worker thread. The finally block fires the callback even when
	 * callSoap throws; theXML is then null.
	 */
	protected void call(final SoapObject soapObject, int message_id) {
		// The wrapper first runs WaitScreen's own callback and then wakes the handler. callback,
		// theXML and typeloading are shared fields, so each call replaces the previous values.
		this.callback = new WaitScreen(this, message_id) {
			@Override
			public void callback(String data) {
				super.callback(data);
				OpenChecksActivity.this.response_hander.sendEmptyMessage(0);
			}
		};
		Runnable r = new Runnable() {
			public void run() {
				try {
					OpenChecksActivity.this.theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, OpenChecksActivity.this.callback);
				} catch (final Exception e) {
					e.printStackTrace();
					OpenChecksActivity.this.theXML = null;
				} finally {
					// Runs on success and on failure, so the handler always gets a message. If
					// callSoap threw, theXML is null.
					OpenChecksActivity.this.callback.callback(OpenChecksActivity.this.theXML);
				}
			}
		};
		new Thread(r).start();
	}

	public void getOrderSummary() {
		this.typeloading = Constant.LOAD_ORDER_SUMMARY;
		SoapObject soapObject = this.orderCtrl.createIGROrderSummaryRequest();
		this.call(soapObject, R.string.getting_order_summary);
	}

	/**
	 * Null table and checktype become empty strings before the request is built. saveTemp runs
	 * before the request is created.
	 */
	public void saveOrder() {
		if (this.orderCtrl.activeObj.table == null)
			this.orderCtrl.activeObj.table = "";
		if (this.orderCtrl.activeObj.checktype == null)
			this.orderCtrl.activeObj.checktype = "";
		this.orderCtrl.saveTemp();
		this.typeloading = Constant.LOAD_CREATE_CHECK;
		SoapObject soapObject = this.orderCtrl.createSendOrderRequest();

		this.call(soapObject, R.string.saving_check);

	}

	/**
	 * Turns escaped markup embedded in the reply back into tags, e.g. "&lt;a&gt;" becomes "<a>".
	 * The result is stored back in theXML, so the later Xml.parse sees the unescaped text.
	 * MiscUtils.checkError decides whether this counts as an error.
	 */
	private boolean checkError() {
		this.theXML = this.theXML.replaceAll("&lt;", "<");
		this.theXML = this.theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(this, this.theXML);
	}

	private void initQuickAction() {
		ActionItem settingAction = new ActionItem();

		settingAction.setTitle("Setting");
		settingAction.setIcon(this.getResources().getDrawable(R.drawable.setting));

		ActionItem logoffAction = new ActionItem();

		logoffAction.setTitle("Logoff");
		logoffAction.setIcon(this.getResources().getDrawable(R.drawable.logoff));

		mQuickAction = new QuickAction(this);

		mQuickAction.addActionItem(settingAction);
		mQuickAction.addActionItem(logoffAction);

		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				// Positions follow insertion order: 0 is Setting and 1 is Logoff.
				if (pos == 0) {
					askPassword();
				} else if (pos == 1) {
					logout();
				}
			}
		});
	}

	public void askPassword() {
		ViewUtils.showCollectData(this, pass_yeslistener);
	}

	/**
	 * Opens settings when the collect-data dialog confirms; no input is checked in this listener.
	 */
	final View.OnClickListener pass_yeslistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			IGROAMApplication.getInstance().displayView(Constant.IDX_SETTINGS);
		}
	};

	public void logout() {
		// The dialog is kept so that closeDialogYesNo can dismiss it when Yes is pressed.
		dialog = ViewUtils.showYesNoDialog(this, R.string.ask_logout, yeslistener);
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			closeDialogYesNo();

			// With a valid session the user is logged out and returned to login; otherwise the
			// whole process exits.
			if (SessionController.getInstance().loginUser.isSessionValid()) {
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}
			else {
				 
				System.exit(0);
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returning null means this screen manages no dialogs through showDialog.
		return null;
	};

	private void initQuickActionPreAuth() {
		if (PrefStore.isPreAuth(this)) {
			ActionItem settingAction = new ActionItem();

			settingAction.setTitle(getString(R.string.room_inq));

			ActionItem logoffAction = new ActionItem();

			logoffAction.setTitle(getString(R.string.credit_card));

			mQuickActionPreAuth = new QuickAction(this);
			mQuickActionPreAuth.addActionItem(settingAction);
			mQuickActionPreAuth.addActionItem(logoffAction);
			mQuickActionPreAuth.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				public void onItemClick(int pos) {
					// For example, with pos 1 and no credit-card tender, isSupportCCCharging shows
					// its dialog and returns false, so pre_pos keeps its old value and nothing is
					// requested.
					if ((pos == 0 && !isSupportRoomCharging()) || (pos == 1 && !isSupportCCCharging()))
						return;
					pre_pos = pos;
					doPreauth();
				}
			});
		}
	}

	/**
	 * Only fetches the order summary; the rest of the pre-auth runs in processAuth after the reply
	 * arrives.
	 */
	public void doPreauth() {
		if (this.isActiveCheck()) {
			this.getOrderSummary();
		}
	}

	/**
	 * An order that was already pre-authorised is refused. Otherwise pre_pos picks room or card,
	 * the matching preference must be enabled, and receipt_text is cleared before the pre-auth
	 * starts.
	 */
	private void processAuth() {
		OrderController orCtrl = OrderController.getInstance();
		if (orCtrl.activeObj.wasPreAuth()) {
			ViewUtils.showOkDialog(this, getString(R.string.check_was_preauth));
		} else if (pre_pos == 0) {
			if (this.isRoomCharge()) {
				orCtrl.activeObj.receipt_text = "";
				this.preAuthRoom();
			}
		} else if (pre_pos == 1) {
			if (this.isCCCharge()) {
				orCtrl.activeObj.receipt_text = "";
				this.preAuthCreditCard();
			}
		}
	}

	/**
	 * Checks again that the check is active, marks the pre-auth flags, sets the payment type, then
	 * builds a CCController. Any exception from that constructor is only printed.
	 */
	public void preAuthCreditCard() {
		if (this.isActiveCheck()) {
			this.is_do_pre_auth = true;
			isPreAuthFromOpenCheck = true;
			orderCtrl.set_payment("credit-card", this);
			try {
				new CCController(instance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void preAuthRoom() {
		if (this.isActiveCheck()) {
			this.is_do_pre_auth = true;
			isPreAuthFromOpenCheck = true;
			orderCtrl.set_payment("room-charge", this);
			IGROAMApplication.getInstance().displayView(Constant.IDX_ROOMACCOUNTS);
		}
	}

	/**
	 * Nothing is saved when the order has no changes. When pre-auth is enabled and the order was
	 * not yet pre-authorised, Yes on a confirmation is required before doSave runs.
	 */
	public void savePrintCheck() {
		if (this.isActiveCheck()) {
			if (NewCheckController.getInstance().orderCtrl.activeObj.isHaveChange() == false) {
				ViewUtils.showOkDialog(this, this.getString(R.string.no_change), this.getString(R.string.plz_correct));
			} else {
				if (PrefStore.isPreAuth(this) && !orderCtrl.activeObj.wasPreAuth()) {
					ViewUtils.showYesNoDialog(this, R.string.pre_auth_confirm, Pre_Auth_yeslistener);
				} else {
					this.doSave();
				}
			}

		}
	}

	private void doSave() {
		NewCheckController.getInstance().IS_SHOW_SAVE_SUCC = false;
		NewCheckController.getInstance().saveOrder();
		// The change flag is cleared right after saveOrder is called, without waiting for the
		// save's reply.
		orderCtrl.activeObj.setChange(false);
	}

	final DialogInterface.OnClickListener Pre_Auth_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			OpenChecksActivity.this.controller.dismissYesNoDialog();
			doSave();

		}
	};

	/**
	 * A preference check, separate from isSupportRoomCharging, which looks at the configured
	 * tenders. Both must pass before a room pre-auth starts.
	 */
	private boolean isRoomCharge() {
		boolean f = false;
		if (PrefStore.isRoom(this))
			f = true;
		else {
			ViewUtils.showOkDialog(this, this.getString(R.string.disable_room_charge));
			f = false;
		}
		return f;
	}

	private boolean isCCCharge() {
		boolean f = false;
		if (PrefStore.isCreditCard(this))
			f = true;
		else {
			ViewUtils.showOkDialog(this, this.getString(R.string.disable_cc_charge));
			f = false;
		}
		return f;
	}

	/**
	 * An order counts as active when it exists, has a non-empty display id and its status is not
	 * exactly "closed". This match is case-sensitive, unlike the check in pre_auth.
	 */
	public boolean isActiveCheck() {
		boolean flag = false;

		if (OrderController.getInstance().activeObj != null && !OrderController.getInstance().activeObj.getOrder_idForDisplay().equalsIgnoreCase("")) {
			if (OrderController.getInstance().activeObj.status.equals("closed")) {
				ViewUtils.showOkDialog(this, this.getString(R.string.closed_check));
			} else {
				flag = true;
			}
		} else {
			ViewUtils.showOkDialog(this, this.getString(R.string.no_active_check));
		}

		return flag;
	}

}
