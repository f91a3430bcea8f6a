/*
 * Lets the user change a quantity on the mod_qty_view screen, then navigates back according to the
 * application's BACKTO value. The target is ModifierController.activeObj when one is set;
 * otherwise it is m_activeObj, an item whose quantity is not bounded. A modifier's new quantity
 * may not exceed ChoiceGroupController.addMore plus its current qty minus one. call sends a SOAP
 * request on a worker thread and keeps the reply in theXML. The WaitScreen callback then posts to
 * response_hander, which unescapes the reply, checks it for errors and parses it with the delegate
 * chosen by typeloading.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class ModQuantityController  extends Controller implements
		View.OnClickListener, KeyListener{
	
	/**
	 * Set in the constructor, so getInstance returns the most recently built controller.
	 */
	public static ModQuantityController instance;
	EditText qtyNumber;
	
	Button backButton;
	Button nextButton;
	
	TextView txt_help;
	SessionController sess;

	/**
	 * Selects which parser delegate handles the next response; it is set to -1 after the first
	 * handled response.
	 */
	int typeloading = Constant.LOAD_IGR_AUTH;
	ChoiceGroupController choiceCtrl;
	/**
	 * Written on the request thread and read by response_hander after the callback posts its
	 * message.
	 */
	String theXML;
	
	public ModQuantityController(Activity mainActivity) {
		super(null);

		this.mainActivity = mainActivity;		
		instance = this;
		
		sess =  SessionController.getInstance();

		// buildContent must run first, because the setText calls below use the views it finds.
		buildContent();
		ModifierController modCtrl= ModifierController.getInstance();
		
		ModifierObj modifier = modCtrl.activeObj;
		if (modifier != null) {
			qtyNumber.setText(String.format("%d", (modifier.qty)));
		}else {
			qtyNumber.setText(String.format("%d", (modCtrl.m_activeObj.modifier_quantity)));
		}
		

		// Kept in a field because next() reads addMore from it when it checks the limit.
		choiceCtrl = ChoiceGroupController.getInstance();
		// A negative addMore, or no active modifier, hides the help text. Otherwise the maximum
		// shown is addMore + qty - 1; for example, addMore 3 and qty 2 give 4.
		if (choiceCtrl.addMore < 0 || modifier == null) {
			txt_help.setVisibility(View.GONE);
		}else{
			txt_help.setText(String.format("You can max of %d",(choiceCtrl.addMore+modifier.qty-1)));
		}
	}
	
	public static ModQuantityController getInstance() {

		return instance;

	};
	

	@Override
	protected void buildContent() {

		qtyNumber = mainActivity.findViewById(R.id.txt_mod_qty);
		txt_help= mainActivity.findViewById(R.id.txt_help);

		nextButton = mainActivity.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(this);

		backButton = mainActivity.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
	}
	
	/**
	 * Validates the typed text and writes it to whichever object is active, then picks the next
	 * view from BACKTO; if the check fails, the screen stays and a dialog is shown.
	 */
	private void next() {
		
		ModifierController oController = ModifierController.getInstance();
		ModifierObj modCtrl= oController.activeObj;

		// no active modifier: update the quantity of the active modifier item
		if (modCtrl == null) {
			ModifierItemObj md_item= oController.m_activeObj;
				
			if (qtyNumber.getText() != null && qtyNumber.getText().toString().length()>0) {			
				int value = Integer.parseInt(qtyNumber.getText().toString());			
				md_item.modifier_quantity = (value);
				
				// BACKTO == BACK_TO_ITEMLIST returns to view IDX_ITEMLIST, and every other value goes
				// to view IDX_VIEW_CHECK_ITEMS.
				if(IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_ITEMLIST){
					IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
				}else
				if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_NC) {
					IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);	
				}else {
					IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
				}
					
			}else {						
				ViewUtils.showOkDialog(mainActivity,"Please enter correct item Quantity");
			}						

		} else {	
			// The limit uses qty before it is overwritten. With addMore 1 and qty 1 the maximum is
			// 1, so typing 2 shows the plz_correct_quantity dialog.
			if (qtyNumber.getText() == null
					|| qtyNumber.getText().toString().length()<=0
					|| Integer.parseInt(qtyNumber.getText().toString())>(choiceCtrl.addMore+modCtrl.qty-1) ) {
				ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.plz_correct_quantity));
				return;
			}else {
				int value = Integer.parseInt(qtyNumber.getText().toString());			
				// Once this is saved, a later visit to this screen computes its limit from the new
				// qty.
				modCtrl.qty=(value);
				if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_ITEMLIST) {
					IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
				}else
				if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_NC) {
					IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);					
				}else{
					IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
				}
			}
	
		}
	}
	
	@Override
	public void back() {			
		// Both prompt_seats branches pick the same views: BACKTO == BACK_TO_NC goes to
		// IDX_NEW_CHECK, BACK_TO_ITEMLIST goes to IDX_ITEMLIST, and anything else goes to
		// IDX_VIEW_CHECK_ITEMS.
		if (sess.config.prompt_seats.equalsIgnoreCase("True")) {
			if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_NC) {				
				IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
			}else						
			if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_ITEMLIST) {
				IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
			}else{
				IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
			}
		}else {
			if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_NC) {				
				IGROAMApplication.getInstance().displayView(Constant.IDX_NEW_CHECK);
			}else						
			if (IGROAMApplication.getInstance().BACKTO==Constant.BACK_TO_ITEMLIST) {
				IGROAMApplication.getInstance().displayView(Constant.IDX_ITEMLIST);
			}else{
				IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
			}
		}	
	}

	@Override
	public void onClick(View field) {
		// The two checks are independent, but a view can match only one button.
		if (field == nextButton) {
			next();
		}

		// ------------------------------------------------------------------
		// handling Back button click.
		if (field == backButton) {
			this.back();
		}
	}
	
	@Override
	public boolean onKeyDown(View v, Editable text, int keyCode, KeyEvent event) {
		// Returns true for the keys it handles, so their default handling is suppressed. Any other
		// key returns false and passes through.
		boolean preventDefault = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			nextButton.requestFocus();
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			close();
		} else {
			preventDefault = false;
		}
		return preventDefault;
	}

	@Override
	public boolean onKeyUp(View v, Editable text, int keyCode, KeyEvent event) {
		boolean preventDefault = true;
		// A centre press moves focus to Next on key down and submits on key up.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			next();
		} else {
			preventDefault = false;
		}
		return preventDefault;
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
		// TYPE_NULL reports that this listener provides no text input type.
		return InputType.TYPE_NULL;
	}	

	private boolean checkError() {
		// Unescapes the reply before both the error check and the later Xml.parse. If the request
		// failed, theXML is null; replaceAll then throws, and the handler's catch shows the
		// network_issue dialog.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(mainActivity, theXML);
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Closes the activity when the dialog button is pressed.
			mainActivity.finish();
		}
	};


	protected void call(SoapObject soapObject) {
		// Uses R.string.processing as the wait message.
		call(soapObject, R.string.processing);
	}

	@Override
	protected void call(SoapObject soapObject, int messageid) {
		// Calls super first so the wait screen does its own handling, then posts to
		// response_hander. That handler runs on the thread that created this controller.
		callback = new WaitScreen(mainActivity, messageid) {
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};

		Runnable requestthread = new Runnable() {
			public void run() {
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
				} finally {
					// This runs in finally, so the wait screen is closed even when the call
					// throws. In that case theXML is null.
					callback.callback(theXML);
				}
			}
		};
		new Thread(requestthread).start();
		// Keeps the request and message so retry can send the same call again.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
	}

	private Handler response_hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				// The delegate is chosen by typeloading, and the reply is parsed with it only when
				// checkError returns false.
				DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
				if (!checkError()){
					Xml.parse(theXML, hander);	
				}	

				if (typeloading == Constant.LOAD_IGR_AUTH) {					
				}				
				// After this, later responses request the delegate for type -1.
				typeloading = -1;

			} catch (Exception e) {
				e.printStackTrace();
				ViewUtils.showOkDialog(mainActivity,String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));			
			}
		}
	};

}
