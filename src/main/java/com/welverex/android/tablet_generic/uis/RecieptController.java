/*
 * Drives the receipt screen of an open check: it wires and shows or hides the tender, pre-auth,
 * tip, print, email and cash drawer buttons, then runs each payment as a chain of SOAP requests.
 * Every request goes through call(), which records the step in typeloading, runs the request on a
 * new thread, and posts to response_hander. The handler parses theXML for that step and starts the
 * next one. For example, cash runs order summary, then calculate, then cash payment, and then the
 * receipt is redrawn. Pre-auth and charge flows share the is_do_pre_auth, can_charge and
 * tenderType flags, which onClick resets on every tap.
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
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.SimpleCrypto;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.PrinterUtils;
import com.welverex.android.tablet_generic.http.Utils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.quickaction.ActionItem;
import com.welverex.android.tablet_generic.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class RecieptController extends Controller implements View.OnClickListener, KeyListener {

	/**
	 * Two-decimal format used to show the tip in the tip dialog, for example 12.3f becomes
	 * "12.30".
	 */
	private static String format = "%1.2f";
	/**
	 * Length of the tip text last written by changeValue; the tip watcher compares it with the new
	 * length to tell a typed digit from a backspace.
	 */
	private static int oldLength = 0;

	private Button btnSign;
	public Button btnSignEmail;
	private Button btnCurrent;
	public Button btnFloor;
	public Button btnChecks;
	private Button btnCash;
	public Button btnMenus;
	private Button btnTip;
	private Button pre_Auth;
	private Button btnCC;
	private Button btnRoomInquiry;
	private Button btnPrint;
	private Button btnInteractive;

	private ActionItem roomPreAuthAction;
	private ActionItem creditcardPreAuthAction;
	private ActionItem interactivePreAuthAction;

	private QuickAction mQuickActionPreAuth;
	private Button btnOptions;
	private Button btnOptionsTender;
	public Button button_cash_drawer;

	private SessionController sess;
	private OrderController orderCtrl;
	private TenderController tenderCtrl;

	private LinearLayout layoutTender;

	static InputMethodManager imm;
	AlertDialog deleteDialog;
	EditText recieptField;

	/**
	 * Set by the constructor, so getInstance returns the controller for the receipt screen built
	 * most recently.
	 */
	public static RecieptController instance;
	/**
	 * Raw response of the last SOAP call, written on the request thread and read by
	 * response_hander; it is null when the call threw.
	 */
	private String theXML;
	public String tenderType = "";
	/**
	 * Step whose response is expected next; the handler chooses its branch from it and resets it
	 * to -1 so that a later message does nothing.
	 */
	private int typeloading = Constant.LOAD_IGR_AUTH;
	/**
	 * Tender index captured from TenderController at construction and put back by doCash before a
	 * cash payment.
	 */
	private int selectIdx;

	/**
	 * Static because showTipDialog and its text watcher are static; only one tip dialog's field is
	 * tracked at a time.
	 */
	static EditText tipNumber;
	static EditText txtCashDrawer;
	/**
	 * Re-entrancy guard for the tip watcher: changeValue rewrites the field, which fires
	 * afterTextChanged again, and the flag makes that nested call do nothing.
	 */
	private static boolean weChange;

	/**
	 * Takes no action on click; it is passed with the dialog that asks for a cash drawer address.
	 */
	final DialogInterface.OnClickListener settings_yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface view, int button) {

		}
	};

	/**
	 * Runs after the cash drawer password prompt given to ViewUtils.askCashDrawerPass and sends
	 * the open-drawer request.
	 */
	final View.OnClickListener pass_yeslistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cashDrawerRequest();

		}
	};

	/**
	 * Set true only when a modify-auth response arrives, so the do*Charge methods charge directly
	 * instead of first collecting a card, room or account.
	 */
	boolean can_charge = false;
	public boolean is_do_pre_auth = false;

	/**
	 * Runs on the thread that built this controller, after each SOAP reply. When the request
	 * failed, theXML is null, checkError throws, and the catch below shows the network-issue
	 * dialog.
	 */
	private final Handler response_hander = new Handler() {
		public void handleMessage(Message msg) {
			try {
				IGROAMApplication.log(this.getClass().getSimpleName(),"RESPONSE HANDER: " + typeloading);
				// The parser delegate is created from the step value before each branch resets it
				// to -1, so it matches the response being parsed.
				if (typeloading != -1) {
					DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);

					IGROAMApplication.log(this.getClass().getSimpleName(),"RESPONSE HANDER: before check error:::" + typeloading);

					if (!checkError()) {
						IGROAMApplication.log(this.getClass().getSimpleName(),"RESPONSE HANDER: after check error");
						if (typeloading == Constant.LOAD_OPEN_CASH_DRAWER) {
							typeloading = -1;
							Xml.parse(theXML, hander);
							ViewUtils.showOkDialog(mainActivity, theXML);
						} else if (typeloading == Constant.LOAD_CALC_ORDER) {
							typeloading = -1;
							Xml.parse(theXML, hander);
							IGROAMApplication.log(this.getClass().getSimpleName(), "Tender Type: " + tenderType);
							if (tenderType.equalsIgnoreCase("cash"))
								cashPayment();
							else
								modAuth();
						} else if (typeloading == Constant.LOAD_MOD_AUTH) {
							typeloading = -1;
							Xml.parse(theXML, hander);
							can_charge = true;
							IGROAMApplication.log(this.getClass().getSimpleName(), "is_do_pre_auth: " + is_do_pre_auth);

							if (is_do_pre_auth) {
								getReceipt();
							} else {
								setPre_Auth(false);
								if (tenderType.equalsIgnoreCase("room-charge"))
									doRoomCharge();
								else if (tenderType.equalsIgnoreCase("credit-card"))
									doCCCharge();
								else if (tenderType.equalsIgnoreCase("account-charge-only"))
									doInteractiveCharge();
							}
						}  
						else if (typeloading == Constant.LOAD_RECEIPT) {
							typeloading = -1;
							Xml.parse(theXML, hander);
							buildContent();
							populate();
						} else if (typeloading == Constant.LOAD_CASH_PAYMENT) {
							typeloading = -1;
							Xml.parse(theXML, hander);
							orderCtrl.activeObj.status = "closed";

							if (orderCtrl.activeObj.isClosed()) {
								orderCtrl.deleteTempCheck(orderCtrl.activeObj);
							}

							buildContent();
							populate();
						} else if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
							Xml.parse(theXML, hander);
							typeloading = -1;

							if (is_do_pre_auth)
								go_pre_auth();
							else if (tenderType.equalsIgnoreCase("cash"))
								doCash();
							else if (tenderType.equalsIgnoreCase("room-charge"))
								doRoomCharge();
							else if (tenderType.equalsIgnoreCase("credit-card"))
								doCCCharge();
							else if (tenderType.equalsIgnoreCase("account-charge-only"))
								doInteractiveCharge();
						} else {
							Xml.parse(theXML, hander);
							orderCtrl.activeObj.status = "closed";

							if (orderCtrl.activeObj.isClosed()) {
								orderCtrl.deleteTempCheck(orderCtrl.activeObj);
							}

							typeloading = -1;
							buildContent();
							populate();
						}
					}
				}
			} catch (Exception e) {
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));

				e.printStackTrace();
			}
		};
	};

	/**
	 * Copies the active check's receipt text into the receipt field and indents its summary
	 * labels. Replacements are case-sensitive and run in order, so "Tax 1.00" becomes "  Tax 1.00"
	 * and "Change" gets only one space. With no active check or no receipt text, the field is left
	 * as it is.
	 */
	private void populate() {

		if (orderCtrl.activeObj != null) {
			String receipt = orderCtrl.activeObj.receipt_text;

			if (receipt != null) {
				receipt = receipt.replace("Subtotal", "  Subtotal").replace("Total", "  Total").replace("Tax", "  Tax").replace("GRAND TOTAL", "  GRAND TOTAL")
						.replace("Tip", "  Tip").replace("Change", " Change").replace("Gratuity", "  Gratuity").replace("Service Charge", "  Service Charge");
				recieptField.setText(receipt);
			}
		}
	}

	/**
	 * Asks for the drawer password only when a cash drawer address is set in preferences;
	 * otherwise it reports that the address is required.
	 */
	public void openCashDrawer() {
		if (PrefStore.getPREF_cash_drawer().length() > 0)
			this.askPassword();
		else
			ViewUtils.showOkDialog(mainActivity, R.string.cash_drawer_ip_req, settings_yeslistener);
	}

	public void askPassword() {
		ViewUtils.askCashDrawerPass(mainActivity, pass_yeslistener);
	}

	/**
	 * Both constructs and fully draws the screen. The singletons and selectIdx must be read before
	 * buildContent, because buildContent and initScreen read the active order and session.
	 */
	public RecieptController(Activity mainACtivity) {
		super(null);

		mainActivity = mainACtivity;
		instance = this;

		sess = SessionController.getInstance();
		orderCtrl = OrderController.getInstance();
		tenderCtrl = TenderController.getInstance();

		selectIdx = tenderCtrl.activeIdx;

		initQuickActionPreAuth();
		buildContent();
		populate();
	}

	public static RecieptController getInstance() {
		return instance;
	}

	public void cashDrawerRequest() {
		// The two raw resources are read as parallel line lists; the same random index selects a
		// key and its index entry.
		ArrayList<String> keys = SimpleCrypto.readLinesRawText2Array(mainActivity, R.raw.keys);
		ArrayList<String> keys_idx = SimpleCrypto.readLinesRawText2Array(mainActivity, R.raw.keys_idx);

		boolean good_key = false;
		String key = "";
		String key_idx = "";

		// Pick random keys until one has a usable index
		while (!good_key) {
			int index = SimpleCrypto.randomKeyIndex();

			key = keys.get(index);
			key_idx = keys_idx.get(index);

			if (key_idx.trim().length() < 3)
				good_key = false;
			else
				good_key = true;
		}

		// Both lists are emptied once a pair is chosen, so only key and key_idx are kept.
		keys.clear();
		keys_idx.clear();

		typeloading = Constant.LOAD_OPEN_CASH_DRAWER;

		SoapObject soapObject = orderCtrl.createIGROpenCashDrawer(key_idx, key);
		call(soapObject, R.string.open_cash_drawer);

	}

	/**
	 * Sends the order to the server and reloads the receipt; the wait message says "saving" only
	 * when the check has unsaved changes.
	 */
	public void getReceipt() {
		typeloading = Constant.LOAD_RECEIPT;
		SoapObject soapObject = orderCtrl.createSendOrderRequest();

		if (orderCtrl.activeObj.isHaveChange())
			call(soapObject, R.string.saving_check);
		else
			call(soapObject, R.string.reload_reciept);
	}

	/**
	 * Reports whether a credit-card tender is configured; the isPrompt flag decides whether a
	 * missing tender also shows a dialog.
	 */
	public boolean isSupportCCCharging(boolean isPrompt) {
		boolean isTrue = false;

		if (TenderController.getInstance().indexOfTender("credit-card") != -1) {
			isTrue = true;
		} else if (isPrompt) {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.does_not_support_credit_card));
		}

		return isTrue;
	}

	/**
	 * Same check for room-charge tenders, but it always shows the dialog when none is configured.
	 */
	private boolean isSupportRoomCharging() {
		boolean isTrue = false;

		if (TenderController.getInstance().indexOfTender("room-charge") != -1) {
			isTrue = true;
		} else {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.does_not_support_room_charge));
		}

		return isTrue;
	}

	public void cashPayment() {
		typeloading = Constant.LOAD_CASH_PAYMENT;

		SoapObject soapObject = orderCtrl.createCashPaymentRequest();
		call(soapObject, R.string.cashing);
	}

	// Build Reciept screen
	@Override
	protected void buildContent() {
		recieptField = mainActivity.findViewById(R.id.txt_reciept);

		btnMenus = mainActivity.findViewById(R.id.button_OpenChecks);
		btnMenus.setText(mainActivity.getString(R.string.menu_menus));

		btnCurrent = mainActivity.findViewById(R.id.button_viewcheck);
		btnCurrent.setOnClickListener(this);

		btnChecks = mainActivity.findViewById(R.id.button_main);
		btnFloor = mainActivity.findViewById(R.id.button_newcheck);
		btnSignEmail = mainActivity.findViewById(R.id.button_email);
		btnSign = mainActivity.findViewById(R.id.button_sign);

		btnCC = mainActivity.findViewById(R.id.button_Cancel);
		btnTip = mainActivity.findViewById(R.id.button_SpecialInstruction);
		button_cash_drawer = mainActivity.findViewById(R.id.button_cash_drawer);

		btnTip.setText("TIP");
		btnCash = mainActivity.findViewById(R.id.button_Cash);
		btnRoomInquiry = mainActivity.findViewById(R.id.button_roomInquiry);
		pre_Auth = mainActivity.findViewById(R.id.button_PreAuth);
		btnPrint = mainActivity.findViewById(R.id.button_print);
		btnInteractive = mainActivity.findViewById(R.id.button_interactive);

		// The pre-auth button reads PRE AUTH until the check holds an authorization and MOD AUTH
		// afterwards.
		if (!this.orderCtrl.activeObj.wasPreAuth())
			pre_Auth.setText(mainActivity.getString(R.string.btn_PRE_AUTH));
		else
			pre_Auth.setText(mainActivity.getString(R.string.btn_MOD_AUTH));

		if (PrefStore.isPreAuth(mainActivity))
			pre_Auth.setVisibility(View.VISIBLE);
		else
			pre_Auth.setVisibility(View.GONE);

		btnOptions = mainActivity.findViewById(R.id.btn_options);
		btnOptionsTender = mainActivity.findViewById(R.id.btn_options_tender);
		btnOptionsTender.setOnClickListener(this);

		layoutTender = mainActivity.findViewById(R.id.layoutTender);

		// Initial show/ hide for btnOptionsTender, layoutTender

		layoutTender.setVisibility(View.VISIBLE);

		btnCC.setText("CREDIT CARD");

		btnMenus.setOnClickListener(this);
		btnCash.setOnClickListener(this);
		btnRoomInquiry.setOnClickListener(this);
		btnChecks.setOnClickListener(this);
		btnFloor.setOnClickListener(this);
		pre_Auth.setOnClickListener(this);
		btnSignEmail.setOnClickListener(this);
		btnTip.setOnClickListener(this);
		btnCC.setOnClickListener(this);
		btnSign.setOnClickListener(this);
		button_cash_drawer.setOnClickListener(this);

		// hide
		btnCC.setVisibility(View.GONE);

		btnOptions.setOnClickListener(this);
		btnPrint.setOnClickListener(this);
		btnInteractive.setOnClickListener(this);

		if (PrefStore.isRoom(mainActivity))
			btnRoomInquiry.setVisibility(View.VISIBLE);
		else
			btnRoomInquiry.setVisibility(View.GONE);

		if (PrefStore.isCash(mainActivity))
			btnCash.setVisibility(View.VISIBLE);
		else
			btnCash.setVisibility(View.GONE);

		if (PrefStore.isTip(mainActivity))
			btnTip.setVisibility(View.VISIBLE);
		else
			btnTip.setVisibility(View.GONE);

		initScreen();
	}

	/**
	 * Applies the visibility rules in order, and each later block overrides the earlier ones.
	 * Tender preferences come first, then a closed check hides tendering and tip, then room-only
	 * pre-auth turns the options button into a PRE or MOD AUTH button. clickTenderButton
	 * dispatches on the text set here.
	 */
	private void initScreen() {
		// Initial show/ hide for btnOptionsTender, layoutTender
		if (PrefStore.isTender(mainActivity)) {
			btnOptionsTender.setVisibility(View.VISIBLE);
			layoutTender.setVisibility(View.VISIBLE);
		} else {
			btnOptionsTender.setVisibility(View.GONE);
			btnOptionsTender.setText(mainActivity.getString(R.string.cancel_button));
			layoutTender.setVisibility(View.GONE);
		}

		// Reads the order through OrderController.getInstance() and, like the rest of initScreen,
		// expects an active check.
		if (OrderController.getInstance().activeObj.isClosed()) {
			btnOptionsTender.setText(mainActivity.getString(R.string.cancel_button));
			btnOptionsTender.setVisibility(View.GONE);
			layoutTender.setVisibility(View.GONE);

			btnTip.setVisibility(View.GONE);
		}

		// Preauth options

		if (PrefStore.isOnlyPre_AuthRoom(mainActivity)) {
			btnOptionsTender.setVisibility(View.VISIBLE);

			if (!this.orderCtrl.activeObj.wasPreAuth())
				btnOptionsTender.setText(mainActivity.getString(R.string.btn_PRE_AUTH));
			else
				btnOptionsTender.setText(mainActivity.getString(R.string.btn_MOD_AUTH));

			layoutTender.setVisibility(View.GONE);
		}

		IGROAMApplication.log(this.getClass().getSimpleName(), "IS ONLY PREAUTH: " + PrefStore.isOnlyPre_AuthRoom(mainActivity));

		// Initial show/ hide for btnSign, btnSignEmail

		btnSign.setVisibility(View.GONE);// Sign button

		if (orderCtrl.activeObj.isAllowEmail(mainActivity) && PrefStore.isEnableEmail(mainActivity)) {
			btnSignEmail.setVisibility(View.VISIBLE);
		} else
			btnSignEmail.setVisibility(View.GONE);

		if (orderCtrl.activeObj.isAllowSign(mainActivity))
			btnSign.setVisibility(View.VISIBLE);
		else
			btnSign.setVisibility(View.GONE);

		// Cash drawer
		if (orderCtrl.activeObj.isAllowKick(mainActivity) && PrefStore.is_cash_drawer(mainActivity))
			button_cash_drawer.setVisibility(View.VISIBLE);
		else
			button_cash_drawer.setVisibility(View.GONE);

		// Outside floor mode the CHECKS button is shown; in floor mode the floor button takes its
		// place.
		if (!sess.isFloor()) {
			btnChecks.setVisibility(View.VISIBLE);
			btnFloor.setVisibility(View.GONE);
			btnChecks.setText("CHECKS");
		} else {
			btnChecks.setVisibility(View.GONE);
			btnFloor.setVisibility(View.VISIBLE);
		}

		if (PrefStore.isPrint(mainActivity)) {
			btnPrint.setVisibility(View.VISIBLE);
		} else {
			btnPrint.setVisibility(View.GONE);
		}

		if (PrefStore.isIntractive(mainActivity))
			btnInteractive.setVisibility(View.VISIBLE);
		else
			btnInteractive.setVisibility(View.GONE);
	}

	/**
	 * Builds the pre-auth popup. The item positions passed to onItemClick follow the order in
	 * which the items are added: 0 is credit card, 1 is room, and 2 is the account item, which
	 * exists only when interactive tendering is enabled.
	 */
	private void initQuickActionPreAuth() {
		roomPreAuthAction = new ActionItem();
		roomPreAuthAction.setTitle(mainActivity.getString(R.string.room_inq));

		creditcardPreAuthAction = new ActionItem();
		creditcardPreAuthAction.setTitle(mainActivity.getString(R.string.credit_card));

		interactivePreAuthAction = new ActionItem();
		interactivePreAuthAction.setTitle(mainActivity.getString(R.string.interactive));

		mQuickActionPreAuth = new QuickAction(mainActivity);
		mQuickActionPreAuth.addActionItem(creditcardPreAuthAction);
		mQuickActionPreAuth.addActionItem(roomPreAuthAction);

		if (PrefStore.isIntractive(mainActivity))
			mQuickActionPreAuth.addActionItem(interactivePreAuthAction);

		mQuickActionPreAuth.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				if (isActiveCheck()) {
					if (pos == 0) { // Credit Card
						if (isSupportCCCharging()) {
							setTenderType("credit-card");
							credit_card_auth();
						}
					} else if (pos == 1) {// Room Charge
						if (isSupportRoomCharging()) {
							setTenderType("room-charge");
							room_auth();
						}
					} else if (pos == 2) {// Account Charge
						setTenderType("account-charge-only");
						gotoInteractive();
					}
				}
			}
		});
	}

	/**
	 * Starts pre-auth for the tender class of TenderController's active tender; tender classes
	 * other than room-charge and credit-card do nothing.
	 */
	public void doPreauth() {
		OrderController orCtrl = OrderController.getInstance();
		if (orCtrl.activeObj != null) {
			if (TenderController.getInstance().activeObj.tender_class.equalsIgnoreCase("room-charge"))
				room_auth();
			else if (TenderController.getInstance().activeObj.tender_class.equalsIgnoreCase("credit-card"))
				credit_card_auth();
		} else
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.no_active_check));
	}

	/**
	 * Prompting variant used by the pre-auth popup; it logs the index found and shows a dialog
	 * when no credit-card tender is configured.
	 */
	private boolean isSupportCCCharging() {
		int indexTender = TenderController.getInstance().indexOfTender("credit-card");

		IGROAMApplication.log(this.getClass().getSimpleName(), "+++++++++++++indexTender===" + indexTender);

		if (indexTender != -1)
			return true;

		ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.does_not_support_credit_card));

		return false;
	}

	/**
	 * An existing authorization is modified by recalculating, which leads to modAuth. Otherwise
	 * the receipt text is cleared and the order summary is fetched, which then reaches
	 * go_pre_auth.
	 */
	public void room_auth() {
		if (orderCtrl.activeObj.wasPreAuth()) {
			calculateOrder();
		} else {
			orderCtrl.activeObj.receipt_text = "";
			getOrderSummary();
		}
	}

	/**
	 * A new check must first have a card swiped. Otherwise it follows the same
	 * recalculate-or-summary choice as room_auth.
	 */
	public void credit_card_auth() {
		if (orderCtrl.activeObj.isNew()) {
			swipe_card();
		} else {
			if (orderCtrl.activeObj.wasPreAuth())
				calculateOrder();
			else {
				orderCtrl.activeObj.receipt_text = "";
				getOrderSummary();
			}
		}
	}

	private void pre_authOptions(View field) {
		if (PrefStore.isPreAuth(mainActivity)) {
			mQuickActionPreAuth.show(field);
			mQuickActionPreAuth.setAnimStyle(3);
		} else {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.no_support_preauth));
		}
	}

	public void askCashPayment() {
		calculateOrder();
	}

	/**
	 * Its response starts modAuth for any tender except cash, which goes to cashPayment instead,
	 * so tenderType must already be set.
	 */
	public void calculateOrder() {
		typeloading = Constant.LOAD_CALC_ORDER;

		SoapObject soapObject = orderCtrl.createCalculateRequest();
		call(soapObject, R.string.calc_amount);
	}

	/**
	 * Cash runs only when tendering is enabled and the check is open; the order summary response
	 * then calls doCash.
	 */
	public void cashOrder() {// Click Cash
		if (isTendering(true)) {
			if (isOpenCheck()) {
				getOrderSummary();
			}
		}
	}

	/**
	 * Puts back the tender index captured at construction and clears the tip before calculating;
	 * DO_SAVE is set only when pre-auth is disabled.
	 */
	private void doCash() {
		tenderCtrl.activeIdx = selectIdx;

		if (!PrefStore.isPreAuth(mainActivity))
			IGROAMApplication.getInstance().DO_SAVE = true;

		orderCtrl.activeObj.payment.tip_amount = 0;
		askCashPayment();
	}

	@Override
	public void back() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	public void modAuth() {
		typeloading = Constant.LOAD_MOD_AUTH;

		SoapObject soapObject = OrderController.getInstance().createIGRModifyAuthRequest();
		call(soapObject, R.string.modifying_auth);
	}

	/**
	 * Hands card capture to the hosting activity, so mainActivity must be a RecieptActivity here.
	 */
	public void swipe_card() {
		((RecieptActivity) mainActivity).registerAndKickOffSwipe();
	}

	/**
	 * Runs after the order summary in a pre-auth flow. If the check was already authorized it
	 * recalculates, which leads to a modification. Otherwise it starts capture for the tender: a
	 * card swipe, room entry, or the interactive accounts screen.
	 */
	public void go_pre_auth() {
		if (this.tenderType.equalsIgnoreCase("credit-card")) {
			if (orderCtrl.activeObj.wasPreAuth()) {
				calculateOrder();
			} else
				swipe_card();
		} else if (this.tenderType.equalsIgnoreCase("room-charge")) {
			if (orderCtrl.activeObj.wasPreAuth()) {
				calculateOrder();
			} else
				inputRoom(RecieptActivity.AUTH_REQUEST_CODE);
		} else if (this.tenderType.equalsIgnoreCase("account-charge-only")) {
			if (orderCtrl.activeObj.wasPreAuth()) {
				calculateOrder();
			} else {
				gotoInteractive();
			}
		}

	}

	/**
	 * Unlike isOpenCheck, this one tolerates a null active check; it reports a missing or closed
	 * check with a dialog and returns false.
	 */
	public boolean isActiveCheck() {
		boolean isActiveCheck = false;
		if (OrderController.getInstance().activeObj == null)
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.no_active_check));
		else if (OrderController.getInstance().activeObj.status.equals("closed"))
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_closed));
		else
			isActiveCheck = true;
		return isActiveCheck;
	}

	/**
	 * A temporary check is deleted after a yes/no confirmation. A check already sent can only have
	 * its staged items removed through the "Delete All Items" choice.
	 */
	public void deleteTempCheck() {
		if (isOpenCheck()) {
			if (OrderController.getInstance().activeObj.isTemp()) {
				dialogYesNo = ViewUtils.showYesNoDialog(mainActivity, R.string.ask_delete_check, yeslistenerDeleteCheck);
			} else {
				deleteDialog = ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.delete_sent_check), new String[] { "OK", "Delete All Items" }, new DialogInterface.OnClickListener[] {
						delele_oklistener, delete_alllistener });
			}

		}
	}

	public static void gotoFloor() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
	}

	/**
	 * Records the tender class for the response chain and returns the result of
	 * orderCtrl.set_payment; click handlers go on only when it returns true.
	 */
	public boolean setTenderType(String tender_class) {
		tenderType = tender_class;
		return orderCtrl.set_payment(tender_class, mainActivity);
	}

	final DialogInterface.OnClickListener delele_oklistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
		}
	};

	final DialogInterface.OnClickListener delete_alllistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			deleteDialog.dismiss();
			orderCtrl.activeObj.removeAllStaggingItem();
		}
	};

	/**
	 * Each tap first clears the pre-auth flag and can_charge, so a flow left unfinished cannot
	 * leak into the next one.
	 */
	@Override
	public void onClick(View field) {
		setPre_Auth(false);
		can_charge = false;

		if (field == btnSignEmail) {
			clickSignMail();
		} else if (field == btnSign) {
			// Go to Sign

			IGROAMApplication.getInstance().displayView(Constant.IDX_SIGN_FORM, true, RecieptActivity.SIGN_REQUEST_CODE);
		} else if (field == btnFloor) { // Go to Floors Screen
			gotoFloor();
		} else if (field == btnCC) { // Delete Temp Check
			deleteTempCheck();
		} else if (field == btnChecks) { // Go to Tables Screen

			gotoTablesScreen();
		} else if (field == btnMenus) { // Go to Menu Screen
			gotoMenus();
		} else if (field == btnRoomInquiry) { // Click Room Inquiry
			clickRoomInquiry();
		} else if (field == btnCash) { // Click Cash
			clickCash();
		} else if (field == btnOptions) {
			LogoutSettingController sett = new LogoutSettingController(mainActivity);
			sett.mQuickAction.show(field);
		} else if (field == pre_Auth) { // Click Pre Auth
			clickPreauthButton();
		} else if (field == btnTip) { // Add Tip

			clickTip();
		} else if (field == button_cash_drawer)
			openCashDrawer();
		else if (field == btnOptionsTender) { // hide/show Menu Tender buttons
			clickTenderButton();
		} else if (field == btnCurrent) {
			gotoCheckDetail();
		} else if (field == btnPrint) {
			printReceipt();
		} else if (field == btnInteractive) {
			clickInteractive();
		}

	}

	/**
	 * When tender confirmation is enabled, this asks first and lets listener_Interact continue;
	 * otherwise it starts the account tender at once. clickCash and clickRoomInquiry follow the
	 * same pattern.
	 */
	private void clickInteractive() {
		if (setTenderType("account-charge-only")) {
			if (PrefStore.isConfirmTender(mainActivity)) {
				ViewUtils.showYesNoDialog(mainActivity, R.string.ask_account_charge_only, listener_Interact);
			} else
				interactiveTender();
		}
	}

	private void clickCash() {
		if (setTenderType("cash")) {
			if (PrefStore.isConfirmTender(mainActivity)) {
				ViewUtils.showYesNoDialog(mainActivity, R.string.ask_cash, listener_Cash);
			} else
				cashOrder();
		}
	}

	/**
	 * The same button either sends the email or opens the signature form, depending on whether its
	 * label equals the email string.
	 */
	private void clickSignMail() {
		if (btnSignEmail.getText().toString().equalsIgnoreCase(mainActivity.getString(R.string.menu_email))) {
			sendEmail();
		} else {
			// Go to Sign
			IGROAMApplication.getInstance().displayView(Constant.IDX_SIGN_FORM, true, RecieptActivity.SIGN_REQUEST_CODE);
		}
	}

	private void clickRoomInquiry() {
		if (setTenderType("room-charge")) {
			if (PrefStore.isConfirmTender(mainActivity)) {
				ViewUtils.showYesNoDialog(mainActivity, R.string.ask_room_charge, listener_Room);
			} else
				roomInquiry();
		}
	}

	/**
	 * The tablet activity's own pre-auth flag is cleared inside a try block, so any exception from
	 * that lookup is ignored. With both card and room pre-auth enabled, an authorized check reuses
	 * its payment's tender class and recalculates, and any other check gets the popup. Otherwise
	 * room or card is chosen from preferences.
	 */
	private void clickPreauthButton() {
		setPre_Auth(true);

		try {
			IGROAMTabletActivity.getInstance().is_do_pre_auth = false;
		} catch (Exception e) {

		}

		if (PrefStore.isPreAuthCC(mainActivity) && PrefStore.isPreAuthRoom(mainActivity)) {
			if (orderCtrl.activeObj.wasPreAuth()) {
				setTenderType(TenderController.getInstance().getTender(orderCtrl.activeObj.payment.tender_id).tender_class);
				calculateOrder();
			} else
				pre_authOptions(pre_Auth);
		} else if (PrefStore.isPreAuthRoom(mainActivity)) {
			setTenderType("room-charge");
			room_auth();
		} else {
			setTenderType("credit-card");
			credit_card_auth();
		}
	}

	/**
	 * The button's label chooses its action: PRE AUTH or MOD AUTH starts a room pre-auth, Cancel
	 * deletes the temporary check, and any other label toggles the tender panel.
	 */
	private void clickTenderButton() {
		if (btnOptionsTender.getText().toString().equalsIgnoreCase(mainActivity.getString(R.string.btn_MOD_AUTH)) || btnOptionsTender.getText().toString().equalsIgnoreCase(mainActivity.getString(R.string.btn_PRE_AUTH))) {
			setPre_Auth(true);
			try {
				IGROAMTabletActivity.getInstance().is_do_pre_auth = false;
			} catch (Exception e) {

			}

			setTenderType("room-charge");
			preAuthRoom();
		} else if (btnOptionsTender.getText().equals(mainActivity.getString(R.string.cancel_button)))
			deleteTempCheck();
		else
			hide_show_MenusTender();
	}

	/**
	 * Passes the pre-auth flag to TenderController before switching to the interactive accounts
	 * screen.
	 */
	private void gotoInteractive() {
		if (isOpenCheck()) {
			TenderController.getInstance().isPreauth = is_do_pre_auth;
			IGROAMApplication.getInstance().displayView(Constant.IDX_INTERACTIVE_ACCOUNTS);
		}
	}

	private void printReceipt() {
		// Sends the raw receipt text to the printer over TCP/IP or Bluetooth, as the preference
		// decides.
		if (PrefStore.isTCPIP(mainActivity)) // run on TCP/IP printing
		{
			IGROAMApplication.log(this.getClass().getSimpleName(), "Print by TCP/IP");
			PrinterUtils.sendZplOverTcp(orderCtrl.activeObj.receipt_text);
		} else {
			IGROAMApplication.log(this.getClass().getSimpleName(), "Print by BLUETOOTH");
			PrinterUtils.sendZplOverBluetooth(orderCtrl.activeObj.receipt_text);
		}
	}

	/**
	 * The request code tells whether the room entry is for an authorization (AUTH_REQUEST_CODE) or
	 * a charge (CHARGE_REQUEST_CODE).
	 */
	private void inputRoom(int requestCode) {
		IGROAMApplication.getInstance().displayView(Constant.IDX_ROOMACCOUNTS, true, requestCode);
	}

	public void setPre_Auth(boolean is_preauth) {
		is_do_pre_auth = is_preauth;
		IGROAMApplication.log(this.getClass().getSimpleName(), "SET IS PREAUTH: " + is_do_pre_auth);
	}

	/**
	 * A new check needs room details before any authorization. An authorized one is recalculated,
	 * and any other one fetches the order summary with the receipt text cleared.
	 */
	public void preAuthRoom() {
		if (isActiveCheck()) {
			if (orderCtrl.activeObj.isNew()) {
				inputRoom(RecieptActivity.AUTH_REQUEST_CODE);
			} else if (orderCtrl.activeObj.wasPreAuth())
				calculateOrder();
			else {
				orderCtrl.activeObj.receipt_text = "";
				getOrderSummary();
			}
		}
	}

	/**
	 * imm is assigned only after the dialog is built; the dialog's OK and Cancel listeners use it
	 * to hide the keypad.
	 */
	private void clickTip() {

		if (isOpenCheck()) {

			showTipDialog(mainActivity, R.string.tip, orderCtrl.activeObj);
			if (tipNumber != null)
				imm = ViewUtils.showKeyPad(mainActivity);

		}

	}

	private void hide_show_MenusTender() {
		if (layoutTender.getVisibility() == View.VISIBLE)
			layoutTender.setVisibility(View.GONE);
		else
			layoutTender.setVisibility(View.VISIBLE);
	}

	/**
	 * A closed check is deleted and cleared before leaving; an open one stays active with isOpen
	 * set false.
	 */
	public void gotoMenus() {
		orderCtrl.isSentEmail = false;
		if (OrderController.getInstance().activeObj != null) {
			OrderController.getInstance().activeObj.isOpen = false;
			if (OrderController.getInstance().activeObj.isClosed()) {
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);
				OrderController.getInstance().setActiveObj(null);
			}
		}

		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	/**
	 * Goes to the same main screen as gotoMenus, but sets LOAD_CHECK_DETAIL so the check detail is
	 * loaded there.
	 */
	public void gotoCheckDetail() {
		orderCtrl.isSentEmail = false;
		if (OrderController.getInstance().activeObj != null) {
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = true;
			if (OrderController.getInstance().activeObj.isClosed()) {
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);
				OrderController.getInstance().setActiveObj(null);
			}
		}

		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	private void cleanClosedOrder() {
		orderCtrl.isSentEmail = false;
		if (OrderController.getInstance().activeObj != null) {
			if (OrderController.getInstance().activeObj.isClosed()) {
				orderCtrl.deleteTempCheck(orderCtrl.activeObj);
				OrderController.getInstance().setActiveObj(null);
			}
		}
	}

	private void gotoTablesScreen() {
		cleanClosedOrder();

		IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
	}

	/**
	 * Marks the receipt screen as the back target before opening check-type selection.
	 */
	public void new_check() {
		Constant.IDX_BACK_CONS = Constant.IDX_RECIEPTCHECK;
		IGROAMApplication.getInstance().displayView(Constant.IDX_CHECK_TYPES);
	}

	/**
	 * Assumes an active check exists; a closed check shows a dialog and returns false.
	 */
	public boolean isOpenCheck() {

		boolean isOpen = true;
		if (orderCtrl.activeObj.isClosed()) {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_closed));
			isOpen = false;

		}
		return isOpen;
	}

	/**
	 * Stores the typed tip as whole cents with rounding, for example "12.34" becomes
	 * Math.round(1234.0), which is 1234. Empty or unparsable text leaves the tip at 0.
	 */
	private static void setTip(OrderObj orderObj) {
		int amount = 0;

		if (tipNumber.getText() != null && tipNumber.getText().toString().length() > 0)
			try {
				double d_amount = Double.parseDouble(tipNumber.getText().toString());

				amount = (int) Math.round(d_amount * 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			orderObj.payment.tip_amount = 0;

		orderObj.payment.tip_amount = amount;

	}

	// Set value for the view
	private static void changeValue(EditText usernameField, float newValue, OrderObj orderObj) {
		String value = String.format(Locale.US, format, newValue);
		usernameField.setText("");

		oldLength = value.length();

		usernameField.append(value);

		setTip(orderObj);
	}

	/**
	 * An existing tip is shown with two decimals, for example 250 cents shows "2.50"; a zero tip
	 * leaves the field empty.
	 */
	private static void initTipValue_2(OrderObj orderObj) {
		if (orderObj.payment.tip_amount > 0)
			changeValue(tipNumber, orderObj.payment.tip_amount / 100f, orderObj);
		else
			tipNumber.setText("");

		tipNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (!weChange) {
						weChange = true;

						String newStr = tipNumber.getText().toString();
						int newLength = newStr.length();
						EditText field = tipNumber;

						if (newStr.equalsIgnoreCase(""))
							changeValue(field, 0f, orderObj);
						else if (!s.toString().equalsIgnoreCase("")) {
							float current = Float.parseFloat(newStr);
							int checkSelectPos = newStr.indexOf('.');

							if (checkSelectPos > 0) {
								if (newLength > oldLength) {// press the number
									changeValue(field, current * 10, orderObj);
								} else {// press the backspace
									changeValue(field, current / 10, orderObj);
								}
							} else {
								changeValue(field, current / 10, orderObj);
							}

						}

						weChange = false;
					}
				} catch (Exception e) {
					// The guard is cleared on failure too; if it stayed set, the watcher would
					// ignore every later edit.
					weChange = false;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Needs tendering, the room preference, an open check and a room-charge tender before it
	 * fetches the order summary.
	 */
	private void roomInquiry() {

		if (isTendering(true) && isRoomCharge()) {
			if (isOpenCheck() && isSupportRoomCharging()) {

				getOrderSummary();
			}
		}
	}

	private void interactiveTender() {
		if (isTendering(true)) {
			if (isOpenCheck()) {
				getOrderSummary();
			}
		}
	}

	/**
	 * When auth was modified, this charges the room directly. A check already authorized by credit
	 * card is refused, another authorized check is recalculated, and an unauthorized one opens
	 * room entry for the charge.
	 */
	private void doRoomCharge() {
		if (can_charge)
			roomCharge();
		else {
			if (orderCtrl.activeObj.wasPreAuth()) {
				TenderController tenderCtrl = TenderController.getInstance();
				TenderObj tenderObj = tenderCtrl.getTender(orderCtrl.activeObj.payment.tender_id);
				if (tenderObj.tender_class.equalsIgnoreCase("credit-card")) {
					ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_was_preauth_by_cc));
				} else
					calculateOrder();
			} else {
				typeloading = Constant.LOAD_ROOM_CHARGE;
				inputRoom(RecieptActivity.CHARGE_REQUEST_CODE);
			}
		}
	}

	/**
	 * The interactive charge follows the same pattern as doRoomCharge, but without the check on
	 * which tender made the authorization.
	 */
	private void doInteractiveCharge() {
		if (can_charge)
			interactiveCharge();
		else {
			if (orderCtrl.activeObj.wasPreAuth()) {
				calculateOrder();
			} else {
				typeloading = Constant.LOAD_INTERACTIVE_CHARGE;
				gotoInteractive();
			}
		}
	}

	public void ccCharge() {
		typeloading = Constant.LOAD_CC_CHARGE;

		SoapObject soapObject = OrderController.getInstance().createCCPaymentRequest();
		call(soapObject, R.string.chargeing_cc);
	}

	/**
	 * The card charge mirrors doRoomCharge: it refuses a check authorized by room charge and
	 * otherwise swipes a card when no authorization exists.
	 */
	private void doCCCharge() {
		IGROAMApplication.log(this.getClass().getSimpleName(), "doCCCharge: " + can_charge);
		if (can_charge)
			ccCharge();
		else {
			if (orderCtrl.activeObj.wasPreAuth()) {
				TenderController tenderCtrl = TenderController.getInstance();
				TenderObj tenderObj = tenderCtrl.getTender(orderCtrl.activeObj.payment.tender_id);
				if (tenderObj.tender_class.equalsIgnoreCase("room-charge")) {
					ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_was_preauth_by_room));
				} else
					calculateOrder();
			} else
				swipe_card();
		}
	}

	public void roomCharge() {
		typeloading = Constant.LOAD_ROOM_CHARGE;

		SoapObject soapObject = orderCtrl.createRoomPaymentRequest();
		call(soapObject, R.string.chargeing_room);
	}

	/**
	 * Builds the same request as roomCharge; only the step value and the wait message differ.
	 */
	public void interactiveCharge() {
		typeloading = Constant.LOAD_INTERACTIVE_CHARGE;

		SoapObject soapObject = orderCtrl.createRoomPaymentRequest();
		call(soapObject, R.string.chargeing_account);
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean isTrue = false;

		// BACK and HOME have no break, so they fall through into the DPAD_CENTER block; all three
		// return true, and only BACK and HOME call back().
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME: {
			back();
			isTrue = true;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			isTrue = true;
		}
			break;
		default:
			isTrue = false;
			break;
		}

		return isTrue;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean isTrue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			isTrue = true;
		}
			break;
		}

		return isTrue;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	/**
	 * Turns escaped angle brackets in theXML back into markup in place, so the error check and the
	 * later Xml.parse both see real tags.
	 */
	private boolean checkError() {
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");

		return MiscUtils.checkError(mainActivity, theXML);
	}

	final DialogInterface.OnClickListener listener_Cash = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			cashOrder();
		}
	};

	final DialogInterface.OnClickListener listener_Room = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			roomInquiry();
		}
	};

	final DialogInterface.OnClickListener listener_Interact = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			interactiveTender();
		}
	};

	final DialogInterface.OnClickListener ask_cash_yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissYesNoDialog();

			calculateOrder();
		}
	};

	final DialogInterface.OnClickListener yeslistenerDeleteCheck = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissYesNoDialog();

			orderCtrl.deleteTempCheck(orderCtrl.activeObj);
			orderCtrl.setActiveObj(null);
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_deleted));

		}
	};

	final DialogInterface.OnClickListener r_yeslistenerCC = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogYesNo.dismiss();
			new CCController(mainActivity);
		}
	};

	final DialogInterface.OnClickListener r_yeslistenerRoomCharge = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogYesNo.dismiss();
			calculateOrder();

		}
	};

	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	/**
	 * Order matters here. The WaitScreen callback runs its own handling, and then always posts to
	 * response_hander, even if that handling throws. The request thread calls the callback in
	 * finally, so a failed request still reaches the handler with theXML null.
	 */
	@Override
	protected void call(final SoapObject soapObject, int messageid) {
		callback = new WaitScreen(mainActivity, messageid) {

			@Override
			public void callback(String data) {
				try {
					super.callback(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

				response_hander.sendEmptyMessage(0);
			}
		};

		Runnable requestthread = new Runnable() {
			@Override
			public void run() {
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
				} catch (Exception e) {
					theXML = null;
					e.printStackTrace();
				} finally {
					callback.callback(theXML);
				}
			}
		};

		new Thread(requestthread).start();

		// The last non-null request and its message id are saved so that retry() can resend them.
		if (soapObject != null)
			_soapObject = soapObject;

		_messageId = messageid;
	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
	}

	// Add_Tip dialog
	public static AlertDialog showTipDialog(Context context, int questionResId, OrderObj orderObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.tip, null);

		final AlertDialog dlg = builder.create();
		dlg.setView(optionView);

		tipNumber = optionView.findViewById(R.id.txtTip);
		final int oldTip = orderObj.payment.tip_amount;
		initTipValue_2(orderObj);

		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				orderObj.payment.tip_amount = oldTip;
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
		dlg.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);

		dlg.show();
		return dlg;

	}

	/**
	 * Uses the same tip layout and also replaces the shared tipNumber field, but adds no watcher,
	 * so entries here never change the order.
	 */
	public static AlertDialog showInteractiveDialog(Context context, int questionResId, OrderObj orderObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.tip, null);

		final AlertDialog dlg = builder.create();
		dlg.setView(optionView);

		tipNumber = optionView.findViewById(R.id.txtTip);

		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				imm.hideSoftInputFromWindow(tipNumber.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
		dlg.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);

		dlg.show();
		return dlg;

	}

	/**
	 * Reuses the tip layout as a password prompt. The OK listener compares the trimmed input with
	 * the configured drawer password, ignoring case, and shows an error only on a mismatch.
	 */
	public AlertDialog showCashDrawerDialog(Context context, int questionResId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View optionView = LayoutInflater.from(context).inflate(R.layout.tip, null);

		final AlertDialog dlg = builder.create();
		dlg.setView(optionView);

		TextView tvView = optionView.findViewById(R.id.tvStatus);

		tvView.setText("PASSWORD:");

		txtCashDrawer = optionView.findViewById(R.id.txtTip);

		DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dlg.dismiss();
				imm.hideSoftInputFromWindow(txtCashDrawer.getWindowToken(), 0);

				String password = txtCashDrawer.getText().toString().trim();
				String cashDrawerPass = SessionController.getInstance().config.igroam_cashdrawer_password;

				if (!password.equalsIgnoreCase(cashDrawerPass))
					ViewUtils.showOkDialog(mainActivity, "Input wrong password!");
			}
		};

		DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				imm.hideSoftInputFromWindow(txtCashDrawer.getWindowToken(), 0);
				dlg.dismiss();
			}
		};

		dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
		dlg.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);

		dlg.show();
		return dlg;

	}

	/**
	 * @return True if Room Charge payment is enabled
	 */
	private boolean isRoomCharge() {
		boolean isTrue = false;
		if (PrefStore.isRoom(mainActivity))
			isTrue = true;
		else
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.disable_room_charge));

		return isTrue;
	}

	/**
	 * @return True if Credit Card payment is enabled
	 */
	public boolean isCCCharge(boolean isPrompt) {
		boolean isTrue = false;

		if (PrefStore.isCreditCard(mainActivity))
			isTrue = true;
		else if (isPrompt) {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.disable_cc_charge));
		}

		return isTrue;
	}

	/**
	 * @return True if tendering is enabled
	 */
	public boolean isTendering(boolean isPrompt) {
		boolean isTrue = false;

		if (PrefStore.isTender(mainActivity))
			isTrue = true;
		else if (isPrompt) {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.disable_tender));
		}

		return isTrue;
	}

	/**
	 * First request of every tender and pre-auth flow; the handler's order summary branch decides
	 * what follows.
	 */
	public void getOrderSummary() {
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		SoapObject soapObject = orderCtrl.createIGROrderSummaryRequest();
		call(soapObject, R.string.getting_order_summary);
	}

	/**
	 * Emails the receipt to the address in the session config. Whether the send succeeds or fails,
	 * RecieptActivity's SENT_EMAIL is set to 1 or 0 and sign_alert is called.
	 */
	private void sendEmail() {
		String email = SessionController.getInstance().config.igroam_email_receipt;
		if (email != null && email.length() > 0) {
			orderCtrl.isSentEmail = true;
			boolean isSent = Utils.email_us(mainActivity, String.format(mainActivity.getString(R.string.email_subject), orderCtrl.activeObj.order_id), email, "", orderCtrl.activeObj.receipt_text);

			if (isSent) {
				((RecieptActivity) mainActivity).SENT_EMAIL = 1;
				((RecieptActivity) mainActivity).sign_alert();
			} else {
				((RecieptActivity) mainActivity).SENT_EMAIL = 0;
				((RecieptActivity) mainActivity).sign_alert();
			}

		} else
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.no_email_in_setting));
	}
}
