/*
 * Receipt screen that starts a credit-card tender and reacts to e-mail and authorization outcomes.
 * The credit-card button resets the RecieptController's tender state, then either asks for
 * confirmation or starts the card swipe. Confirming the dialog runs creditCardTender, which
 * requests the order summary. onResume calls sign_alert whenever an order is active; sign_alert
 * reads SENT_EMAIL to set the order's signed flag and offers to stay or continue. The static
 * instance and RoomAccountViewController.AUTH_RESULT are shared with other screens, and
 * onActivityResult reads AUTH_RESULT after the auth request returns.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.http.ViewUtils;

public class RecieptActivity extends IGROAMActivity {

	/**
	 * Request codes for activities started from this screen; onActivityResult acts only on
	 * AUTH_REQUEST_CODE.
	 */
	public static int AUTH_REQUEST_CODE = 1;
	public static int SIGN_REQUEST_CODE = 3;
	public static int CHARGE_REQUEST_CODE = 2;

	/**
	 * Set in onCreate and returned by getInstance, so it refers to the most recently created
	 * receipt screen.
	 */
	public static RecieptActivity instance;
	private Button btnCreditCard;
	private OrderController orderCtrl;

	/**
	 * Read by sign_alert: -1 leaves the order unsigned with no dialog, 1 means the e-mail was
	 * sent, and any other value is treated as not sent.
	 */
	public int SENT_EMAIL = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Cleared before the screen is built so a true left by an earlier authorization does not
		// make onActivityResult fetch a receipt.
		RoomAccountViewController.AUTH_RESULT = false;
		setContentView(R.layout.reciept_view);
		IGROAMApplication.getInstance().currActivity = this;
		instance = this;

		orderCtrl = OrderController.getInstance();
		// Stored in the inherited controller field; the button handler and onActivityResult cast
		// it back to RecieptController.
		controller = new RecieptController(this);

		btnCreditCard = findViewById(R.id.button_cc);
		btnCreditCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((RecieptController) controller).is_do_pre_auth = false;
				((RecieptController) controller).can_charge = false;

				((RecieptController) controller)
						.setTenderType("credit-card");
				// The pre-auth and charge flags and the tender type are reset before either path.
				// Nothing further happens unless tendering is enabled. With confirmation on, the
				// yes answer goes to listener_CreditCard; otherwise the swipe starts at once.
				if (PrefStore.isTender(RecieptActivity.this)) {
					if (PrefStore.isConfirmTender(RecieptActivity.this)) {
						ViewUtils.showYesNoDialog(RecieptActivity.this,
								R.string.ask_cc_charge, listener_CreditCard);
					} else {
						registerAndKickOffSwipe();
					}
				}
			}
		});
		if (PrefStore.isCreditCard(RecieptActivity.this)) {
			btnCreditCard.setVisibility(View.VISIBLE);
		} else {
			btnCreditCard.setVisibility(View.GONE);
		}
	}

	private void cleanClosedOrder() {

		try {
			// A closed active order is cleared and the floor screen shown; any other state returns
			// to the table screen. A null status throws inside the try and is ignored, so no
			// screen change happens.
			if (orderCtrl.activeObj != null
					&& orderCtrl.activeObj.status
							.equalsIgnoreCase("closed")) {
				orderCtrl.setActiveObj(null);
				IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
			} else {
				IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IGROAMApplication.log(getClass().getSimpleName(), "FINISHED RESULT: "
				+ RoomAccountViewController.AUTH_RESULT + resultCode);

		// resultCode is not checked; the receipt is fetched only when the auth request returns and
		// AUTH_RESULT is true.
		if (requestCode == AUTH_REQUEST_CODE) {
			if (RoomAccountViewController.AUTH_RESULT == true) {
				((RecieptController) controller).getReceipt();
			}
		}
		if (requestCode == SIGN_REQUEST_CODE) {
		}
	}

	public void hideKeyPad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the button's window token, so it needs onCreate to have run first.
		imm.hideSoftInputFromWindow(btnCreditCard.getWindowToken(), 0);
	}

	final DialogInterface.OnClickListener continue_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			cleanClosedOrder();
		}
	};
	final DialogInterface.OnClickListener stay_listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public void sign_alert() {
		try {
			hideKeyPad();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Requires an active order, which onResume checks. Example: SENT_EMAIL 1 sets signed and
		// shows the sent message, 0 sets signed and shows the not-sent message, and -1 only clears
		// signed. Both dialogs map STAY ON RECEIPT to dismiss and CONTINUE to cleanClosedOrder.
		if (SENT_EMAIL == -1) {
			orderCtrl.activeObj.signed = false;
		} else {
			boolean is_sent = SENT_EMAIL == 1 ? true : false;
			if (is_sent) {
				orderCtrl.activeObj.signed = true;
				ViewUtils.showDialogs(this, getString(R.string.email_sent),
						new String[] { "STAY ON RECEIPT", "CONTINUE" },
						new DialogInterface.OnClickListener[] { stay_listener,
								continue_listener });
			} else {
				orderCtrl.activeObj.signed = true;
				ViewUtils.showDialogs(this, getString(R.string.email_not_sent),
						new String[] { "STAY ON RECEIPT", "CONTINUE" },
						new DialogInterface.OnClickListener[] { stay_listener,
								continue_listener });
			}
		}
	}

	public static RecieptActivity getInstance() {
		return instance;
	}

	@Override
	protected void onPause() {
		// The swipe reader is paused only if a swipe was started; onResume resumes it under the
		// same test.
		if (SwipeControllerSingleton.isStartSwipe()) {
			SwipeControllerSingleton.getInstance(this).pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SwipeControllerSingleton.isStartSwipe()) {
			SwipeControllerSingleton.getInstance(this).resume();
		}
		if (OrderController.getInstance().isSentEmail) {
			OrderController.getInstance().isSentEmail = false;
		}
		IGROAMApplication.log(getClass().getSimpleName(), "on RESUME: "
				+ SENT_EMAIL);
		// Runs on every return to the foreground, so the e-mail dialog reappears each time while
		// SENT_EMAIL is not -1.
		if (orderCtrl.activeObj != null) {
			sign_alert();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void creditCardTender() {
		// The order summary is requested only if there is an active check and card charging is
		// supported.
		if (RecieptController.getInstance().isActiveCheck()) {
			if (RecieptController.getInstance().isSupportCCCharging(true)) {
				RecieptController.getInstance().getOrderSummary();
			}
		}
	}

	final DialogInterface.OnClickListener listener_CreditCard = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			creditCardTender();
		}
	};

	public void stopCardReader() {
		SwipeControllerSingleton.getInstance(this).stopCardReader();
	}

	public void registerAndKickOffSwipe() {
		SwipeControllerSingleton.getInstance(this).registerAndKickOffSwipe();
	}

}
