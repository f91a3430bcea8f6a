package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.controller.WaitScreen;

import java.lang.reflect.Field;

import org.ksoap2.serialization.SoapObject;

/**
 * Base for screen controllers; subclasses supply buildContent and back, and may override call,
 * retry and fieldChanged.
 */
public abstract class Controller {
	/**
	 * The callback received on response from webservice
	 */
	protected ResponseCallback callback;

	/**
	 * The main set of view for this controller
	 */
	protected View mainView;

	/**
	 * The main set of view of dialog belong to this controller
	 */
	protected View dialogView;

	/**
	 * The Yes/No confirmation dialog
	 */
	public AlertDialog dialogYesNo;

	/**
	 * The Application Activity
	 */
	protected Activity mainActivity;

	/**
	 * The soap objects for webservice consumption
	 */
	protected SoapObject _soapObject;

	/**
	 * The message for display when consume webservice
	 */
	protected String _message;

	/**
	 * The id of the message to display
	 */
	protected int _messageId;

	/**
	 * Build the content
	 */
	protected abstract void buildContent();

	/**
	 * Close the waiting screen of the callback, if there is one
	 */
	public void dismissCallBackDialog() {
		// Only a WaitScreen callback is closed; clearing it makes a second call do nothing.
		if (callback != null && callback instanceof WaitScreen) {
			((WaitScreen) callback).closeWaitScreen();
			callback = null;
			IGROAMApplication.log(this.getClass().getSimpleName(), "Dismissed the callback screen waiting");
		}
	}

	/**
	 * Dismiss the Yes/No confirmation dialog
	 */
	public void dismissYesNoDialog() {
		// Only a dialog that is showing is dismissed and cleared; a hidden one stays referenced.
		if (dialogYesNo != null && dialogYesNo.isShowing()) {
			dialogYesNo.dismiss();
			dialogYesNo = null;
			IGROAMApplication.log(this.getClass().getSimpleName(), "Dismissed Yes/No dialog");
		}
	}

	/**
	 * Dismiss all dialogs of this controller
	 */
	public void dismissAllDialog() {
		// The wait screen is closed first, then the Yes/No dialog.
		dismissCallBackDialog();
		dismissYesNoDialog();
	}

	/**
	 * Go back from this screen
	 */
	public abstract void back();

	/**
	 * Retry the last action; does nothing by default
	 */
	public void retry() {
	}

	/**
	 * Construct for every controller come with a view to draw for the controller
	 * 
	 * @param mainV
	 */
	protected Controller(View mainV) {
		mainView = mainV;
	}

	/**
	 * Default method when close screen
	 */
	public final void close() {
		// Final, so subclasses change closing behaviour through back() instead.
		back();
	}

	/**
	 * Call the webservice with a request; does nothing by default
	 *  
	 * @param obj soap request object
	 */
	protected void call(SoapObject obj, int messageid) {
		// see childs
	}

	/**
	 * Method using to inform that a field has change its value
	 * 
	 * @param _field
	 *            The changed field
	 * @param _type
	 *            The change type value
	 */
	public void fieldChanged(Field _field, int _type) {
		// see childs
	}
}
