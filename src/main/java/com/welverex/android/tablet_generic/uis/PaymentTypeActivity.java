/*
 * Shows the payment-type layout, registers itself as the application's current activity, and hands
 * the screen's logic to a PaymentTypeController.
 */
package com.welverex.android.tablet_generic.uis;

import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class PaymentTypeActivity extends IGROAMActivity {

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.payment_types_view);
		IGROAMApplication.getInstance().currActivity = this;
		controller = new PaymentTypeController(this);
	};

}
