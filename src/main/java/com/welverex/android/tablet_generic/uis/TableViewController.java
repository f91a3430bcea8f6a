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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class for Food Table Hall Table View.
 * 
 * 
 */
public class TableViewController extends Controller implements View.OnClickListener,
		KeyListener {
	/**
	 * Most recently constructed controller. getInstance returns it, and it stays null until a
	 * constructor has run.
	 */
	public static TableViewController instance;
	private Button nextButton;
	private Button backButton;
	SessionController sess;
	EditText txtTableNumber;
	EditText txtTeamID;
	EditText txtPeopleNumber;
	double oldValue;
	TableController tableCrtl;
	OrderController orderCtrl;

	int type_alert;
	int typeloading;
	/**
	 * Starts empty so checkError can run its replacements even when no reply was ever stored.
	 */
	String theXML = "";
	boolean weChange = false;
	private boolean isTEAM = true;
	private boolean isPeople = true;
	private boolean isTABLE = true;
	LinearLayout layout_gr_people;
	LinearLayout layout_gr_teamid;
	LinearLayout layout_gr_table;

	/**
	 * Constructor that takes the main activity; its content view is the main view.
	 * 
	 */
	public TableViewController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		this.mainView = mainActivity.findViewById(android.R.id.content);
		instance = this;
		sess = SessionController.getInstance();
		buildContent();
	}

	/**
	 * Constructor that takes the main view; the main activity is taken from
	 * its context.
	 * 
	 * @param mainView
	 */
	public TableViewController(View mainView) {
		super(null);
		this.mainView = mainView;
		// The view's context must be an Activity, or this cast throws ClassCastException.
		this.mainActivity = (Activity) mainView.getContext();
		instance = this;
		sess = SessionController.getInstance();
		buildContent();
		ViewUtils.showKeyPad(mainActivity);
		// Runs after buildContent, which sets these flags. Focus goes to the first visible field
		// in the order table, team, people.
		if (isTABLE) {
			txtTableNumber.requestFocus();
		} else if (isTEAM) {
			txtTeamID.requestFocus();
		} else if (isPeople) {
			txtPeopleNumber.requestFocus();
		}

	}

	/**
	 * Method for our class to initialize controls and sub-controllers as well
	 * as etc.
	 * 
	 * Called from the Constructor.
	 */
	@Override
	protected void buildContent() {
		tableCrtl = TableController.getInstance();
		orderCtrl = OrderController.getInstance();
		txtPeopleNumber = mainView.findViewById(R.id.txt_people);
		txtTeamID = mainView.findViewById(R.id.txt_teamid);
		txtTableNumber = mainView.findViewById(R.id.txt_table);
		layout_gr_people = mainView
				.findViewById(R.id.layout_gr_people);
		layout_gr_teamid = mainView
				.findViewById(R.id.layout_gr_teamid);
		layout_gr_table = mainView
				.findViewById(R.id.layout_gr_table);

		// The covers preference decides both whether the people field shows and whether setValues
		// requires it.
		if (!PrefStore.isCovers(mainActivity)) {
			layout_gr_people.setVisibility(View.GONE);
			isPeople = false;
		} else {
			layout_gr_people.setVisibility(View.VISIBLE);
			isPeople = true;
		}
		if (!PrefStore.isTeams(mainActivity)) {
			layout_gr_teamid.setVisibility(View.GONE);
			isTEAM = false;
		} else {
			layout_gr_teamid.setVisibility(View.VISIBLE);
			isTEAM = true;
		}
		// On the floor, an order that already names a table needs no table entry.
		if (sess.isFloor() && orderCtrl.activeObj.table != null
				&& !orderCtrl.activeObj.table.equalsIgnoreCase("")) {
			layout_gr_table.setVisibility(View.GONE);
			isTABLE = false;
		} else {
			layout_gr_table.setVisibility(View.VISIBLE);
			isTABLE = true;
		}
		// Hide the table input when the active order already has a table.
		if (OrderController.getInstance() != null
				&& OrderController.getInstance().activeObj.table != null
				&& OrderController.getInstance().activeObj.table.length() > 0) {
			layout_gr_table.setVisibility(View.GONE);
			isTABLE = false;
		}

		nextButton = mainView.findViewById(R.id.button_Next);
		backButton = mainView.findViewById(R.id.button_Back);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	/**
	 * Method to retrieve the instance of the controller.
	 * 
	 * @return
	 */
	public static TableViewController getInstance() {
		return instance;
	}

	/**
	 * Creates a temporary check on the OrderController and moves to the next
	 * view in the check creation series.
	 */
	public void createATempCheck() {
		IGROAMApplication.log("TableViewController",
				"Create temp check and assign table by empty value");
		typeloading = Constant.LOAD_CREATE_CHECK;
		orderCtrl.addTemp();
		dismissAllDialog();
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
	}

	private void createCheck() {
		// Nothing is created unless every visible field has a value. Both network states lead to a
		// temporary check.
		if (setValues()) {
			if (!IGROAMApplication.getInstance().checkNetwork()) {
				createATempCheck();
			} else {
				createATempCheck();
			}
		}
	}

	private boolean setValues() {
		orderCtrl = OrderController.getInstance();
		// Cleared before validation, so it stays false even when a field turns out to be missing.
		orderCtrl.is_opened = false;

		// Fields are checked in the order table, team, people, and the first empty one gets focus
		// and a dialog. Values of earlier fields are already stored when a later field fails.
		if (isTABLE) {
			if (txtTableNumber.getText() == null
					|| txtTableNumber.getText().toString().length() <= 0) {

				txtTableNumber.requestFocus();
				ViewUtils
						.showOkDialog(mainView.getContext(), "Please input TABLE");
				return false;
			} else {
				TableController.getInstance().setActiveTable(
						txtTableNumber.getText().toString());
			}
		}
		if (isTEAM) {
			if (txtTeamID.getText() == null
					|| txtTeamID.getText().toString().length() <= 0) {
				txtTeamID.requestFocus();

				ViewUtils.showOkDialog(mainView.getContext(),
						"Please input TEAM ID");

				return false;
			} else {
				orderCtrl.activeObj.team_id = txtTeamID.getText().toString();
				// Persisted so the team view can prefill this id next time.
				sess.config.TEAM_ID_STR = txtTeamID.getText().toString();
				sess.saveConfig();
			}
		}
		if (isPeople) {
			if (txtPeopleNumber.getText() == null
					|| txtPeopleNumber.getText().toString().length() <= 0) {
				txtPeopleNumber.requestFocus();

				ViewUtils.showOkDialog(mainView.getContext(),
						"Please input PEOPLE");

				return false;
			} else
				orderCtrl.activeObj.people_number = Integer
						.parseInt(txtPeopleNumber.getText().toString());
		}

		return true;
	}

	private void hideKeyPad() {
		InputMethodManager imm = (InputMethodManager) (mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		imm.hideSoftInputFromWindow(txtPeopleNumber.getWindowToken(), 0);
	}

	/**
	 * Method call to move "back to the series of View in the Check
	 * creation/lookup process"
	 */
	@Override
	public void back() {
		dismissAllDialog();
		hideKeyPad();
		CheckTypesViewController controllerView = CheckTypesViewController
				.getInstance();
		controllerView.awesomePager.setCurrentItem(0);
	}

	@Override
	public void onClick(View field) {
		if (field == nextButton) {
			hideKeyPad();
			createCheck();
		}
		if (field == backButton) {
			back();
		}
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#clearMetaKeyState(android.view.View, android.text.Editable, int)
	 */
	@Override
	public void clearMetaKeyState(View arg0, Editable arg1, int arg2) {

	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#getInputType()
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#onKeyDown(android.view.View, android.text.Editable, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {
		boolean handled = true;
		// Center and 9 only move focus on key down; the check is created on key up.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			nextButton.requestFocus();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
			nextButton.requestFocus();
		} else {
			handled = false;
		}
		// Returning true consumes the key; false lets other handlers see it.
		return handled;
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#onKeyOther(android.view.View, android.text.Editable, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyOther(View arg0, Editable arg1, KeyEvent arg2) {
		return false;
	}

	/* (non-Javadoc)
	 * @see android.text.method.KeyListener#onKeyUp(android.view.View, android.text.Editable, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			createCheck();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
			createCheck();
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Method call to create a new check with the network.
	 */
	public void createCheckWithNetwork() {
		// The response handler parses a reply only while typeloading is LOAD_CREATE_CHECK.
		typeloading = Constant.LOAD_CREATE_CHECK;
		OrderController orderController = OrderController.getInstance();
		orderController.addTemp();
		SoapObject soapObject = orderCtrl.createNewCheckRequest();
		call(soapObject, R.string.creating_check);
	}

	/**
	 * Method for checking to see if network request responses have resurned
	 * errors.
	 * 
	 * @return boolean flag for if an external request response had returned an
	 *         error.
	 */
	private boolean checkError() {
		// Unescapes angle brackets so that tags carried as escaped text inside the SOAP reply can
		// be found by name.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		// Any status other than "ok" (case ignored) counts as an error. True is then returned, so
		// the caller skips parsing.
		if (!MiscUtils.getTagContent(theXML, "service-completion-status",
				false).equalsIgnoreCase("ok")) {
			String message = MiscUtils.getTagContent(theXML,
					"service-error-display-message", false);
			// With no display message the error is generic. With the network up the user may start
			// a temporary check; otherwise the raw reply goes into the message text.
			if (message.trim().length() == 0) {// An error occurred
				if (IGROAMApplication.getInstance().checkNetwork()) {
					dialogYesNo = ViewUtils.showYesNoDialog(mainView
							.getContext(),
							mainView.getContext().getString(R.string.gen_error)
									+ "\n"
									+ mainActivity
											.getString(R.string.ask_start_temp_check),
							yesButtonListenerTempCheck);
				} else {
					dialogYesNo = ViewUtils
							.showOkDialog(
									mainView.getContext(),
									String.format(
											mainView.getContext().getString(
													R.string.network_issue_create_check),
											theXML)
											+ "\n"
											+ mainView
													.getContext()
													.getString(
															R.string.ask_start_temp_check),
									next_yeslistener);
				}
			} else {
				// A non-empty error tag is shown together with the display message; otherwise the
				// message is shown alone.
				String error = MiscUtils.getTagContent(theXML, "error", false);
				if (error.trim().length() == 0) {
					dialogYesNo = ViewUtils.showOkDialog(mainView.getContext(),
							message);

				} else {
					dialogYesNo = ViewUtils.showOkDialog(mainView.getContext(),
							error, message);

				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Callback from the button press in the no-network alert dialog. Upon
	 * button press, all dialogs are dismissed.
	 */
	final DialogInterface.OnClickListener next_yeslistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissAllDialog();
		}
	};

	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	/**
	 * Sends the SOAP request on a background thread while a wait screen is
	 * shown; the response is handled by response_hander.
	 */
	@Override
	protected void call(SoapObject soapObject, int messageid) {
		// The wait screen's callback posts to response_hander, so the reply is handled on the
		// handler's thread, not on the request thread.
		callback = new WaitScreen(mainView.getContext(), messageid) {
			@Override
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};

		Runnable requestthread = new Runnable() {
			@Override
			public void run() {
				// Failures are swallowed, leaving theXML empty. The finally block
				// still fires the callback, so the wait screen ends and the handler runs.
				try {
					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);
				} catch (Exception e) {
					theXML = "";
				} finally {
					if (callback != null)
						callback.callback(theXML);
				}
			}
		};
		new Thread(requestthread).start();
		// Kept so retry() can resend the same request with the same message.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this controller, so
	 * handleMessage runs there.
	 */
	private Handler response_hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				DefaultHandler hander = null;
				// The parser delegate is chosen from typeloading before the value is reset below.
				hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(
						typeloading);
				if (!checkError()) {
					if (typeloading == Constant.LOAD_CREATE_CHECK) {
						// Reset before parsing so a second message for the same reply does not
						// parse it again.
						typeloading = -1;
						Xml.parse(theXML, hander);
						dismissAllDialog();
						IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
					}
				}
			} catch (Exception e) {
				// Any failure while checking or parsing offers to start a temporary check instead.
				e.printStackTrace();
				dialogYesNo = ViewUtils.showOkDialog(mainView.getContext(),
						String.format(
								mainView.getContext().getString(R.string.network_issue),
								theXML)
								+ "\n"
								+ mainView.getContext().getString(R.string.ask_start_temp_check),
						yesButtonListenerTempCheck);

			}
		}
	};

	/**
	 * Callback from dialog prompt. Upon button press, the main activity is
	 * finished.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mainActivity.finish();
		}
	};

	/**
	 * Callback from dialog yes/no prompt. Upon button press, begin new
	 * temporary check.
	 */
	public final DialogInterface.OnClickListener yesButtonListenerTempCheck = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int arg1) {
			// Open dialogs are dismissed before the temporary check moves to the next view.
			dismissAllDialog();
			createATempCheck();
		}
	};

	/**
	 * Method retry the last recorded soapObject message.
	 */
	@Override
	public void retry() {
		call(_soapObject, _messageId);

	}
}
