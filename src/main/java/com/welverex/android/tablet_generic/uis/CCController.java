/*
 * Runs a card payment as a chain of SOAP calls, each made on a worker thread through call(), with
 * the reply handed back to response_handerCC on the thread that created this controller. The
 * shared fields typeloading and theXML carry the current step and its reply between the two
 * threads. Each step must set typeloading before it calls call(), because the handler reads it to
 * choose the parser and the next request. checkError runs before any step and can stop the chain.
 * encryptData turns swiped card text into a CreditCardObj with both tracks ciphered under a
 * randomly chosen key.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.SCrypto;
import com.welverex.android.tablet_generic.SimpleCrypto;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.CreditCardObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Drives the card payment flow. Each request sets typeloading before calling call(), and
 * response_handerCC uses it to pick the next step. Order: save check (LOAD_CREATE_CHECK),
 * recalculate (LOAD_CALC_ORDER), authorize or modify auth (LOAD_CC_AUTH), order summary
 * (LOAD_ORDER_SUMMARY_CC), charge (LOAD_CC_CHARGE).
 */
public class CCController extends Controller implements View.OnClickListener {

	private ImageButton btnOptions;
	private Button buttonBack;
	private Button buttonCharge;
	/**
	 * Kept so oklistener and viewReceiptlistener can dismiss the dialog opened by askSwitchScreen.
	 */
	AlertDialog dialogSwitch;
	
	private AlertDialog dialogYesNo;
	boolean getPressYESNO = false;
	
	// Listener for yes button
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// With a valid session this logs out and shows view IDX_LOGIN; otherwise it ends the whole
			// process.
			if (SessionController.getInstance().loginUser.isSessionValid())
			{
				SessionController.getInstance().logout();
				IGROAMApplication.getInstance().displayView(Constant.IDX_LOGIN);
			}
			else
			{
				System.exit(0);
			}
		}
	};
	
	public static CCController instance;

	EditText recieptField;
	String theXML;
	protected Activity mainActivity;
	/**
	 * Built by the two-argument constructor from swiped data; the one-argument constructor leaves
	 * it null, and onClick then asks for a swipe instead of charging.
	 */
	public CreditCardObj ccObj;
	
	OrderController orderCtrl;
	
	/**
	 * Closes the yes/no dialog before restarting the pre-auth chain, so it does not stay on screen
	 * behind the wait screen.
	 */
	final DialogInterface.OnClickListener r_yeslistenerCC = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			closeDialogYesNo();
			
			pre_auth();
		}
	};
	
	public CCController(Activity mainActivity, String _ccData) {
		super(null);
		this.mainActivity = mainActivity;
		orderCtrl = OrderController.getInstance();
		// mainActivity must be set before this call, because encryptData reads the raw key
		// resources through it.
		ccObj = encryptData(_ccData);
	}

	public CCController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		orderCtrl = OrderController.getInstance();
	}

	public static CCController getInstance() {
		
		return instance;
	}
	
	/**
	 * Every branch ends in pre_auth(), since askCCCharge only forwards to it; the flag checks
	 * choose nothing else.
	 */
	public void nextProcess()
	{
		if(IGROAMTabletActivity.getInstance() != null &&  IGROAMTabletActivity.getInstance().is_do_pre_auth == true)
		{
			pre_auth();
		}
		else if(OpenChecksActivity.getInstance() != null &&  OpenChecksActivity.getInstance().is_do_pre_auth == true)
		{
			pre_auth();
		}
		else
			askCCCharge();
	}
	
	/**
	 * A check with unsaved changes, or with status "stagging" (case ignored), is saved first and
	 * reaches calculation through the handler; otherwise calculation starts at once.
	 */
	private void pre_auth()
	{
		if(OrderController.getInstance().activeObj.isHaveChange() || OrderController.getInstance().activeObj.status.equalsIgnoreCase("stagging"))
		{
			saveCheck();
		}
		else
		{
			calculateOrderCC();
		}
	}
	
	/**
	 * Runs only when IS_FROM_MAINSCREEN is set. The card data is stored on the shared
	 * OrderController first, then the order is saved if it has changes, else the receipt is
	 * requested.
	 */
	public void gotoReceipt(String dataCC)
	{
		if(IGROAMTabletActivity.getInstance().IS_FROM_MAINSCREEN == true)
		{
			InvokeController controller = new InvokeController(mainActivity) ;
			boolean isChanged = OrderController.getInstance().activeObj.isHaveChange();
			OrderController.getInstance().ccData = dataCC;
			if (isChanged)
			{
				controller.saveOrder_OpenCheck();
			}
			else
			{
				controller.getReceipt();
			}
		}
	}
	public CreditCardObj encryptData(String ccString) {
		
		CreditCardObj ccObj = new CreditCardObj();
		
		// Splits on any of %, ? and ;, so the first two non-empty tokens become track1 and track2.
		// For example "%AB?;12?" gives "AB" and "12". With one token track2 stays null.
		StringTokenizer token = new StringTokenizer(ccString, "%?;");
		String track1= null, track2= null;
		if (token.hasMoreElements()) {
			track1 = token.nextToken();
			if (token.hasMoreElements())
				track2 = token.nextToken();
		}
		
		// The two lists are read in step so the same index gives a key and its index token.
		ArrayList<String> keys = SimpleCrypto.readLinesRawText2Array(mainActivity, R.raw.keys);
		ArrayList<String> keys_idx = SimpleCrypto.readLinesRawText2Array(mainActivity, R.raw.keys_idx);
		boolean good_key = false;
		int indexKey;
		String key = "";
		String key_idx = "";
		// pick random keys until one with a usable index token is found
		while (!good_key) {
			// A random index is drawn again whenever the index token at that position is shorter
			// than three characters after trimming; the loop ends only once a longer token is
			// found.
			indexKey = SimpleCrypto.randomKeyIndex();
			key = keys.get(indexKey);
			key_idx = keys_idx.get(indexKey);
			if (key_idx.trim().length() < 3) {
				good_key = false;
				continue;
			} else
				good_key = true;
		}
		// The key lists are emptied once the chosen key has been copied out.
		keys.clear();
		keys_idx.clear();
		IGROAMApplication.log(getClass().getSimpleName(), "Key_IDX" + key_idx);

		ccObj.keyToken = key_idx;
		try {
			// A null track makes length() throw. The catch then returns an object with keyToken
			// set, track1Len also set if track1 was present, and no ciphered data.
			ccObj.track1Len = track1.length();
			ccObj.track2Len = track2.length();
			// Each track is ciphered with the chosen key and Base64-encoded; keyToken travels with
			// the data so the key can be identified.
			String track1Encrypted = new String(Base64.encodeToString(
					SCrypto.doCipher(key, track1), Base64.DEFAULT));
			String track2Encrypted = new String(Base64.encodeToString(
					SCrypto.doCipher(key, track2), Base64.DEFAULT));
			IGROAMApplication.log(getClass().getSimpleName(),
					"track1Encrypted" + track1Encrypted);
			IGROAMApplication.log(getClass().getSimpleName(),
					"track2Encrypted" + track2Encrypted);
			ccObj.track1data = track1Encrypted;
			ccObj.track2data = track2Encrypted;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ccObj;
	}

	@Override
	public void onClick(View field) {
		if (field == buttonCharge) {
			if(ccObj != null)
				askCCCharge();
			else
				ViewUtils.showOkDialog(mainActivity,  mainActivity.getString(R.string.plz_swipe));
		} else if (field == buttonBack) {
			back();
		} else if (field == btnOptions) {

		}
	}

	@Override
	protected void buildContent() {

	}

	/**
	 * Goes to the main screen when the flow started there, else to the receipt/check view.
	 */
	@Override
	public void back() {

		if(IGROAMTabletActivity.getInstance().IS_FROM_MAINSCREEN)
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		else
			IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
	}

	public void askCCCharge() {
		
		pre_auth();
	}
	
	/**
	 * Dismisses only when the dialog exists and is showing, so it can be called at any time.
	 */
	private void closeDialogYesNo() {
		if (this.dialogYesNo != null) {
			if(dialogYesNo.isShowing()){
				dialogYesNo.dismiss();
			}
		}

	}

	/**
	 * The request comes from the active order on OrderController; the reply is handled in the
	 * LOAD_CALC_ORDER branch.
	 */
	public void calculateOrderCC() {
		typeloading = Constant.LOAD_CALC_ORDER;
		SoapObject soapObject = OrderController.getInstance().createCalculateRequest();
		call(soapObject, R.string.calculating_amount);
	}
	
	/**
	 * Read by both the handler and checkError. Each request method overwrites it before call(),
	 * and the handler sets it to -1 once a branch is chosen.
	 */
	int typeloading = Constant.LOAD_IGR_AUTH;
	@Override
	protected void call(final SoapObject soapObject, int messageid) {
		
		// The wait screen's callback runs on the worker thread, so it only posts an empty message;
		// all parsing and UI work happens in response_handerCC.
		callback = new WaitScreen(mainActivity, messageid){

			@Override
			public void callback(String data) {
				super.callback(data);
				response_handerCC.sendEmptyMessage(0);
			}};
		Runnable requestthread = new Runnable(){

			@Override
			public void run() {
					try {
					// A failed call leaves theXML null. checkError then throws inside the handler,
					// and the catch shows the network_issue dialog.
					theXML =  MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
					} catch (Exception e) {
						e.printStackTrace();
						theXML = null;
					}finally{
						// The finally block makes the handler run whether the call succeeded or
						// threw.
						if(callback != null){
							callback.callback(theXML);
						}
					}
			}};

		new Thread(requestthread).start();
	
	}

	private void closeCallBack(){
		if (callback != null) {
			((WaitScreen) callback).closeWaitScreen();
			}
	}
	
	 /**
	  * Created at field initialisation, so its messages run on the thread that constructed this
	  * controller.
	  */
	 private Handler response_handerCC = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
				try {
					closeCallBack();
					
					// The parser is chosen from typeloading before checkError and before any
					// branch resets it.
					DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);		
					// checkError returns false for a failed card auth, so that reply still reaches
					// the LOAD_CC_AUTH branch. There isCreditCardAuthSuccess is false and no next
					// step is started.
					if(checkError()){
						return;
					}
						
					if (typeloading == Constant.LOAD_CREATE_CHECK) {
						
						// Reset after checkError has read it and before parsing; the next request
						// sets its own value.
						typeloading = -1;
						Xml.parse(theXML, hander);
						// re-calculate
						calculateOrderCC();

					} 
					else if (typeloading == Constant.LOAD_CALC_ORDER) {
						
						typeloading = -1;
						Xml.parse(theXML, hander);
						
						// do the pre-auth
						ccAuth();
						
					}  
					else if (typeloading == 18) {
						
						// Parses the reply, then starts the chain again through askCCCharge, which
						// calls pre_auth.
						typeloading = -1;
						Xml.parse(theXML, hander);
						askCCCharge();
							
					} 
					else if (typeloading == Constant.LOAD_ORDER_SUMMARY_CC) {
						// After the summary is parsed, the charge is sent.
						typeloading = -1;
						Xml.parse(theXML, hander);
						ccCharge();
					}
					else if(typeloading == Constant.LOAD_CC_AUTH)
					{
						typeloading = -1;
						Xml.parse(theXML, hander);
						// The first matching pre-auth flag ends the chain: the main tablet screen
						// shows a toast, the receipt controller fetches a receipt, and the table
						// checks screen shows a toast. With no flag set, the flow goes on to the
						// order summary and then the charge.
						if (isCreditCardAuthSuccess)
						{
							String message = MiscUtils.getTagContent(theXML, "reference-key", false);
							IGROAMApplication.log(getClass().getSimpleName(), "CC Authen Reference key:" + message);
							if(IGROAMTabletActivity.getInstance() != null && IGROAMTabletActivity.getInstance().is_do_pre_auth == true)
							{
								IGROAMTabletActivity.getInstance().is_do_pre_auth = false;
								ViewUtils.showToast(mainActivity.getString(R.string.preauth_success));
							}
							
							else if(RecieptController.getInstance() != null && RecieptController.getInstance().is_do_pre_auth == true)
							{
								// Receipt-path pre-auth switches the main activity into view-check
								// mode before the receipt is loaded.
								if(IGROAMTabletActivity.getInstance() != null)
								{
									IGROAMTabletActivity.getInstance().IS_VIEWCHECK = true;
									IGROAMTabletActivity.getInstance().IS_OPENCHECK = false;
								}
								RecieptController.getInstance().setPre_Auth(false);
								RecieptController.getInstance().getReceipt();
							}
							else if(TableChecksActivity.getInstance() != null && TableChecksViewController.getInstance().is_do_pre_auth == true)
							{
								IGROAMApplication.log(getClass().getSimpleName(), "CC PREAUTH SUCC");
								
								// The flag is read from TableChecksViewController, although the
								// branch is entered on TableChecksActivity being present.
								TableChecksViewController.getInstance().is_do_pre_auth = false;
								if(IGROAMTabletActivity.getInstance() != null)
								{
									IGROAMTabletActivity.getInstance().IS_VIEWCHECK = true;
									IGROAMTabletActivity.getInstance().IS_OPENCHECK = false;
								}
									ViewUtils.showToast(mainActivity.getString(R.string.preauth_success));
							}
							else
								getOrderSummaryCC();
						}
						
					}
					else if(typeloading == Constant.LOAD_CC_CHARGE)
					{
						typeloading = -1;
						
						OrderController orderCtrl = OrderController.getInstance();
						// The order is marked closed before the charge reply is parsed; ccData is
						// cleared afterwards so the card data is not reused.
						orderCtrl.activeObj.status = "closed";
						
						Xml.parse(theXML, hander);
						
						orderCtrl.ccData = null;
						
						dismissAllDialog();
						IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
					}
					
				 } catch (Exception e) {
					 e.printStackTrace();
					 
					 ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
					 
				}
	        }

	};

	/**
	 * Starts true and is set again by each checkError call, true on an "ok" status and false on a
	 * failed auth, before the LOAD_CC_AUTH branch reads it.
	 */
	boolean isCreditCardAuthSuccess = true;

	/**
	 * Dismisses the failure dialog and starts a new swipe on the current activity.
	 */
	final DialogInterface.OnClickListener listenderOtherCard = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			SwipeControllerSingleton
					.getInstance(
							(IGROAMActivity) IGROAMApplication.getInstance().currActivity)
					.registerAndKickOffSwipe();
		}
	};

	final DialogInterface.OnClickListener listenderCancelOtherCard = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	
	private boolean checkError() {
		// The escaped tags are restored so the tag lookups in checkError and the later Xml.parse
		// see real elements.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");

		return checkError(mainActivity, theXML);
	}
	
	/**
	 * Returns true only when an error dialog was shown and the caller must stop. An "ok" status
	 * (case ignored) returns false. A failed auth returns false after offering another card. Any
	 * other status shows the display message, the error tag, or the raw XML as a general error, in
	 * that order of preference.
	 */
	public boolean checkError(Activity m,String xml) {
		
		String service_status = MiscUtils.getTagContent(xml,
				"service-completion-status", false);
		String error = "";
		String message = "";
		boolean is_show_dialog = false;

		IGROAMApplication.log(m.getClass().getSimpleName(),"service_status: " + service_status);

		if (service_status.equalsIgnoreCase("ok")) {
			is_show_dialog = false;
			isCreditCardAuthSuccess = true;
		} 
		else if(typeloading == Constant.LOAD_CC_AUTH)
		{
			// No return value change here: is_show_dialog stays false, which the handler depends
			// on.
			isCreditCardAuthSuccess = false;
			ViewUtils.showDialogs(m, "Credit Card authentication failed. Do you want to try with other credit card?", new String[]{"Try other card","  Cancel  "}, new DialogInterface.OnClickListener []{listenderOtherCard,listenderCancelOtherCard});
		}
		else
		{
			message = MiscUtils.getTagContent(xml, "service-error-display-message", false);
			if(message.trim().length() == 0) {
				error = MiscUtils.getTagContent(xml, "error", false);
				if(error.trim().length() == 0)
					ViewUtils.showOkDialog(m, xml,m.getString(R.string.gen_error));
				else 
					ViewUtils.showOkDialog(m, error, message);
			} else {
				error = MiscUtils.getTagContent(xml, "error", false);
				if(error.trim().length() == 0)
					ViewUtils.showOkDialog(m, message);
				else 	ViewUtils.showOkDialog(m, error, message);
			}
			is_show_dialog = true;
		}

		return is_show_dialog;

	}
	
	/**
	 * Offers OK, which clears the pre-auth flag, or View receipt, which opens the receipt/check
	 * view.
	 */
	public void askSwitchScreen()
	{
		String []button = new String []{mainActivity.getString(R.string.ok), mainActivity.getString(R.string.view_receipt_btn)};
		DialogInterface.OnClickListener []listenderButton = new DialogInterface.OnClickListener []{oklistener,viewReceiptlistener};						
		dialogSwitch = ViewUtils.showDialogs(mainActivity,  mainActivity.getString(R.string.check_success_preauth_cc), 
				button, listenderButton);
		
		
	}
	
	/**
	 * Clears the flag on the first holder found: the main tablet activity, then the open checks
	 * screen.
	 */
	final DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			dialogSwitch.dismiss();
			if(IGROAMTabletActivity.getInstance().is_do_pre_auth)
			{
				IGROAMTabletActivity.getInstance().is_do_pre_auth = false;
			}
			else if(OpenChecksActivity.getInstance() != null)
			{
				if(OpenChecksActivity.getInstance().is_do_pre_auth)
				{
					OpenChecksActivity.getInstance().is_do_pre_auth = false;
				}
					
			}
		}
	};
	
	final DialogInterface.OnClickListener viewReceiptlistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialogSwitch.dismiss();
			IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
			
		}
	};
	
	/**
	 * A changed order is saved first. An unchanged order that was already pre-authorised is
	 * charged directly, skipping calculation and authorisation; otherwise calculation starts.
	 */
	public void startChargeCCProcess() {

		if (OrderController.getInstance().activeObj.isHaveChange()) {
			saveCheck();
		}
		else
		{
			if (orderCtrl.activeObj.wasPreAuth()) {
					ccCharge();
			}
			else {
				calculateOrderCC();	
			}
		}
	}

	public boolean saveCheck() {
		typeloading = Constant.LOAD_CREATE_CHECK;
	
		// Null table and check type are replaced by empty strings before the temp save and the
		// request are built.
		if(orderCtrl.activeObj.table == null)
			orderCtrl.activeObj.table = "";
		
		if(orderCtrl.activeObj.checktype == null)
			orderCtrl.activeObj.checktype = "";
		
		orderCtrl.saveTemp();

		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject, R.string.saving_check);
		return true;
	}

	/**
	 * Its reply closes the order and opens the receipt/check view.
	 */
	public void ccCharge() {

		typeloading = Constant.LOAD_CC_CHARGE;
		SoapObject soapObject = OrderController.getInstance().createCCPaymentRequest();
		
		call(soapObject, R.string.chargeing_cc);
	}

	public void modAuth() {

		typeloading = Constant.LOAD_CC_AUTH;
		SoapObject soapObject = OrderController.getInstance().createIGRModifyAuthRequest();
				
		call(soapObject, R.string.modifying_auth);
	}

	/**
	 * An order that was already pre-authorised gets a modify-auth request instead of a new auth;
	 * both replies go to the LOAD_CC_AUTH branch.
	 */
	public void ccAuth() {

	if (OrderController.getInstance().activeObj.wasPreAuth()) {
		modAuth();
	}
	else {
		typeloading = Constant.LOAD_CC_AUTH;
		SoapObject soapObject = OrderController.getInstance().createIGRAuthCCRequest(ccObj);

		call(soapObject, R.string.authrozing_cc);
	}
}
	
	/**
	 * Shares LOAD_CC_AUTH with ccAuth, so its reply takes the same success and failure path.
	 */
	public void ccAuthWithoutCheckID() {

		typeloading = Constant.LOAD_CC_AUTH;
		SoapObject soapObject = OrderController.getInstance().createIGRAuthCCRequestWithoutCheckID(ccObj);

		call(soapObject, R.string.authrozing_cc);
	}
	
	/**
	 * Its reply is handled in the LOAD_ORDER_SUMMARY_CC branch, which goes on to charge the card.
	 */
	public void getOrderSummaryCC() {

		typeloading = Constant.LOAD_ORDER_SUMMARY_CC;
		OrderController orderController = OrderController.getInstance();
		SoapObject soapObject = orderController.createIGROrderSummaryRequest();
		call(soapObject, R.string.getting_order_summary);
	}

}
