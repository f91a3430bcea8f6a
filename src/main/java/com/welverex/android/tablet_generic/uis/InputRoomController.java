/*
 * Reads a room number, sends it as a SOAP request on a background thread and, when the reply comes
 * back, parses it and opens RoomAccountViewController. next validates the field and stores the
 * text in RoomAccountController.searchRoom, and getRoomAccounts builds the request from it. call
 * runs MiscUtils.callSoap off the main thread, and the WaitScreen callback posts to
 * response_hander, which checks the reply for errors and parses it on the handler's thread. theXML
 * and typeloading are shared between the worker thread and that handler.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.RoomAccountController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class InputRoomController extends Controller implements View.OnClickListener,
        KeyListener {

    public static InputRoomController instance;
    SessionController sess;
    int typeloading;
    EditText roomField;
    String theXML;
    Button btn_nextVerify;
    Button backButton;

    public InputRoomController(Activity activity) {
        super(null);
        this.mainActivity = activity;
        instance = this;
        sess = SessionController.getInstance();
        RoomAccountController.getInstance().activeObj = null;
        buildContent();

        // Focus is requested after buildContent because roomField is only assigned there.
        getFocus(roomField);
    }
    
    private void getFocus(View view){
        Log.i(getClass().getSimpleName(),
                "****** SHOW KEYPAD: " + String.valueOf(view.getClass()));
        // Asks the input method to show the keypad for the view's window, then gives the view
        // focus so typing goes to it.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
        view.requestFocus();
    }

    public static InputRoomController getInstance() {
        return instance;
    }

    @Override
    protected void buildContent() {
        roomField = mainActivity
                .findViewById(R.id.txt_item_room_number);
        btn_nextVerify = mainActivity
                .findViewById(R.id.button_VerifyRoom);
        backButton = mainActivity.findViewById(R.id.button_Back);

        btn_nextVerify.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void getRoomAccounts() {
        // The value LOAD_ROOMACCOUNT tags the pending request. The handler parses only when it sees
        // LOAD_ROOMACCOUNT and then resets it to -1, so a repeated message does not parse twice.
        typeloading = Constant.LOAD_ROOMACCOUNT;
        RoomAccountController roomController = RoomAccountController
                .getInstance();
        SoapObject request = RoomAccountController.getInstance()
                .createIGRRequest(roomController.searchRoom);
        call(request, R.string.load_room_accounts);
    }

    private void next() {

        if (validate()) {
            RoomAccountController controller = RoomAccountController
                    .getInstance();
            if (roomField.getText().length() > 0) {
                controller.searchRoom = roomField.getText().toString();
                getRoomAccounts();
            } else
                ViewUtils.showOkDialog(mainActivity,
                        mainActivity.getString(R.string.room_correct));
        }
    }

    @Override
    public void back() {
        mainActivity.finish();
    }
    
    final DialogInterface.OnClickListener yeslistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mainActivity.finish();
        }
    };

    @Override
    public void onClick(View field) {
        if (field == btn_nextVerify) {
            next();
        } else if (field == backButton) {
            back();
        }
    }

    /**
     * Returns false and shows an inform message only when the field is empty; any other text
     * passes, including spaces.
     */
    private boolean validate() {
        boolean validatedUserName = true;
        if (roomField.getText().length() == 0) {
            validatedUserName = false;
            ViewUtils.inform(mainActivity,
                    mainActivity.getString(R.string.room_enter_number));
        }
        return validatedUserName && validatedUserName;
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_NULL;
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode,
            KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
            btn_nextVerify.requestFocus();
            return true;
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
            close();
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode,
            KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            next();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return false;
    }
    
    private boolean checkError() {
        // The reply arrives with its markup entity-escaped, and these replacements restore real
        // tags before checkError and Xml.parse read it. They write back into theXML, so the
        // handler parses the unescaped text. After a failed call theXML is null, so replaceAll
        // throws NullPointerException, and the handler's outer catch turns that into the
        // network_issue dialog.
        theXML = theXML.replaceAll("&lt;", "<");
        theXML = theXML.replaceAll("&gt;", ">");
        return MiscUtils.checkError(mainActivity, theXML);

    }

    /**
     * The one-argument form uses R.string.processing as the wait message.
     */
    protected void call(SoapObject request) {
        call(request, R.string.processing);
    }

    @Override
    protected void call(final SoapObject soapObject, final int messageid) {
        // The WaitScreen is built on the calling thread. Its callback runs WaitScreen's own
        // handling and then posts an empty message, so parsing and view work run on the handler's
        // thread, not the worker thread.
        this.callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(final String data) {
                super.callback(data);
                response_hander.sendEmptyMessage(0);
            }
        };

        Runnable requestthread = new Runnable() {
            @Override
            public void run() {
                try {
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    theXML = null;
                    return;
                } finally {
                    // This runs even when callSoap throws, so the handler still fires with
                    // whatever theXML holds, which is null after a failed call.
                    callback.callback(theXML);
                }

            }
        };
        Thread thread = new Thread(requestthread);
        thread.start();
        // The request and message id are kept so that retry can resend the same request with the
        // same wait message.
        this._soapObject = soapObject;
        this._messageId = messageid;
    }

    @Override
    public void retry() {
        call(_soapObject, _messageId);
    }
    
    /**
     * A Handler built with no Looper argument binds to the looper of the thread that builds this
     * controller, which is where handleMessage runs.
     */
    private Handler response_hander = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                // The parser delegate is chosen from typeloading before the check below resets it
                // to -1.
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                if (!checkError()) {
                    if (typeloading == Constant.LOAD_ROOMACCOUNT) {
                        typeloading = -1;
                        try {
                            // Errors from parsing or from opening the account view are printed and
                            // dropped, so in that case no account screen opens and no dialog is
                            // shown.
                            Xml.parse(theXML, hander);
                            new RoomAccountViewController(mainActivity);
                            
                            InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keypad that was shown for roomField once the account view
                            // has been created.
                            imm.hideSoftInputFromWindow(roomField.getWindowToken(), 0);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ViewUtils.showOkDialog(mainActivity, String.format(mainActivity
                        .getString(R.string.network_issue), e.getMessage()));
            }
        }
    };

}
