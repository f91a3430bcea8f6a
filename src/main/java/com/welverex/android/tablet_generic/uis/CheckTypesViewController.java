/*
 * Runs the new-check flow through a two-page pager: page one is a grid of check types, page two is
 * a people/table page. A grid tap, the Next button or a swipe to page two all lead through next()
 * and doNext() to do_create(). That method stores the chosen type on the active order. It then
 * either creates a temporary check and opens the main screen, or hands page two to a
 * TableViewController when covers, teams or a table are still needed. A SOAP path runs requests on
 * a background thread and posts back to response_hander, which checks and parses theXML.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.CheckTypeController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.TableController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.CheckTypeObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.uis.adapter.AwesomePagerAdapter;
import com.welverex.android.tablet_generic.uis.adapter.CheckTypeAdapter;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class CheckTypesViewController extends Controller implements
		View.OnClickListener, AdapterView.OnItemClickListener, KeyListener {

	/**
	 * Built over CheckTypeController's dataArr, so a grid position is also an index into that list
	 * and into selectIdx.
	 */
	public BaseAdapter adapterGrid;

	private Button nextButton, backButton;

	private GridView gridCheckType;

	private View viewCheckType;

	private View viewTablePeople;

	public ViewPager awesomePager;

	public AwesomePagerAdapter awesomeAdapter;

	/**
	 * Points to the most recently constructed controller; the static dialog path in
	 * createATempCheck reaches dialogs through it.
	 */
	public static CheckTypesViewController instance;

	public static CheckTypesViewController getInstance() {
		return instance;
	}

	/**
	 * Index of the chosen check type in dataArr; -1 means nothing is chosen yet, which keeps
	 * next() and doNext() on page one.
	 */
	public int selectIdx = -1;

	/**
	 * Finishes the hosting activity when its dialog button is pressed.
	 */
	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			mainActivity.finish();
		}
	};

	private String theXML;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs this controller, so
	 * responses are handled there and not on the request thread.
	 */
	private Handler response_hander = new Handler() {
		public void handleMessage(Message msg) {

			try {
				infogenesis_ws ws = infogenesis_ws.getInstance();
				DefaultHandler hander = ws
						.createNSXMLParserDelegate(typeloading);
				
				// On failure, checkError() has already shown its own dialog. Only a pending
				// create-check request (LOAD_CREATE_CHECK) is parsed, and typeloading is reset first so a
				// repeated message does nothing.
				if (!checkError()) {
					if (typeloading == Constant.LOAD_CREATE_CHECK) { // get active check
						typeloading = -1;
						// The parser delegate was built above while typeloading still held
						// LOAD_CREATE_CHECK, so the reset does not change how this response is
						// parsed.
						Xml.parse(theXML, hander);
						dismissAllDialog();
						IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				dialogYesNo = ViewUtils.showOkDialog(
						mainActivity,
						String.format(
								mainActivity.getString(R.string.network_issue),
								theXML)
								+ "\n"
								+ mainActivity
										.getString(R.string.ask_start_temp_check),
						yesButtonListenerTempCheck);
			}
		}
	};

	/**
	 * Used by the error dialogs: dismisses them and falls back to a local temporary check.
	 */
	public final DialogInterface.OnClickListener yesButtonListenerTempCheck = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			dismissAllDialog();
			CheckTypesViewController.createATempCheck();
		}
	};

	/**
	 * Only dismisses dialogs; no check is created.
	 */
	final DialogInterface.OnClickListener next_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			dismissAllDialog();
		}
	};

	private OrderController orderCtrl;

	/**
	 * The order matters: types are loaded before the grid adapter reads dataArr, buttons exist
	 * before hideKeyPad() uses backButton, and the final next() runs with selectIdx at -1, so the
	 * pager starts on page one.
	 */
	public CheckTypesViewController(Activity act) {
		super(null);
		mainActivity = act;
		instance = this;
		orderCtrl = OrderController.getInstance();
		CheckTypeController.getInstance().load();
		MenuItemController.getInstance().setActiveOrderItemObj(null);
		MenuItemController.getInstance().setActiveModItemObj(null);
		buildViewPager();
		buildContent();
		hideKeyPad();
		CheckTypesViewController.getInstance().next();
	}

	@Override
	protected void buildContent() {
		// These buttons sit in the inflated check-type page, not in the activity layout, so
		// buildViewPager() must already have run.
		nextButton = viewCheckType.findViewById(R.id.button_Next);
		backButton = viewCheckType.findViewById(R.id.button_Back);

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initTestData() {
	}

	private void buildViewPager() {
		LayoutInflater factory = LayoutInflater
				.from(mainActivity);
		viewCheckType = factory.inflate(R.layout.a_check_type, null);
		viewTablePeople = factory.inflate(R.layout.a_people_table, null);
		gridCheckType = viewCheckType
				.findViewById(R.id.gridCheckType);
		IGROAMApplication.log(getClass().getSimpleName(), "Check Type List Size:"
				+ CheckTypeController.getInstance().dataArr.size());
		initTestData();
		adapterGrid = new CheckTypeAdapter(viewCheckType.getContext(),
				CheckTypeController.getInstance().dataArr);
		gridCheckType.setAdapter(adapterGrid);
		gridCheckType.setOnItemClickListener(this);

		ArrayList<View> listView = new ArrayList<View>();
		listView.add(viewCheckType);
		listView.add(viewTablePeople);

		awesomeAdapter = new AwesomePagerAdapter(listView);
		// The pager is looked up in the activity's own layout, unlike the two pages, which are
		// inflated detached.
		awesomePager = mainActivity
				.findViewById(R.id.new_check_pager);
		awesomePager.setAdapter(awesomeAdapter);

		awesomePager.setCurrentItem(0);
		awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageIndex) {
				IGROAMApplication.log(getClass().getSimpleName(), "Page seleted::::::::::" + pageIndex);
				// Reaching page two runs doNext(); with no type chosen it shows a dialog and sends
				// the pager back to page one.
				if (pageIndex == 1) {

					doNext();
				}
				if (pageIndex == 0) {
					hideKeyPad();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Casts the activity, so the hosting activity must be a CheckTypesActivity; the new controller
	 * takes over the second page's view.
	 */
	private void gotoPeopleTable() {
		((CheckTypesActivity) mainActivity).controller = new TableViewController(
				viewTablePeople);
	}

	@Override
	public void onClick(View field) {
		if (field == nextButton) {
			next();
		} else if (field == backButton) {
			hideKeyPad();
			backToFloor();
		}
	}

	public void hideKeyPad() {
		InputMethodManager imm = (InputMethodManager) mainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses backButton's window token, so buildContent() must have run first.
		imm.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
	}
	
	public void backToFloor() {
		// Clears the active order and table name before switching, so the floor screen starts
		// without a selection.
		orderCtrl.setActiveObj(null);
		TableController.getInstance().table_name = null;
		IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
	}

	/**
	 * With a type chosen, either finishes at once or moves to page two. Moving changes the page
	 * only when the pager is not already there, and the page listener then calls doNext().
	 */
	public void next() {
		if (selectIdx > -1) {

			if (isNoNeedMore(mainActivity)) {
				doNext();
			} else {
				awesomePager.setCurrentItem(1);
			}
		}

		else {
			awesomePager.setCurrentItem(0);
		}
	}

	/**
	 * Needs no more input only when covers and teams are off and either tables are off or the
	 * active order already has a table. Example: covers off, teams off, tables on, table "" gives
	 * false, so the people page is shown.
	 */
	public static boolean isNoNeedMore(Activity activity) {
		return (!PrefStore.isCovers(activity)
				&& !PrefStore.isTeams(activity) && (!PrefStore.isTable(activity) || OrderController
				.getInstance().activeObj.table.length() > 0));
	}

	/**
	 * Returns true only when the people table page takes over. It returns false after creating the
	 * check, and also when dataArr is empty, in which case only MENU and the room account are
	 * reset.
	 */
	public boolean do_create() {
		boolean result = false;
		IGROAMApplication.getInstance().MENU = 1;
		OrderController oCtrl = OrderController.getInstance();
		RoomAccountController.getInstance().activeObj = null;
		if (CheckTypeController.getInstance().dataArr.size() > 0) {
			// selectIdx must be a valid index into dataArr, or get() throws
			// IndexOutOfBoundsException.
			CheckTypeObj checkTypeObj = (CheckTypeObj) CheckTypeController
					.getInstance().dataArr.get(selectIdx);
			CheckTypeController.getInstance().activeObj = checkTypeObj;
			// Requires OrderController's activeObj to be non-null.
			oCtrl.activeObj.checktype = checkTypeObj.check_type_id;
			IGROAMApplication.log(getClass().getSimpleName(),
					"CHECKTYPE ID=" + oCtrl.activeObj.checktype + "/ SELECT IDX=" + selectIdx);
			IGROAMApplication.getInstance().BACKTO = -1;

			// Determine Table
			if (isNoNeedMore(mainActivity)) {
				createCheck();
			} else {
				gotoPeopleTable();
				return true;
			}
		}
		return result;
	}

	private boolean doNext() {

		boolean returnFlag = false;

		if (selectIdx > -1) {
			returnFlag = do_create();
		} else {
			ViewUtils.showOkDialog(
					mainActivity,
					"Please select check type");
			awesomePager.setCurrentItem(0);
		}

		return returnFlag;
	}

	@Override
	public void onItemClick(AdapterView<?> adpView, View view, int pos, long id) {
		// The grid position is stored before the loop so next() below sees the new choice.
		selectIdx = pos;
		View viewTemp = null;

		// Each position's view is fetched with the clicked view as its convertView; the checked
		// marker is shown only for the tapped position and hidden for every other one.
		for (int i = 0; i < adapterGrid.getCount(); i++) {
			viewTemp = adapterGrid.getView(i, view, null);
			if (i != pos) {
				viewTemp.findViewById(R.id.checked_button).setVisibility(
						View.GONE);
			} else {
				viewTemp.findViewById(R.id.checked_button).setVisibility(
						View.VISIBLE);
			}
		}
		adapterGrid.notifyDataSetChanged();

		this.next();
	}

	public void createCheck() {

		// Both branches create a temporary check; the network test only decides whether the early
		// return is taken.
		if (!IGROAMApplication.getInstance().checkNetwork()) {
			createATempCheck();
			return;
		} else {
			createATempCheck();
		}
	}

	/**
	 * Static so dialog listeners can call it. The try swallows failures when instance is null or
	 * dismissing fails. View IDX_MAIN_SCREEN is the same screen the network success path opens.
	 */
	public static void createATempCheck() {
		OrderController.getInstance().addTemp();
		
		try {
			CheckTypesViewController.getInstance()
					.dismissAllDialog();
		} catch (Exception ex) {
		}
		
		IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);

	}

	/**
	 * LOAD_CREATE_CHECK marks a pending create-check request. The response handler ignores every
	 * other value.
	 */
	int typeloading;

	/**
	 * Sets typeloading before the call so response_hander parses the reply as a create-check
	 * response.
	 */
	public void createCheckWithNetwork() {
		typeloading = Constant.LOAD_CREATE_CHECK;
		SoapObject soapObject = orderCtrl.createNewCheckRequest();

		call(soapObject, R.string.creating_check);

	}

	/**
	 * Same as the two-argument call, using the generic processing message.
	 */
	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	@Override
	protected void call(final SoapObject soapObject, int messageid) {

		// After WaitScreen's own callback, an empty message wakes response_hander, which reads
		// theXML set by the request thread.
		callback = new WaitScreen(mainActivity, messageid) {
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};
		Runnable requestthread = new Runnable() {
			public void run() {
				try {

					theXML = MiscUtils.callSoap(soapObject.getName(),
							soapObject, callback);
				} catch (Exception ex) {
					ex.printStackTrace();
					theXML = null;
				} finally {
					// Runs on success and failure alike, so the wait screen is always closed and
					// the handler always runs, with theXML null after an exception.
					if (callback != null)
						callback.callback(theXML);
				}

			}
		};

		new Thread(requestthread).start();
		// Kept so retry() can reissue the same request with the same wait message.
		_soapObject = soapObject;
		_messageId = messageid;

	}

	@Override
	public void retry() {
		call(_soapObject, _messageId);
	}

	private boolean checkError() {
		boolean hasError = false;
		// Escaped angle brackets are turned back into tags so that tags nested inside escaped
		// payloads can be found by getTagContent.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		// Any completion status other than a case-insensitive "ok" is an error, and this method
		// returns true after showing a dialog.
		if (!MiscUtils.getTagContent(theXML,
				"service-completion-status", false)
				.equalsIgnoreCase("ok")) {
			String message = MiscUtils.getTagContent(theXML,
					"service-error-display-message", false);
			// With no display message, the dialog depends on connectivity: online gives a yes/no
			// dialog whose yes creates a temporary check, and offline gives an OK dialog that only
			// dismisses.
			if (message.trim().length() == 0) {
				
				if (IGROAMApplication.getInstance().checkNetwork()) {
					dialogYesNo = ViewUtils.showYesNoDialog(
							mainActivity,
							mainActivity.getString(R.string.gen_error) + "\n"
									+ mainActivity.getString(R.string.ask_start_temp_check),
							yesButtonListenerTempCheck);
				} else {
					dialogYesNo = ViewUtils.showOkDialog(
							mainActivity,
							String.format(
									mainActivity
											.getString(R.string.network_issue_create_check),
									theXML) + "\n"
									+ mainActivity.getString(R.string.ask_start_temp_check),
							next_yeslistener);
				}
				
			} else {
				String error = MiscUtils.getTagContent(theXML,
						"error", false);
				// A non-blank error tag becomes a separate argument to the dialog; otherwise only
				// the display message is shown.
				if (error.trim().length() == 0) {
					dialogYesNo = ViewUtils.showOkDialog(
							mainActivity, message);
				} else {
					dialogYesNo = ViewUtils.showOkDialog(
							mainActivity, error, message);
				}
			}
			hasError = true;
		}
		return hasError;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		
	}

	@Override
	public int getInputType() {
		// TYPE_NULL tells the framework this listener takes no text input.
		return InputType.TYPE_NULL;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public void back() {
	}
}
