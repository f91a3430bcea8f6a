/*
 * Dialog subclass that only passes its context to Dialog's constructor.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Dialog;
import android.content.Context;

public class DialogCustom extends Dialog {

	public DialogCustom(Context context) {
		super(context);
	}

}
