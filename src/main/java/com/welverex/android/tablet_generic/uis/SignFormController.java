/*
 * Drives the signature screen: it binds a drawing Panel and three buttons found in the activity's
 * layout, and it is registered as their click listener. Clear resets the panel, Back returns to
 * the receipt screen, and Next saves the panel bitmap as a PNG and emails it with the active
 * order's receipt text. Each constructor call stores itself in a static instance and reads the
 * session and order singletons, which every send path uses for the recipient address and order
 * data. The sending paths use saveView, then Utils.sendingASingleFile, then back(), which finishes
 * the activity.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.http.Utils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.paint.Panel;

import java.io.File;
import java.io.FileOutputStream;

public class SignFormController extends Controller implements View.OnClickListener, KeyListener
{
	/**
	 * Overwritten by each new controller, so after a configuration change it refers to the
	 * controller bound to the current views.
	 */
	public static SignFormController instance;
	Panel _panel;
	Button btnBack, btnEmail, btnClear;
	String theXML;
    public int mColorBackground = Color.WHITE;
    public int mColorText = Color.BLACK;
    int typeloading = Constant.LOAD_IGR_AUTH;
    protected String user_name = "";
    protected String user_pwd = "";
    SessionController sess;
    OrderController orderCtrl;
	public SignFormController(Activity mainActivity)
	{
		// The base controller gets null, and mainActivity is assigned directly before
		// buildContent, which reads it.
		super(null);
		this.mainActivity = mainActivity;
		instance = this;
		Log.i(getClass().getSimpleName(),"start");
		sess = SessionController.getInstance();
		orderCtrl = OrderController.getInstance();
		buildContent();
	}

	public static SignFormController getInstance()
	{
		return instance;
	}

	@Override
	protected void buildContent()
	{
		// The layout must contain the panel and the three button ids, or the calls below throw
		// NullPointerException.
		_panel = mainActivity.findViewById(R.id.img_sign_board);
		Log.i(getClass().getSimpleName(),"Start _panel.init()");
		// The panel is initialised before the line mode is set on it.
		_panel.init();

		Log.i(getClass().getSimpleName(),"Start initForLine()");
		initForLine();
		Log.i(getClass().getSimpleName(),"End  initForLine()");

		btnBack = mainActivity.findViewById(R.id.btn_back);
		btnEmail = mainActivity.findViewById(R.id.btn_next);
		btnClear = mainActivity.findViewById(R.id.btn_clear);

		btnBack.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnClear.setOnClickListener(this);

	}

	/**
	 * Saves the signature bitmap as a PNG file in the SD card folder.
	 */
	private File saveView()
	{
		File f = null;

		FileOutputStream fos = null;
		String path;
		// Reads and compresses the bitmap while holding the monitor of the panel's SurfaceHolder,
		// so any other code that synchronizes on that holder cannot run at the same time.
		SurfaceHolder holder = _panel.getHolder();
		synchronized (holder)
		{
			if (_panel.getPictureBitmap() != null)
			{
                // Returns null when there is no bitmap or no folder; in the folder case the user
                // sees a toast.
                if(IGROAMApplication.getFolderInSDCARD() !=null){
                    // A name such as image_<current millis>.png gives each save its own file.
                    path = IGROAMApplication.getFolderInSDCARD().getAbsolutePath()+File.separator+"image_"+System.currentTimeMillis()+".png";
                    IGROAMApplication.log("saveView", "The path of file:"+path);
                    f = new File(path);
                    try{
                        fos = new FileOutputStream(f);
                        if (fos != null)
                        {
                            IGROAMApplication.log("PNG", "SAVE TO: " + path);

                            // PNG is lossless, so Android ignores the quality value 99.
                            _panel.getPictureBitmap().compress(Bitmap.CompressFormat.PNG, 99, fos);
                            fos.flush();
                            fos.close();
                        }
                    }
                    catch (Exception e)
                    {
                        // If the write fails, the trace is printed and the File object is still
                        // returned, so callers get a non-null File whenever a folder exists.
                        e.printStackTrace();
                    }
                }
                else{
                    ViewUtils.showToast("Cannot get the path. Please check your SDCARD!");
                }
			}
		}

		return f;
	}

	private void initForLine()
	{
		// Puts the panel in plain line drawing: the eraser, text, text-colour and
		// background-colour modes are off, and line colour is on.
		_panel.setLine(true);
		_panel.setEraser(false);
		_panel.setText(false);
		_panel.setTextColor(false);
		_panel.setBackgroundColor(false);

		_panel.setLineColor(true);
	}

	private void clear()
	{
		_panel.setLine(true);
		_panel.setEraser(false);
		_panel.setText(false);
		// Returns to line mode first, so drawing resumes normally after the board is wiped.
		_panel.clear();
		_panel.setClear(false);
	}

	private void sendEmail()
	{
		try
		{

			File f = saveView();

			String orderID = "RECEIPT ORDER NO: #" + orderCtrl.activeObj.order_id;
			String receipt = orderCtrl.activeObj.receipt_text;

            orderCtrl.isSentEmail = true;
            // back() sets isSentEmail to false again and finishes the activity before the mail
            // call is made.
            back();

			Utils.sendingASingleFile(mainActivity, SessionController.getInstance().config.igroam_email_receipt,
					orderID, receipt,f);
		}
		catch (Exception e)
		{
			ViewUtils.showOkDialog(mainActivity,"Can not capture signature. Please check your SD Card");
		}
	}
	
	@Override
	public void back()
	{
        orderCtrl.isSentEmail = false; //reset

        // RecieptActivity must have an instance at this point, or this line throws.
        RecieptActivity.getInstance().SENT_EMAIL = 1;
        IGROAMApplication.log(getClass().getSimpleName(), "BACK to RECEIPT, true");
        mainActivity.getIntent().putExtra("SENT_EMAIL", true);
        mainActivity.finish();
	}

	@Override
	public void onClick(View v)
	{
		// The three checks are independent ifs; only one can match, because each compares against
		// a different button.
		if (v == btnBack)
		{
            RecieptActivity.getInstance().SENT_EMAIL = 0;
            IGROAMApplication.log(getClass().getSimpleName(), "BACK to RECEIPT, false");
			mainActivity.getIntent().putExtra("SENT_EMAIL", false);
			mainActivity.finish();
		}

		if (v == btnEmail)
		{
			sendEmailAuto();
		}

		if (v == btnClear)
		{
			clear();
		}
	}

	private void sendEmailAuto()
	{
		String emailReceipt =
                SessionController.getInstance().config.igroam_email_receipt;
		// The address comes only from the session config. Null or empty stops the send and shows
		// the settings message.
		if(emailReceipt != null && emailReceipt.length() > 0){
			File f = saveView();

			//Send email
			orderCtrl.activeObj.signed = true;
            orderCtrl.isSentEmail = true;
			// The empty string fills the CC position, the same argument order that showEmailDialog
			// uses. The activity finishes only when the send call returns true.
			if(Utils.sendingASingleFile(mainActivity, emailReceipt, "",
					String.format(mainActivity.getString(R.string.email_subject),
                            orderCtrl.activeObj.order_id),
					orderCtrl.activeObj.receipt_text,
                    f)){
					back();
			}
		}else{
			ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.no_email_in_setting));
		}
	}
	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event)
	{
		// Back and home call close() and report the key as handled. DPAD_CENTER is consumed on
		// key-down so that its key-up triggers sendEmail.
		switch (keyCode)
		{
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                close();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            default:
                /* KEEP GOING */
                break;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
            case KeyEvent.KEYCODE_DPAD_CENTER:
                sendEmail();
                return true;
            default:
                /* KEEP GOING */
                break;
		}
		return false;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event)
	{
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states)
	{

	}

	/**
	 * TYPE_NULL: no text input is requested.
	 */
	@Override
	public int getInputType()
	{
		return InputType.TYPE_NULL;
	}
    /**
     * Shows a dialog whose To field is prefilled with the configured receipt address and whose CC
     * field is optional. OK then runs the same save-and-send steps as sendEmailAuto, but with the
     * typed addresses and an order-number subject.
     */
    public android.app.AlertDialog showEmailDialog(final Context context)
    {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(context);
        final View optionView = factory.inflate(R.layout.email_to, null);
        final android.app.AlertDialog dlgEmail = builder.create();
        dlgEmail.setView(optionView);

        final EditText txtTOEmail = optionView.findViewById(R.id.txtTOEmail);
        final EditText txtCCEmail = optionView.findViewById(R.id.txtCCEmail);

        txtTOEmail.setText(SessionController.getInstance().config.igroam_email_receipt);
        /* On click listener for positive button */
        DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String emailTo = txtTOEmail.getText().toString().trim();
                String emailCC = txtCCEmail.getText().toString().trim();
                //Validation
                if(emailTo == null || emailTo.length() == 0){
                    ViewUtils.showOkDialog(context,"The email is not valid!");
                }else{
                    try
                    {

                        File f = saveView();

                        String orderID = "RECEIPT ORDER NO: #" + orderCtrl.activeObj.order_id;
                        String receipt = orderCtrl.activeObj.receipt_text;
                        orderCtrl.activeObj.signed = true;
                        orderCtrl.isSentEmail     = true;

                        if(Utils.sendingASingleFile(mainActivity,emailTo, emailCC,
                                orderID, receipt,
                                f)){
                            back();
                        }
                    }
                    catch (Exception e)
                    {
                        ViewUtils.showOkDialog(mainActivity,"Can not capture signature. Please check your SD Card");
                    }
                    // Dismisses after a send attempt whether it succeeded or failed.
                    dlgEmail.dismiss();
                }
            }
        };

        /* On click listener for negative button */
        DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dlgEmail.dismiss();
            }
        };


        // setButton and setButton2 register the positive and negative buttons.
        dlgEmail.setButton(context.getResources().getString(R.string.ok), OK_Listener);
        dlgEmail.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);
        dlgEmail.show();

        return dlgEmail;
    }
}
