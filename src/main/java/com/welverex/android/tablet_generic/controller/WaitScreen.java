/*
 * Shows a please-wait dialog while a request runs and closes it when the request ends, optionally
 * offering a retry. A constructor builds and shows the dialog at once unless the background flag
 * says not to; done, cancel and the callback all close it. doneOfferingRetry replaces it with a
 * retry dialog whose YES button retries through the activity's Controller, and whose CANCEL
 * button, on the table and check-type screens, offers to start a temporary check.
 */
package com.welverex.android.tablet_generic.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.CheckTypesActivity;
import com.welverex.android.tablet_generic.uis.Controller;
import com.welverex.android.tablet_generic.uis.ResponseCallback;
import com.welverex.android.tablet_generic.uis.TableActivity;
import com.welverex.android.tablet_generic.uis.TableViewController;

public class WaitScreen implements ResponseCallback {
    protected AlertDialog progressDialog;
    WaitScreen waitScreen;
    public final OnClickListener YES = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            dialog.cancel();

            IGROAMApplication.log(getClass().getSimpleName(), "_context=" + _context);

            // Retry happens only when the context is an IGROAMActivity holding a Controller; on
            // any other context the dialog just closes.
            if (_context instanceof IGROAMActivity) {
                IGROAMActivity act = (IGROAMActivity) _context;
                if (act.controller instanceof Controller) {
                    Controller ctrl = act.controller;
                    ctrl.retry();
                }
            }
        }
    };

    public final OnClickListener CANCEL = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            dialog.cancel();

            // Only the table and check-type screens offer a temporary check; elsewhere cancelling
            // just closes the dialog.
            if (_context instanceof TableActivity || _context instanceof CheckTypesActivity) {
                //ask if create temp check
                ViewUtils.showYesNoDialog(_context, _context.getString(R.string.ask_start_temp_check), yesButtonListenerTempCheck);
            }

        }
    };


    public final OnClickListener yesButtonListenerTempCheck = new OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int arg1) {
            dialog.dismiss();
            // The temporary check is created by TableViewController's shared instance after the
            // question dialog is dismissed.
            TableViewController.getInstance().createATempCheck();
        } //onClick
    };

    boolean exitOnBack;

    public Context _context;
    String title;
    String message;

    public WaitScreen(Context context, int messageid) {
        super();

        exitOnBack = false;
        _context = context;
        title = IGROAMApplication.getInstance().getString(R.string.please_wait);
        // The message id is resolved through the application's resources, so an unknown resource
        // id throws here.
        message = IGROAMApplication.getInstance().getString(messageid);
        showWaitScreen(context);
    }

    public WaitScreen(Context context, int messageid, boolean isInBackground) {
        super();

        exitOnBack = false;
        _context = context;
        title = IGROAMApplication.getInstance().getString(R.string.please_wait);
        message = IGROAMApplication.getInstance().getString(messageid);

        // In the background no dialog is built, so progressDialog stays null and closeWaitScreen
        // has nothing to close.
        if(!isInBackground) {
            showWaitScreen(context);
        }
    }

    private AlertDialog createBaseAlert(Context context, String msg, String title) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.alert_wating, null, false);
        // The wait layout's text view carries the message, while the title is set on the alert
        // itself.
        TextView messageView = view.findViewById(R.id.text);
        messageView.setText(msg);

        AlertDialog alert = dlg.setView(view).create();
        alert.setTitle(title);
        return alert;
    }

    public WaitScreen(Context context, String message) {
        super();

        _context = context;
        exitOnBack = false;
        title = IGROAMApplication.getInstance().getString(R.string.please_wait);
        this.message = message;

        showWaitScreen(context);
    }

    private void showWaitScreen(Context context) {
        progressDialog = createBaseAlert(context, message, title);
        // Cancelable, so the back key can close the dialog before done is called.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void closeWaitScreen() {
        // Does nothing when no dialog was built or it is already closed, so it may be called more
        // than once.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //force to done now
    public void cancel() {
        done();
    }

    // closes the wait screen and offers a retry dialog on the main thread, which then owns the
    // dialog and the retry or temp check that its buttons start; the calling thread goes on
    public void doneOfferingRetry() {
        closeWaitScreen();

        IGROAMApplication.log(getClass().getSimpleName(), "done1    _context=" + _context);
        IGROAMApplication.log(getClass().getSimpleName(), "done1    YES=" + YES);
        // Without a context no retry dialog is shown; posting to the main looper lets a worker
        // thread call this method.
        if (_context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showRetryYesNoDialog(_context, _context.getString(R.string.retry_network), _context.getString(R.string.unable_connect), YES, CANCEL);
                }
            });
        }
    }

    public void done() {
        closeWaitScreen();
    }

   @Override
    public void callback(String string) {
        // The response text is ignored; any callback just closes the wait screen.
        done();
    }
}
