/*
 * Runs a room-account payment as a chain of SOAP requests, each started on a worker thread and
 * finished in a Handler that starts the next one. Tapping Tender saves the check if the active
 * order changed, then calculates it. It then authorizes the account number typed in, or modifies
 * an existing pre-auth. A pre-auth stops there with a toast. A charge goes on to fetch the order
 * summary, charge the room, close the check and show the receipt view. The fields typeloading and
 * theXML are shared between the worker thread and the handler, so each step must finish before the
 * next call is made.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The KeyListener methods all do nothing and return false or 0.
 */
public class InteractiveController extends Controller implements View.OnClickListener,KeyListener{

	private Button btnTender;
	private Button btnBack;
	private Button btnSwipe;
	private EditText accountField;
	
	/**
	 * Holds one of the Constant.LOAD_* values for the request in flight; the handler reads it to
	 * pick the parser and the next step.
	 */
	private int typeloading;
	/**
	 * Copied from TenderController when the view is built; it decides whether a successful
	 * authorization ends the flow or continues to the charge.
	 */
	private boolean isPreauth;
	/**
	 * Raw response written by the request thread; checkError unescapes it in place, and it is null
	 * when the SOAP call threw.
	 */
	private String theXML;
	
	private OrderController orderCtrl;
	
	protected InteractiveController(Activity mainActivity) {
		// mainActivity must be set before buildContent runs, because buildContent looks up every
		// view through it.
		super(null);
		
		this.mainActivity = mainActivity;
		
		this.buildContent();
	}
	
	@Override
	protected void buildContent(){
		
		orderCtrl = OrderController.getInstance();
		accountField = mainActivity.findViewById(R.id.txt_item_room_number);
		
		btnTender = mainActivity.findViewById(R.id.button_VerifyRoom);
		btnBack = mainActivity.findViewById(R.id.button_Back);
		btnSwipe = mainActivity.findViewById(R.id.button_Swipe);
		
		btnTender.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnTender.setOnClickListener(this);
		
		TenderController tenId = TenderController.getInstance();
		this.isPreauth = tenId.isPreauth;
		if(this.isPreauth)
			btnTender.setText("Auth");
		else
			btnTender.setText("Tender");
		
		this.getFocus(accountField);
		
	}
	
	private void getFocus(View view){
		Log.i(getClass().getSimpleName(), "****** SHOW KEYPAD: " + String.valueOf(view.getClass()));
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
		view.requestFocus();
	}
	
	/**
	 * Returns 0, which is InputType.TYPE_NULL.
	 */
	@Override
	public int  getInputType(){ return 0;};
	
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event){ return false; };
	
	@Override
	public boolean onKeyUp(View view,Editable text,int keyCode, KeyEvent event){
		return false;
	};
	
	@Override
	public boolean onKeyOther(View view,Editable text,KeyEvent event){
		return false;
	};
	
	@Override
	public void clearMetaKeyState(View view, Editable text,int states){};
	
	@Override
	public void onClick(View field) {
		if(field== btnBack){
			IGROAMApplication.getInstance().backTo();
		}else if(field== btnSwipe){
			
		}else if(field == btnTender){
			OrderController orderId = OrderController.getInstance();
			// With unsaved changes the check is saved first; the handler then calls
			// calculateOrder, so both branches reach the calculation.
			if(orderId.activeObj.isHaveChange()){
				saveCheck();
			}else{
				//already created check
				calculateOrder();
			}
			
		}
		
	}
	
	@Override
	public void back() {
		
	}
	
	public void saveCheck(){
		typeloading = Constant.LOAD_CREATE_CHECK;
		// Null table or check type becomes an empty string before the temp save and the request
		// are built.
		if (orderCtrl.activeObj.table == null) { orderCtrl.activeObj.table = ""; }
		if (orderCtrl.activeObj.checktype == null) { orderCtrl.activeObj.checktype = ""; }
		
		orderCtrl.saveTemp();
		
		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject,R.string.saving_check);
	}
	
	public void calculateOrder(){
		typeloading = Constant.LOAD_CALC_ORDER;
		
		SoapObject soapObject = orderCtrl.createCalculateRequest();
		call(soapObject,R.string.calc_amount);
		
	}
	
	public void modAuth(){
		typeloading = Constant.LOAD_MOD_AUTH;
		SoapObject soapObject = orderCtrl.createIGRModifyAuthRequest();
		call(soapObject,R.string.modify_room);
	}
	
	public void interactiveAuth(){
		// An order already pre-authorized gets its authorization modified rather than a new one;
		// the handler treats both results the same way.
		if(orderCtrl.activeObj.wasPreAuth()){
			modAuth();
			return;
		}
		typeloading = Constant.LOAD_AUTH_INTERACTIVE;
		
		String accountNumber = accountField.getText().toString();
		
		SoapObject soapObject = OrderController.getInstance().createInteractiveAuthRequest(accountNumber);
		call(soapObject,R.string.authrozing_interactive);
	}
	
	public void interactiveCharge(){
		typeloading = Constant.LOAD_INTERACTIVE_CHARGE;
		SoapObject soapObject = orderCtrl.createRoomPaymentRequest();
		call(soapObject,R.string.chargeing_room);
	}
	
	public void getOrderSummary(){
		
		typeloading = Constant.LOAD_ORDER_SUMMARY;
		OrderController orderController = OrderController.getInstance();
		SoapObject soapObject = orderController.createIGROrderSummaryRequest();
		call(soapObject,R.string.getting_order_summary);
	
	}
	
	private Handler response_hander=new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			try
			{
				infogenesis_ws parser = infogenesis_ws.getInstance();
				// The parse delegate is chosen from typeloading before the error check, but
				// parsing only happens when no error is found.
				DefaultHandler myExampleHandler = parser.createNSXMLParserDelegate(typeloading);
				// An error response starts no further request, so the chain stops at the failing
				// step.
				if(!checkError())
				{
					
					if(typeloading==Constant.LOAD_CREATE_CHECK){
						IGROAMApplication.log("RoomAccountViewController","LOAD_CREATE_CHECK");
						Xml.parse(theXML,myExampleHandler);
						calculateOrder();
					}else if(typeloading==Constant.LOAD_CALC_ORDER){
						Xml.parse(theXML,myExampleHandler);
						interactiveAuth();
					}else if(typeloading==Constant.LOAD_AUTH_INTERACTIVE || typeloading==Constant.LOAD_MOD_AUTH) {
						IGROAMApplication.log("InteractiveController","LOAD_AUTH_INTERACTIVE");
						Xml.parse(theXML,myExampleHandler);
						
						if(isPreauth){
							IGROAMApplication.getInstance().backTo();
							
							ViewUtils.showToast("Pre-auth successful!");
							
						}
						else{
							// normal charge: get the order summary first
							getOrderSummary();					
						}
					}else if(typeloading==Constant.LOAD_ORDER_SUMMARY){
						IGROAMApplication.log("RoomAccountViewController","LOAD_ORDER_SUMMARY");
						Xml.parse(theXML,myExampleHandler);
						interactiveCharge();					
					}else if(typeloading==Constant.LOAD_INTERACTIVE_CHARGE){
						try {
							Xml.parse(theXML,myExampleHandler);
							
							OrderController orderCtrl = OrderController.getInstance();
							// Marks the order closed and deletes its temp copy. It sets the tender
							// flag back to pre-auth before showing the receipt.
							orderCtrl.activeObj.status = "closed";
							orderCtrl.deleteTempCheck(orderCtrl.activeObj);
							
							TenderController tenId = TenderController.getInstance();
							tenId.isPreauth = true;
							IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);		
						} catch (Exception e) {
							e.printStackTrace();
							ViewUtils.showOkDialog(mainActivity, 
									String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
						}					
					}
				}
			}catch (Exception e) {  
				// Also reached when theXML is null: replaceAll in checkError throws a
				// NullPointerException, which shows the network_issue dialog.
				e.printStackTrace();
				
				ViewUtils.showOkDialog(mainActivity, 
						String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
			}
			
		}; 
	};
	
	private boolean checkError() {
		
		// replace the &lt; with < and &gt; with >
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		// A true result means the response carried an error.
		return MiscUtils.checkError(mainActivity,theXML);
	}
	
	@Override
	protected void call(final SoapObject soapObject,int messageid){
		
		// The message sent is always 0; the handler ignores its content and relies on typeloading
		// and theXML set by this call.
		callback = new WaitScreen(mainActivity,messageid){
			
			@Override
			public void callback(String data) {
				
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};
		Runnable requestthread=new Runnable() {
			public void run() {
				
				try {
					String methodName = soapObject.getName();
					// The finally block runs on success and failure alike, so the wait screen is
					// always closed and the handler always runs, with null after an exception.
					theXML=MiscUtils.callSoap(methodName,soapObject,callback);
					
				} catch (Exception e) {
				
					e.printStackTrace();
					theXML = null;
				}finally{
					callback.callback(theXML);
				}
			};
		};
		Thread mythread=new Thread(requestthread);
		mythread.start();
		
		_soapObject = soapObject;
		_messageId = messageid;
		
		
	}
	
}
