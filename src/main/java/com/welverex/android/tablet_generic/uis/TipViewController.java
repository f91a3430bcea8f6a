/*
 * Drives the tip-entry screen of a payment flow. It has an amount field that fills from the cents
 * side, quick-amount buttons, and a Next action that stores the tip in cents on the active order
 * and then runs a chain of SOAP requests. The constructor picks the room-charge or credit-card
 * chain from the active tender's class. Each request runs on a worker thread, stores the reply in
 * theXML and posts to a Handler. The Handler reads typeloading to choose the next request, so
 * typeloading must be set before every call.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Locale;

public class TipViewController extends Controller implements android.view.View.OnClickListener, KeyListener {

	EditText tipNumber;
	String theXML;
	Button nextButton;
	Button backButton;
	ImageButton btn10;
	ImageButton btn20;
	ImageButton btn50;
	ImageButton btn100;
	ImageButton btn5;

	/**
	 * Set while the watcher rewrites the field itself, so the edits made by changeValue do not
	 * re-enter the digit-shifting logic.
	 */
	boolean weChange;

	/**
	 * Selects which confirm dialog, request chain and back target are used.
	 */
	private boolean is_creditcard_swipe = false;

	SessionController sess ;
	TenderController tenderCtr;

	public TipViewController( Activity activity) {
		super(null);
		mainActivity = activity;
		instance = this;
		sess = SessionController.getInstance();
		tenderCtr = TenderController.getInstance();

		// Chosen once here from the active tender, so a later tender change does not switch this
		// instance's flow.
		if (tenderCtr.activeObj.tender_class.equalsIgnoreCase( "credit-card" ) ) {	
			is_creditcard_swipe = true;
		}
		else
			is_creditcard_swipe = false;

		orderCrtl = OrderController.getInstance();

		// buildContent must run first, because initTipValue writes to the tipNumber field it looks
		// up.
		buildContent();
		initTipValue();
	}

	/**
	 * Length of the last value written by changeValue; afterTextChanged compares the new text
	 * against it to tell a typed digit from a deletion.
	 */
	int oldLength = 0;
	String format = "%1.2f";
	/**
	 * Formats with Locale.US so the separator is always a dot that Float.parseFloat can read back,
	 * and records the written length in oldLength.
	 */
	private void changeValue(EditText usernameField,
			float newValue) {
		String value = String.format(Locale.US, format, newValue);
		usernameField.setText("");
		oldLength = value.length();
		usernameField.append(value);
	}

	private void initTipValue() {
		// tip_amount is held in cents, so 250 shows as 2.50; the value is written before the
		// watcher is attached, so it is not digit-shifted.
		if(orderCrtl.activeObj.payment.tip_amount > 0)
		{
			changeValue(tipNumber, orderCrtl.activeObj.payment.tip_amount / 100.0f);
		}
		else{
			tipNumber.setText("");
		}
		tipNumber.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				try {
					if (!weChange) {
						weChange = true;

						String newStr = tipNumber.getText().toString();
						int newLength = newStr.length();
						EditText field = tipNumber;

						// An emptied field is reset to 0.00, so the field keeps a decimal point
						// for the shifting below.
						if (newStr.equalsIgnoreCase(""))
							changeValue(field, 0);
						else if (!s.toString().equalsIgnoreCase("")) {

							float current = Float.parseFloat(newStr);

							// Shift the digits so the value is typed in from the cents side
							if (newStr.indexOf('.') > 0) {
								// Example: the field shows 1.20 (oldLength 4). Typing 0 gives
								// 1.200, which is longer, so 12.00 is written. Deleting a digit
								// gives 1.2, which is shorter, so 0.12 is written.
								if (newLength > oldLength) {
									changeValue(field, current * 10);
								} else {
									changeValue(field, current / 10);
								}
							} else {

								// Text with no decimal point, such as the 50 written by setTip, is
								// divided by ten, giving 5.00.
								changeValue(field, current / 10);
							}

						}

						weChange = false;
					}
				} catch (Exception ex) {
					weChange = false;
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Set by the constructor to the most recently built instance.
	 */
	public static TipViewController instance;
	/**
	 * Names the request in flight; both response handlers branch on it and set it to -1 once a
	 * branch matches.
	 */
	int typeloading = Constant.LOAD_IGR_AUTH;

	public static TipViewController getInstance(){
		return instance;
	}

	@Override
	/**
	 * Build the content controller
	 */
	protected void buildContent() {
		tipNumber = mainActivity.findViewById(R.id.txt_tip);
		nextButton = mainActivity.findViewById(R.id.btn_next);
		backButton = mainActivity.findViewById(R.id.btn_back);
		btn5 = mainActivity.findViewById(R.id.button5);		
		btn10 = mainActivity.findViewById(R.id.button10);
		btn20 = mainActivity.findViewById(R.id.button20);		
		btn50 = mainActivity.findViewById(R.id.button50);
		btn100 = mainActivity.findViewById(R.id.button100);

		//Add listener
		nextButton.setOnClickListener(this);	
		backButton.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn20.setOnClickListener(this);
		btn50.setOnClickListener(this);
		btn100.setOnClickListener(this);


	}

	/**
	 * Parses the field as a decimal amount and stores it rounded to cents, so 12.34 becomes 1234;
	 * unparseable text leaves amount at 0. A positive tip also selects the tender that matches the
	 * flow before the confirm dialog is shown.
	 */
	private void next(){
		OrderController orderCtrl = OrderController.getInstance();
		int amount = 0;
		if(tipNumber.getText() != null && tipNumber.getText().toString().length() > 0)
			try{
				double d_amount = Double.parseDouble(tipNumber.getText().toString());
				amount = (int) Math.round(d_amount * 100);	
			}catch (Exception e) {
				e.printStackTrace();
			}
		else
			orderCtrl.activeObj.payment.tip_amount = 0;

		orderCtrl.activeObj.payment.tip_amount = amount;

		TenderController tendertrl = TenderController.getInstance();
		if (is_creditcard_swipe) {
			if(orderCtrl.activeObj.payment.tip_amount > 0) { 
				tendertrl.activeIdx = tendertrl.indexOfTender("credit-card");
			} else {
				orderCtrl.activeObj.payment.tip_amount = 0;				
			}
			//Ask to confirm the charge, then recalculate
			askCCCharge();
		} else {
			if(orderCtrl.activeObj.payment.tip_amount > 0) {
				tendertrl.activeIdx = tendertrl.indexOfTender("room-charge");	
			} else {
				orderCtrl.activeObj.payment.tip_amount = 0;				
			}

			//Ask to confirm the charge, then recalculate
			askRoomCharge();
		}
	}

	/**
	 * Saving the order and recalculate the order summary
	 */
	public void saveTip()
	{
		// The 18 branch of response_hander answers the save reply by asking again to confirm the
		// room charge.
		typeloading = 18;
		OrderController orderCtrl = OrderController.getInstance();
		SoapObject soapObject = orderCtrl.createSendOrderRequest();

		this.call(soapObject, R.string.saving_check);	
	}

	@Override
	public void back() {		
		// The credit-card flow returns to a different view. The room-charge flow goes to view
		// IDX_RECIEPTCHECK when a RecieptController instance exists.
		if(is_creditcard_swipe)
			IGROAMApplication.getInstance().displayView(Constant.IDX_CC_AUTHEN);
		else {
			if(RecieptController.getInstance() != null) 
				IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
			else
				IGROAMApplication.getInstance().displayView(Constant.IDX_ROOMACCOUNTS);	
		}

	}

	public void askRoomCharge(){	
		ViewUtils.showYesNoDialog(mainActivity, mainActivity.getString(R.string.ask_room_charge), r_yeslistener);
	}

	/**
	 * Runs when the room-charge dialog is confirmed, starting the room chain at calculateOrder.
	 */
	final DialogInterface.OnClickListener r_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			//Calculate the order
			calculateOrder();
		}
	};


	public void askCCCharge(){	
		ViewUtils.showYesNoDialog(mainActivity, mainActivity.getString(R.string.ask_cc_charge), r_yeslistenerCC);
	}

	/**
	 * Runs when the credit-card dialog is confirmed, starting the card chain at calculateOrderCC.
	 */
	final DialogInterface.OnClickListener r_yeslistenerCC = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			//Calculate the order
			calculateOrderCC();			
		}
	};

	final DialogInterface.OnClickListener re_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		}
	};

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mainActivity.finish();
		}
	};


	/**
	 * Retrieve the order summary from IGR
	 */
	public void getOrderSummary()
	{
		// The room handler answers LOAD_ORDER_SUMMARY by charging the room.
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		OrderController orderController = OrderController.getInstance();
		SoapObject soapObject = orderController.createIGROrderSummaryRequest();

		this.call(soapObject, R.string.getting_order_summary);		
	}

	/**
	 * Calculate the order. After this action, force the server to calculate order charges
	 */
	public void calculateOrder()
	{
		// The room handler answers LOAD_CALC_ORDER with roomAuth. The credit-card handler answers
		// LOAD_CALC_ORDER with ccAuth.
		typeloading = Constant.LOAD_CALC_ORDER;

		OrderController orderCrtl = OrderController.getInstance();
		SoapObject soapObject = orderCrtl.createCalculateRequest();

		this.call(soapObject,R.string.calculating_amount);	
	}

	/**
	 * Modify the authorization based on the order value
	 */
	public void modAuth()
	{
		// The room handler treats LOAD_MOD_AUTH like LOAD_AUTH_ROOM: both go on to fetch the order
		// summary.
		typeloading = Constant.LOAD_MOD_AUTH;

		OrderController orderCrtl = OrderController.getInstance();
		SoapObject soapObject = orderCrtl.createIGRModifyAuthRequest(); 

		this.call(soapObject, R.string.modifying_auth);	
	}

	OrderController orderCrtl;

	/**
	 * Check with IGR to authorize the room charge
	 */
	public void roomAuth()
	{
		if(orderCrtl.activeObj.wasPreAuth())
		{
			/*
			 * If we did do a pre-auth, then we need call modify-auth
			 */

			modAuth();
		}
		else
		{
			typeloading = Constant.LOAD_AUTH_ROOM;
			OrderController orderCrtl = OrderController.getInstance();
			SoapObject soapObject = orderCrtl.createIGRAuthRoomRequest(); 

			this.call(soapObject, R.string.authrozing_room);
		}
	}

	/**
	 * Charge the room if the room charge is authorized
	 */
	public void roomCharge()
	{
		// The room handler answers LOAD_ROOM_CHARGE by marking the order closed and showing view
		// IDX_RECIEPTCHECK.
		typeloading = Constant.LOAD_ROOM_CHARGE;

		OrderController orderCrtl = OrderController.getInstance();
		SoapObject soapObject = orderCrtl.createRoomPaymentRequest();

		this.call(soapObject, R.string.chargeing_room);	
	}

	//CC
	/**
	 * Calculate the order. After this action, force the server to calculate order charges
	 */
	public void calculateOrderCC()
	{
		// Sends the same request as calculateOrder but through callCC, so response_handerCC
		// handles the reply and continues with ccAuth.
		typeloading = Constant.LOAD_CALC_ORDER;

		OrderController orderCrtl = OrderController.getInstance();
		SoapObject soapObject = orderCrtl.createCalculateRequest();

		this.callCC(soapObject,R.string.calculating_amount);	
	}

	/**
	 * Retrieve the order summary based on IGR
	 */
	public void getOrderSummaryCC()
	{
		// The credit-card handler answers LOAD_ORDER_SUMMARY_CC by charging the card.
		typeloading = Constant.LOAD_ORDER_SUMMARY_CC;
		OrderController orderController = OrderController.getInstance();
		SoapObject soapObject = orderController.createIGROrderSummaryRequest();

		this.callCC(soapObject, R.string.getting_order_summary);		
	}

	/**
	 * Credit card authorization; does nothing
	 */
	public void ccAuth()
	{		

	}

	/**
	 * Charge the credit card
	 */
	public void ccCharge()
	{
		// The credit-card handler answers LOAD_CC_CHARGE by marking the order closed and showing
		// view IDX_RECIEPTCHECK.
		typeloading = Constant.LOAD_CC_CHARGE;

		OrderController orderCrtl = OrderController.getInstance();
		SoapObject soapObject = orderCrtl.createCCPaymentRequest();

		this.callCC(soapObject, R.string.chargeing_cc);	
	}

	@Override
	/**
	 * Action of OnClick event
	 */
	public void onClick(View v) {
		if(v == nextButton) {
			next();
		}

		if(v == backButton) {
			back();
		} else if (v == btn5) {
			setTip(tipNumber, 5);
		} else if (v == btn10) {
			setTip(tipNumber, 10);					
		} else if (v == btn20) {
			setTip(tipNumber, 20);
		} else if (v == btn50) {
			setTip(tipNumber, 50);
		} else if (v == btn100) {
			setTip(tipNumber, 100);
		} 
	}

	/**
	 * Writes the amount times ten with no decimal point; the watcher then divides by ten, so
	 * button 20 writes 200, which becomes 20.00.
	 */
	private void setTip(EditText tipNumber2, int btnValue) {		
		String value  = String.valueOf(btnValue*10);
		tipNumber2.setText(value);		
	}

	@Override
	public void clearMetaKeyState(View arg0, Editable arg1, int arg2) {

	}

	@Override
	public int getInputType() {
		// TYPE_NULL reports no text input type for this key listener.
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View v, Editable text, int keyCode, KeyEvent event) {
		switch (keyCode) {
			// pass to the next field
		case KeyEvent.KEYCODE_DPAD_CENTER:
			nextButton.requestFocus();
			return true;
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			close();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode,
			KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_CENTER:

			// Releasing the center key runs the same step as the Next button.
			next();
			return true;

		}
		return false;
	}

	//facility method
	private boolean checkError(){	
		// Unescapes angle-bracket entities before MiscUtils checks the reply for errors. A null
		// theXML from a failed call throws here, and the handler's catch shows the network-issue
		// dialog.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");	
		return MiscUtils.checkError(mainActivity, theXML);
	}

	/**
	 * Handle the response from the server
	 */
	private Handler response_hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The parser delegate is built for the current typeloading, before the branch
				// below sets it to -1.
				DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);

				if (!checkError()) {

					if(typeloading == 18) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//proceed payment
						askRoomCharge();
					} 
					else if (typeloading == Constant.LOAD_ORDER_SUMMARY) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//Charge the room
						roomCharge();
					} else if ((typeloading == Constant.LOAD_AUTH_ROOM) || (typeloading == Constant.LOAD_MOD_AUTH)) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//Retrieve the order summary
						getOrderSummary();
					} else if (typeloading == Constant.LOAD_ROOM_CHARGE) {
						typeloading = -1;
						OrderController orderCtrl = OrderController.getInstance();
						// The order is marked closed before the charge reply is parsed.
						orderCtrl.activeObj.status = "closed";
						Xml.parse(theXML, hander);
						//Show receipt
						IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);

					} else if (typeloading == Constant.LOAD_CALC_ORDER) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//Authorize the notice of room charge
						roomAuth();
					}
				}


			} catch(Exception ex){
				ex.printStackTrace();
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), ex.getMessage()));    	
			}
		}
	};

	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);		
	}

	@Override
	protected void call( final SoapObject soapObject, int messageid) {


		// This callback runs on the worker thread; posting an empty message moves reply handling
		// onto the thread that created response_hander.
		callback = new WaitScreen(mainActivity, messageid) {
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
					// theXML is shared with the handler thread; a failed call stores null.
					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);
				} catch(Exception e) {
					e.printStackTrace();					
					theXML = null;
				} finally {
					// Placed in finally so the callback, and with it the handler, fires on both
					// success and failure.
					callback.callback(theXML);
				}
			}
		};

		new Thread(requestthread).start();

		// Saved for retry, which resends through call; callCC does not save them, so retry repeats
		// the last request made through call.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
	}

	/**
	 * Same worker-thread pattern as call, but replies are posted to response_handerCC.
	 */
	protected void callCC( final SoapObject soapObject, int messageid) {


		callback = new WaitScreen(mainActivity, messageid) {
			@Override
			public void callback(String data) {
				super.callback(data);
				response_handerCC.sendEmptyMessage(0);
			}
		};

		Runnable requestthread = new Runnable() {
			@Override
			public void run() {				
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);
				} catch(Exception e) {
					e.printStackTrace();					
					theXML = null;
				} finally {
					callback.callback(theXML);
				}
			}
		};		

		new Thread(requestthread).start();


	}

	private Handler response_handerCC = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);

				if (!checkError()) {
					if(typeloading == 18) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//proceed payment
						askCCCharge();
					} 
					else if (typeloading == Constant.LOAD_ORDER_SUMMARY_CC) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//Charge the credit card
						ccCharge();
					} 
					else if (typeloading == Constant.LOAD_CC_AUTH) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						//Retrieve the order summary
						getOrderSummaryCC();
					}

					else if (typeloading == Constant.LOAD_CC_CHARGE) {
						typeloading = -1;
						OrderController orderCtrl = OrderController.getInstance();
						orderCtrl.activeObj.status = "closed";
						Xml.parse(theXML, hander);
						//Show receipt
						IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
					} else if (typeloading == Constant.LOAD_CALC_ORDER) {
						typeloading = -1;
						Xml.parse(theXML, hander);
						// The card chain goes on from a calculate reply only through ccAuth.
						ccAuth();
					}
				}


			} catch(Exception ex){
				ex.printStackTrace();
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), ex.getMessage()));    	
			}
		}
	};
}
