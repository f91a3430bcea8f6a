/*
 * Floor screen. On creation it saves any active order as temporary, loads the stored orders and
 * parses the floor layout into sections. It fetches open checks from the web service when no
 * orders are stored. A tap on the screen is matched against the section rectangles and handed to
 * ClickSectionController, and the buttons switch views, refresh, push all staged checks, or open
 * settings or logout. The call method runs each web-service request on a worker thread and stores
 * the reply in theXML. The WaitScreen callback then wakes response_hander on the main thread,
 * where typeloading tells which request the reply belongs to.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elrador.android.tablet.admin.WifiUtils;
import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ConfigurationController;
import com.welverex.android.tablet_generic.controller.OpenCheckController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SectionController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.SectionObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class FloorActivity extends IGROAMActivity implements android.view.View.OnClickListener {

	private Context context;
	private List<IGROAMObj> listSection;
	private Button btnTable;
	private Button btnSeats;
	private Button btnMenus;
	private Button btnRecall;
	private Button btnSetting;
	private Button btnPushAll;
	private Button btnRefresh;
	private Button btnLogout;
	private Button btnBack;
	protected ResponseCallback callback;
	protected OrderController orderCtr;
	private String theXML;
	/**
	 * LOAD_IGR_OPEN_CHECK while loading open checks, LOAD_PUSH_ALL while pushing a check, -1 when
	 * idle; response_hander branches on it.
	 */
	private int typeloading = -1;
	/**
	 * Push-all state: a snapshot of the staged checks, its size, and the index of the next check
	 * to push. push_idx equals count once the last check has been sent.
	 */
	private ArrayList<OrderObj> staggingChecks;
	private int count;
	private int push_idx;
	/**
	 * Runs after the background reload of open checks succeeds: it refreshes the sections, then
	 * notifies the Refreshing wait screen.
	 */
	Handler updateHander = new Handler() {
		public void handleMessage(Message message) {
			refreshFloor();
			if (loadingCallBack != null) {
				loadingCallBack.callback("");
			}
		}
	};

	WaitScreen loadingCallBack = null;
	/**
	 * Reached when the background parse of open checks throws. It notifies the wait screen first,
	 * then shows the error dialog.
	 */
	Handler error = new Handler() {
		public void handleMessage(Message message) {
			if (loadingCallBack != null) {
				loadingCallBack.callback("");
			}
			ViewUtils.showOkDialog(FloorActivity.this, " There is error when loading open checks");
		}
	};
	private Handler response_hander = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// checkError also decodes theXML in place, so both branches below parse the
				// decoded text.
				if (!checkError()) {
					// loading open checks
					if (typeloading == Constant.LOAD_IGR_OPEN_CHECK) {
						try {
							// A new wait screen for the background parse; updateHander and error
							// both call its callback when the work ends.
							loadingCallBack = new WaitScreen(FloorActivity.this, "Refreshing..") {
								@Override
								public void callback(String data) {
									super.callback(data);
								}
							};

							Runnable run = new Runnable() {
								public void run() {
									try {
										// The reply is parsed off the main thread. The stored
										// order list is cleared and reloaded only after the parse
										// succeeds.
										DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(
												18);
										Xml.parse(theXML, hander);
										orderCtr.dataArr.clear();
										orderCtr.load();
										updateHander.sendEmptyMessage(0);
									} catch (Exception e) {
										e.printStackTrace();
										error.sendEmptyMessage(0);
									}
								}
							};
							new Thread(run).start();

						} catch (Exception e) {
						}
						// Reset to idle as soon as the parse thread starts, without waiting for it
						// to finish.
						typeloading = -1;
					}
					// pushing a staged check, then the next one
					if (typeloading == Constant.LOAD_PUSH_ALL) {
						// The push reply is parsed on the main thread, unlike the open-checks
						// reply.
						DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(
								18);
						Xml.parse(theXML, hander);
						typeloading = -1;
						// Example with 3 staged checks: push_all sends index 0 and sets push_idx
						// to 1. The next two replies send indexes 1 and 2, which brings push_idx
						// to 3, equal to count. The reply after that clears the active order and
						// ends the chain.
						if (push_idx == count) {
							orderCtr.setActiveObj(null);
						} else {
							orderCtr.setActiveObj(staggingChecks.get(push_idx));
							push_idx++;
							push();

						}
					}
				}
			} catch (Exception e) {
				// Any exception while handling a reply, including one from parsing in the push
				// branch, ends in the network-issue dialog with the exception's message.
				e.printStackTrace();
				ViewUtils.showOkDialog(FloorActivity.this,
						String.format(getString(R.string.network_issue), e.getMessage()));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pool_floor);
		context = this;
		buildContent();
	}

	public void buildContent() {
		btnBack = findViewById(R.id.button_Back);
		btnPushAll = findViewById(R.id.button_PushAll);
		btnTable = findViewById(R.id.button_Table);
		btnMenus = findViewById(R.id.button_Menus);
		btnSeats = findViewById(R.id.button_Seats);
		btnSetting = findViewById(R.id.button_Settings);
		btnRecall = findViewById(R.id.button_Recall);
		btnRefresh = findViewById(R.id.button_Refresh);
		btnLogout = findViewById(R.id.button_Logout);

		
		btnBack.setOnClickListener(this);
		btnPushAll.setOnClickListener(this);
		btnTable.setOnClickListener(this);
		btnMenus.setOnClickListener(this);
		btnSetting.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnRecall.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnSeats.setOnClickListener(this);

		
		
		// An active order is saved as temporary before load runs, then the floor sections are
		// rebuilt.
		orderCtr = OrderController.getInstance();

		if (orderCtr.activeObj != null) {
			orderCtr.saveTemp();
		}

		orderCtr.load();

		refreshFloor();

		// Only when no orders are stored is the session flag reset and the open-checks request
		// sent.
		if (orderCtr.dataArr.size() == 0) {
			SessionController.getInstance().isLoadOpenCheck = false;
			loadIGROpenChecks();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public void refreshFloor() {
		// This local variable hides the theXML field, so reading the floor config never overwrites
		// a web-service reply.
		String theXML = MiscUtils.readFloorConfig(this);
		ConfigurationController.parseFloorConfig(theXML);
		listSection = SectionController.getInstance().dataArr;

	}

	/**
	 * Only events with pointer index 0 are handled, and only ACTION_UP triggers a section lookup.
	 * The method returns true for every event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionIndex() == 0) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP) {
				IGROAMApplication.log(this.getClass().getSimpleName(), "x,y=" + x + "," + y);

				SectionObj seclected = getSection(x, y);
				processForSection(seclected);
			}
		}

		return true;
	}

	private void processForSection(SectionObj sectionObj) {
		if (sectionObj != null) {
			ClickSectionController.clickOnSection(context, sectionObj);
		}

	}

	/**
	 * Clears the active section, whereas ClickSectionController.goSeats sets one before switching
	 * to the same screen.
	 */
	private void goSeats() {
		SectionController.getInstance().activeObj = null;
		IGROAMApplication.getInstance().displayView(Constant.IDX_SECTION_SCREEN);
	}

	@Override
	public void onClick(View field) {
		// Buttons are told apart by object identity against the fields set in buildContent.
		if (field == btnTable) {
			gotoTable();
		} else if (field == btnSetting) {
			// Settings and Logout each build a new LogoutSettingController around this activity.
			LogoutSettingController lstt = new LogoutSettingController(this);
			lstt.askPassword();
		} else if (field == btnRefresh) {
			refresh();
		} else if (field == btnPushAll) {
			push_all();
		} else if (field == btnMenus) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);

		} else if (field == btnBack) {
			loadWifi();
		} else if (field == btnLogout) {
			LogoutSettingController lstt = new LogoutSettingController(this);
			lstt.logout();
		} else if (field == btnRecall) {
			// The LOAD_CHECK_DETAIL flag is set before the main screen is shown; Menus shows the
			// same screen without it.
			IGROAMApplication.getInstance().LOAD_CHECK_DETAIL = true;
			IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
		} else if (field == btnSeats) {
			goSeats();
		}

	}

	private void loadWifi() {
		// API 14 (ICE_CREAM_SANDWICH) and above switch view; older versions create WifiUtils
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			IGROAMApplication.getInstance().displayView(Constant.IDX_WIFI_SCREEN);
		} else {
			new WifiUtils(this);
			ViewUtils.showToast("Refreshing wifi connection");
		}

	}

	/**
	 * Returns the first section whose rectangle holds the point, with bounds inclusive, so where
	 * sections overlap the earlier one in the list wins. Example: x1=0, x2=100, y1=0, y2=50
	 * matches a tap at (100,50). The method returns null when nothing matches, and
	 * processForSection then does nothing.
	 */
	private SectionObj getSection(int X, int Y) {
		SectionObj sectionObj = null;
		for (int i = 0; i < listSection.size(); i++) {
			sectionObj = (SectionObj) listSection.get(i);
			if (X >= sectionObj.x1 && X <= sectionObj.x2 && Y >= sectionObj.y1 && Y <= sectionObj.y2) {
				Log.i(this.getClass().getSimpleName(), "Section:" + sectionObj.name);
				return sectionObj;
			}
		}
		return null;

	}

	public void gotoTable() {
		IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
	}

	public void refresh() {
		loadIGROpenChecks();
	}

	public void loadIGROpenChecks() {
		typeloading = Constant.LOAD_IGR_OPEN_CHECK;
		SoapObject request = OpenCheckController.getInstance().createIGRRequest();
		call(request, R.string.loading_open_checks);

	}

	public void push() {
		typeloading = Constant.LOAD_PUSH_ALL;
		SoapObject obj = orderCtr.createSaveOrderRequest();
		call(obj, R.string.pushing);
	}

	public void push_all() {
		push_idx = 0;
		// The staged list is read once here; later replies walk this same snapshot.
		staggingChecks = orderCtr.getStaggings();
		count = staggingChecks.size();
		if (count > 0) {
			orderCtr.setActiveObj(staggingChecks.get(push_idx));
			push_idx++;
			push();
		} else {
			// Nothing staged: a message is shown and no request is sent.
			ViewUtils.showOkDialog(FloorActivity.this, getString(R.string.no_stagged));
		}
	}

	protected void call(final SoapObject o, int messageid) {
		// When an active order exists, the message is formatted with that order's display ID;
		// otherwise the plain resource string is used.
		String mesage = getString(messageid);

		if (orderCtr.activeObj != null) {
			mesage = String.format(getString(messageid), orderCtr.activeObj.getOrder_idForDisplay());
		}

		// Each call replaces callback with a new wait screen, whose callback forwards the reply to
		// response_hander on the main thread.
		callback = new WaitScreen(this, mesage) {
			@Override
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};

		final SoapObject soapObject = o;

		Runnable requestthread = new Runnable() {
			public void run() {
				try {
					// Written on the worker thread and read on the main thread after the handler
					// message; on exception it is cleared.
					theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);

				} catch (Exception ex) {
					ex.printStackTrace();
					theXML = null;
				} finally {
					// The finally block makes the callback run whether or not the call succeeded,
					// passing null after a failure.
					if (callback != null) {
						callback.callback(theXML);
					}
				}
			}
		};

		new Thread(requestthread).start();

	}


	/**
	 * Returns MiscUtils.checkError's verdict on the decoded reply; response_hander goes on only
	 * when it is false.
	 */
	private boolean checkError() {
		// Only &lt; and &gt; are decoded, and the field itself is changed, so the parsing that
		// follows sees the decoded text.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(this, theXML);
	}
}
