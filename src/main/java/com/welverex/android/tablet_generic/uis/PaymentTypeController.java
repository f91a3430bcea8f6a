/*
 * Runs the cash-payment sequence for the active order over SOAP: once the user confirms, a changed
 * order is saved first, then recalculated, then paid in cash, and each step starts only after the
 * previous reply has been handled. typeloading records which request is in flight. call sends the
 * request on a background thread, and its WaitScreen callback posts to response_hander, which
 * unescapes and checks the reply, parses it with a parser chosen by typeloading, and starts the
 * next step. The controller also tracks the tender picked from a list, looks tenders up by class,
 * and offers a room-charge path.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.data.TenderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class PaymentTypeController extends Controller implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Set at the end of the constructor, so getInstance returns the most recently built
	 * controller, or null before any is built.
	 */
	public static PaymentTypeController instance;
	OrderController orderCtrl;
	TenderObj tender;
	String theXML;
	/**
	 * Read by response_hander to pick the parser and the next step, and set back to -1 once a
	 * reply has been handled.
	 */
	int typeloading;
	SessionController sess;
	TenderController tenderCtrl;
	/**
	 * Index into tenderCtrl.dataArr. It starts at the tender that is already active, so cashOrder
	 * keeps that tender when the list is never touched.
	 */
	int selectIdx;

	public static PaymentTypeController getInstance() {
		return instance;
	}

	public PaymentTypeController(Activity mainActivity) {
		super(null);
		this.mainActivity = mainActivity;
		sess = SessionController.getInstance();
		tenderCtrl = TenderController.getInstance();

		selectIdx = tenderCtrl.activeIdx;

		orderCtrl = OrderController.getInstance();

		buildContent();
		instance = this;
	}

	@Override
	protected void buildContent() {
	}

	public void onClick(View field) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectIdx = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectIdx = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Scans dataArr in order and returns the first tender whose class matches case-insensitively,
	 * so "cash" matches "CASH". Returns null when nothing matches or the list is empty.
	 */
	public TenderObj getTender(String tenderclass) {
		TenderObj obj = null;
		for (int i = 0; i < tenderCtrl.dataArr.size(); i++) {
			obj = (TenderObj) tenderCtrl.dataArr.get(i);
			if (obj.tender_class.equalsIgnoreCase(tenderclass)) {
				IGROAMApplication.log("Tender Class::::", "-----------------------------" + obj.tender_class);
				return obj;
			}
		}

		return null;
	}

	public void back() {
	}

	/**
	 * Commits the list selection as the active tender; selectIdx must be a valid index into
	 * dataArr. DO_SAVE is raised only when pre-auth is off.
	 */
	public void cashOrder() {
		tenderCtrl.activeIdx = selectIdx;
		tender = (TenderObj) tenderCtrl.dataArr.get(selectIdx);
		if (!PrefStore.isPreAuth(mainActivity)) {
			IGROAMApplication.getInstance().DO_SAVE = true;
		}
	}

	public void askCashPayment() {
		dialogYesNo = ViewUtils.showYesNoDialog(mainActivity, R.string.ask_cash, ask_cash_yeslistener);
	}

	final DialogInterface.OnClickListener ask_cash_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			startProcessCashCheck();
		}
	};

	/**
	 * A changed order goes through save, whose reply then triggers calculateOrder; an unchanged
	 * order skips the save and goes straight to calculation.
	 */
	private void startProcessCashCheck() {
		// check if it's have changed
		if (OrderController.getInstance().activeObj.isHaveChange()) {
			saveOrder();
		} else {
			calculateOrder();
		}
	}

	public void cashPayment() {
		// Set before call so the reply is parsed as a cash-payment response.
		typeloading = Constant.LOAD_CASH_PAYMENT;
		IGROAMApplication.log(getClass().getSimpleName() + ".cashPayment", "typeloading=LOAD_CASH_PAYMENT="
				+ typeloading);
		SoapObject soapObject = orderCtrl.createCashPaymentRequest();
		IGROAMApplication.log(getClass().getSimpleName() + ".cashPayment-after createCashPaymentRequest",
				"typeloading=LOAD_CASH_PAYMENT=" + typeloading);
		call(soapObject, R.string.cashing);
	}

	public void calculateOrder() {
		typeloading = Constant.LOAD_CALC_ORDER;
		IGROAMApplication.log(getClass().getSimpleName() + ".calculateOrder", "typeloading=LOAD_CALC_ORDER="
				+ typeloading);
		SoapObject soapObject = orderCtrl.createCalculateRequest();
		IGROAMApplication.log(getClass().getSimpleName() + ".calculateOrder-after createCalculateRequest",
				"typeloading=LOAD_CALC_ORDER=" + typeloading);
		call(soapObject, R.string.calc_amount);
	}

	public void saveOrder() {
		typeloading = Constant.LOAD_CREATE_CHECK;
		IGROAMApplication.log(getClass().getSimpleName() + ".saveOrder", "typeloading=Constant.LOAD_CREATE_CHECK="
				+ typeloading);
		OrderObj order = OrderController.getInstance().activeObj;
		// Guards direct callers: when nothing has changed, a dialog is shown and no request is
		// sent.
		if (!order.isHaveChange()) {
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_no_changed),
					mainActivity.getString(R.string.plz_correct));
			return;
		}
		orderCtrl.saveTemp();
		SoapObject soapObject = orderCtrl.createSendOrderRequest();
		call(soapObject, R.string.saving_check);
		orderCtrl.activeObj.isHaveChange();
	}

	protected void call(SoapObject soapObject) {
		call(soapObject, R.string.processing);
	}

	@Override
	protected void call(final SoapObject soapObject, int messageid) {
		// WaitScreen does its own handling first; the empty message then moves parsing onto
		// response_hander's thread.
		callback = new WaitScreen(mainActivity, messageid) {
			@Override
			public void callback(String data) {
				super.callback(data);
				response_hander.sendEmptyMessage(0);
			}
		};
		Runnable requestthread = new Runnable() {
			public void run() {
				try {
					IGROAMApplication.log("MiscUtils.callSoap", //
							"before callSoap typeloading=" + typeloading);
					// theXML is shared: it is written here on the request thread and read later by
					// response_hander.
					theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
					IGROAMApplication.log("MiscUtils.callSoap", //
							"after callSoap typeloading=" + typeloading);
				} catch (Exception e) {
					e.printStackTrace();
					theXML = null;
				} finally {
					IGROAMApplication.log("MiscUtils.callSoap", //
							"before callback typeloading=" + typeloading);
					// Runs even when callSoap throws. In that case theXML is set to null, so
					// the callback gets no reply.
					callback.callback(theXML);
					IGROAMApplication.log("MiscUtils.callSoap", //
							"after callback typeloading=" + typeloading);
				}
			}
		};
		Thread thread = new Thread(requestthread);
		thread.start();
		// Kept so retry can resend the same request with the same wait message.
		_soapObject = soapObject;
		_messageId = messageid;
	}

	/**
	 * Rewrites theXML in place and returns true when MiscUtils.checkError reports an error; in
	 * that case the handler takes no further step.
	 */
	private boolean checkError() {
		// Unescapes an XML payload sent as text, so that "&lt;a&gt;" becomes "<a>" before the
		// error check and parsing.
		theXML = theXML.replaceAll("&lt;", "<");
		theXML = theXML.replaceAll("&gt;", ">");
		return MiscUtils.checkError(mainActivity, theXML);
	}

	/**
	 * A Handler built without a Looper is bound to the thread that creates this controller, so
	 * handleMessage runs there and not on the request thread.
	 */
	private Handler response_hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				IGROAMApplication.log(getClass().getSimpleName() + "-Handler", "typeloading=" + typeloading);
				// Chosen before typeloading is reset, because the parser depends on the step that
				// is finishing.
				DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
				if (!checkError()) {
					// each response handles only its own step; the next request answers in a later message
					if (typeloading == Constant.LOAD_CREATE_CHECK) {
						// With typeloading at -1, a later message matches no branch and cannot
						// repeat this step, even if parsing below throws.
						typeloading = -1;
						android.util.Xml.parse(theXML, hander);
						calculateOrder();
					} else if (typeloading == Constant.LOAD_CALC_ORDER) {
						typeloading = -1;
						android.util.Xml.parse(theXML, hander);
						cashPayment();
					} else if (typeloading == Constant.LOAD_CASH_PAYMENT) {
						typeloading = -1;
						android.util.Xml.parse(theXML, hander);
						// The final step: it marks the order closed and closes the wait screen,
						// and no further request follows.
						orderCtrl.activeObj.status = "closed";
						((WaitScreen) callback).closeWaitScreen();
					}
				}

			} catch (Exception e) {
				// Any failure in parsing or in building the next request ends up here and shows
				// the network_issue message with the exception text.
				e.printStackTrace();
				ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
			}
		}

	};

	public void inputRoomNumber() {
		// Clears any earlier search before the room input view opens.
		RoomAccountController.getInstance().searchRoom = "";
		IGROAMApplication.getInstance().displayView(Constant.IDX_INPUT_ROOM);
	}

	final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
		// Finishes the host activity when the dialog is confirmed.
		public void onClick(DialogInterface dialog, int id) {
			mainActivity.finish();
		}
	};

	public void askRoomCharge() {
		dialogYesNo = ViewUtils.showYesNoDialog(mainActivity, R.string.ask_room_charge, ask_room_yeslistener);
	}

	final DialogInterface.OnClickListener ask_room_yeslistener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// Closes the question dialog before switching to the room input view.
			dismissYesNoDialog();
			inputRoomNumber();
		}
	};

	@Override
	public void retry() {
		// typeloading is left as it is, so the resent request's reply is handled as the same step.
		call(_soapObject, _messageId);
	}
}
