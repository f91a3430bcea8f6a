/*
 * Runs the login screen. It validates the input, sends the login SOAP request on a background
 * thread and, on a clean reply, chains the configuration request. The configuration reply is
 * either stored and parsed, or the saved configuration is reloaded, and the app then moves to the
 * floor screen or logs out when no menus result. Control passes from call() on a request thread
 * into a WaitScreen override, which posts to response_hander. That handler runs checkError on the
 * shared theXML field and branches on typeloading. The callback field always holds the wait screen
 * of the latest request.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ConfigurationController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Drives login as two chained SOAP requests: the login request (typeloading LOAD_IGR_AUTH), then
 * the configuration load (typeloading LOAD_IGR_CURRENT_CONFIG). Both replies go through
 * response_hander, which picks its branch from typeloading.
 */
public class LoginUIController extends Controller implements View.OnClickListener, KeyListener {
	/**
	 * Set to the most recently constructed controller and returned by getInstance().
	 */
	public static LoginUIController instance;
	private TextView loginButton;
	private TextView settingsButton;
	private EditText usernameField;
	private EditText passwordField;
	/**
	 * -1 before any request, LOAD_IGR_AUTH while logging in, LOAD_IGR_CURRENT_CONFIG from the
	 * configuration load on. Set before call() so the reply handler reads the right value.
	 */
	private int typeloading = -1;
	/**
	 * Trimmed copies of the two fields, taken when a login passes validation.
	 */
	protected String user_name="";
	protected String user_pwd = "";
	/**
	 * Rebinds the views and shows a network error dialog when checkNetwork() reports no
	 * connection.
	 */
	Handler loader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			buildContent();
			if(!IGROAMApplication.getInstance().checkNetwork())
				ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.network_error));
		}
	};
	
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener( )
    {
		@Override
		public void onClick( DialogInterface arg0, int arg1 )
		{
			dismissYesNoDialog() ;
			// Ends the whole process rather than just this activity.
			System.exit(0);
		}
    };
	
	/**
	 * The "Loading application.." screen opened for each reply that passes checkError; it is
	 * closed by calling it with an empty string.
	 */
	WaitScreen loadingCallBack = null;
	private Handler response_hander = new Handler()
	{
		public void handleMessage(Message msg){
 			
			try{
				if(checkError(mainActivity)){
					try {
						// checkError has already shown the dialog, so only the request's wait
						// screen is closed here, by passing null.
						callback.callback(null);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}else{
				//open wait screen
				loadingCallBack = new WaitScreen(mainActivity, "Loading application..")
				{
					public void callback(String data){
						super.callback(data);
					}
				};
	
				DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);//get parser handler
				// Login reply: parse it, then chain the configuration request. loadConfig() sets
				// typeloading to LOAD_IGR_CURRENT_CONFIG, so the next reply takes the else branch.
				if (typeloading==Constant.LOAD_IGR_AUTH) {
					Xml.parse(theXML, hander);
					loadConfig();
					loadingCallBack.callback("");
				}else {
					// The configuration reply is handled on its own thread. Its UI steps go
					// through the complete and empty handlers, which were created on the thread
					// that built this controller.
					Runnable run = new Runnable(){
						public void run(){
							IGROAMApplication.log(getClass().getSimpleName(),"isCurrenConfig="+ConfigurationController.getInstance().isCurrenConfig(theXML));
							if (!ConfigurationController.getInstance().isCurrenConfig(theXML)) {
								IGROAMApplication.log(getClass().getSimpleName(),"LOAD NEW CONFIG - NOT HYDE");
								MiscUtils.storeConfig(theXML);
								ConfigurationController.getInstance().parse(theXML);							
							}else {
								IGROAMApplication.log(getClass().getSimpleName(),"LOAD CURRENT CONFIG - NOT HYDE");
								infogenesis_ws.getInstance().load_saved_config();
							}
							
							// Closes the configuration request's wait screen. call() leaves that
							// screen open for configuration replies.
							complete.sendEmptyMessage(0);
							
							MenuController scrCtrl = MenuController.getInstance();
							// When menus were loaded, the app goes to the floor screen. Otherwise
							// the last configuration time is reset to RESET_TIME and saved, and
							// the empty handler logs out and shows the configuration issue dialog.
							if (scrCtrl.dataArr.size()>0) {
								IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
								SessionController.getInstance().isLoadOpenCheck = true;
								SessionController.getInstance().saveConfig();
							}else {
								SessionController sess = SessionController.getInstance();
								sess.config.last_config_time = SessionController.RESET_TIME;
								sess.saveConfig();
								empty.sendEmptyMessage(0);
							}
							try{loadingCallBack.callback("");}catch(Exception ee){}
						}
					};
					(new Thread(run)).start();
					
				}
			   }
			}catch(Exception e){
				// Any failure here closes both wait screens and shows network_issue filled in with
				// the exception message.
				e.printStackTrace();
				try{loadingCallBack.callback("");}catch(Exception ee){}
				try {
					callback.callback(null);
				}catch(Exception ex){
					e.printStackTrace();
				}
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
			}
		}
	};
	public LoginUIController(Activity mainActivity) {
		super(null);
		
		instance = this;
		infogenesis_ws.getInstance();
		this.mainActivity=mainActivity;
		
		// Binds the views at once, so the activity's layout must already be set.
		buildContent();
	}
	
	public void back(){
		this.dialogYesNo = ViewUtils.showYesNoDialog(
                mainActivity, R.string.ask_exit, yeslistener );
	}

	public static LoginUIController getInstance() {
		return instance;
	}

	@Override
	protected void buildContent() {
		loginButton = mainActivity.findViewById(R.id.btn_form_login);
		settingsButton = mainActivity.findViewById(R.id.btn_settings);
		usernameField = mainActivity.findViewById(R.id.text_username);
		passwordField = mainActivity.findViewById(R.id.text_pwd);
		
		// Both buttons route to onClick below, which compares the view against the stored fields.
		loginButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
        
        passwordField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        // onKey fires on both key down and key up. When validation passes, the down event calls
        // login(), which sets typeloading to LOAD_IGR_AUTH, so the up event is consumed without a
        // second request.
        passwordField.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rs = false;
				// Enter is always consumed. It starts a login except while typeloading is LOAD_IGR_AUTH.
				if (keyCode==KeyEvent.KEYCODE_ENTER) {
					rs = true;
					if (typeloading!=Constant.LOAD_IGR_AUTH){
						login();
					}
				}
				return rs;
			}
		});
	}
	
	//login
	private void login() {
		// The keyboard is hidden before validation, so it is closed even when validation fails.
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
		
		if (!validate())
			return;
		else {
			//getData
			user_name = usernameField.getText().toString().trim();
			user_pwd = passwordField.getText().toString().trim();
			typeloading = Constant.LOAD_IGR_AUTH;
			//get soap object	
			SoapObject soapObject = SessionController.getInstance().basicIGRRequest(user_name, user_pwd);
			// Blocks nothing here. The reply arrives later through the callback built in call().
			call(soapObject, R.string.logining);
		}
	}
	
	private void loadConfig() {
		// Must be set before call() so the configuration reply takes the else branch in
		// response_hander.
		typeloading = Constant.LOAD_IGR_CURRENT_CONFIG;
			//get soap object
		SoapObject soapObject = ConfigurationController.getInstance().createIGRRequest();
		call(soapObject, R.string.load_menus);
	}
	
	@Override
	public void onClick(View field) {
		// The settings button goes through a password prompt; its accept listener opens view
		// IDX_SETTINGS.
		if (field == loginButton)
			login();
		else if (field == settingsButton)
			askPassword();
	}

	final View.OnClickListener pass_yeslistener = new View.OnClickListener( )
    {
		@Override
		public void onClick( View arg0 )
		{
			IGROAMApplication.getInstance().displayView(Constant.IDX_SETTINGS);
		}
    };
    
	public void askPassword(){
		ViewUtils.showCollectData(mainActivity, pass_yeslistener);
	}
	
	/**
	 * Checks run in order and stop at the first failure. A missing server URL is reported even
	 * when the ID is empty, and the password is never required.
	 */
	private boolean validate() {
		if (SessionController.getInstance().getFullURL() == null)
		{
			String message = "Invalid " + mainActivity.getString(R.string.app_name) + " Settings";
            ViewUtils.inform(mainActivity, message);
			return false;
		}
			
		if (usernameField.getText().length() == 0)
		{
			String message = "Please enter your ID";
			ViewUtils.inform(mainActivity, message);
			return false;
		}
		if (passwordField.getText().length() == 0)
		{
			// an empty password is accepted
			return true;
		}
		
		return true;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		return;
	}

	/**
	 * TYPE_NULL reports that this listener offers no text input.
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		boolean rs = false;
		// DPAD_CENTER only moves focus to the login button; BACK and HOME open the exit question
		// instead of leaving.
		if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
			rs = true;
			loginButton.requestFocus();
		}
		if (keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME) {
			rs = true;
			back();
		}
		return rs;
	}
	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		// Consumes the DPAD_CENTER release to match the press handled in onKeyDown.
		if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
			return true;
		}else{
			return false;
		}
	}
	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}
    
    /**
     * The last raw reply. It is written by the request thread and read, and rewritten by
     * checkError, on the handler's thread.
     */
    private String theXML;
    /**
     * Closes the current request's wait screen by passing null.
     */
    Handler complete = new Handler(){ 			
		@Override
		public void handleMessage(Message msg) {
			if(callback!=null){
				callback.callback(null);
			}
		}
    };
    /**
     * Logs out and reports a configuration issue, but only while a request callback exists.
     */
    Handler empty = new Handler(){ 			
		@Override
		public void handleMessage(Message msg) {
			if(callback!=null){
				SessionController.getInstance().logout();
				ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.config_issue_msg),"");
			}
		}
    };	

    /**
     * Unescapes &lt; and &gt; in theXML in place, so the later parsing sees real tags. A status of
     * "ok" in any case is never an error. For another status with a blank error tag and display
     * message "X", it shows "X" and returns true. When both tags are blank it returns false and
     * the reply is handled as a success.
     */
    private boolean checkError(Activity _mainActivity) {
		boolean _error = false;
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		String service_completion_status = MiscUtils.getTagContent(theXML, "service-completion-status", false);
		if (!service_completion_status.equalsIgnoreCase("ok")) {
			final String error = MiscUtils.getTagContent(theXML, "error", false);
			String service_error_display_message = MiscUtils.getTagContent(theXML, "service-error-display-message", false);
			
			if(error.trim().length() == 0) {
				if(service_error_display_message.trim().length() != 0) {
					_error = true;
					ViewUtils.showOkDialog(_mainActivity, service_error_display_message);
				}
			}else{
				_error = true;
				ViewUtils.showOkDialog(_mainActivity, error, service_error_display_message);
			}
		}
		return _error;
	}
    protected void call(SoapObject soapObject) {
		call(soapObject,R.string.processing);
	}
	/**
	 * Each call replaces callback with a new wait screen. A null reply only closes that screen. A
	 * login reply closes it and then posts to response_hander. A configuration reply posts without
	 * closing it; complete or the error path closes it later.
	 */
	public void call(SoapObject soapObject, final int messageid) {
		callback=new WaitScreen(mainActivity,messageid) {
			@Override
			public void callback(String data){
				if (data==null) //==> error
					super.callback(data);
				else{ //==> success
					if (typeloading==Constant.LOAD_IGR_AUTH) {
						super.callback(data);
						response_hander.sendEmptyMessage(0);
					}else
						response_hander.sendEmptyMessage(0); //callback not over yet
				}
			}
		};
		
		//Starts the loading thread...
		Runnable requestthread = new Runnable()
        {
            public void run()
            {
               try {
					// finally also runs after the catch returns, so the wait screen is always
					// notified. If callSoap throws, theXML is cleared and null is passed.
					theXML = MiscUtils.callSoap(soapObject.getName(),soapObject, callback);
               } catch (Exception e) {
            	   e.printStackTrace();
            	   theXML = null;
                   return; // Just kill the thread
               } finally {
            	   if (callback!= null){ // handle currently loading
					   callback.callback(theXML);
            	   }
               }
            }
        };
        (new Thread(requestthread)).start();
        
        // Kept for retry(), which resends the same request with the same message and uses whatever
        // typeloading holds at that time.
        _soapObject=soapObject;
        _messageId=messageid;
	}
	
	public void retry(){
		call(_soapObject,_messageId);
	}  
}
