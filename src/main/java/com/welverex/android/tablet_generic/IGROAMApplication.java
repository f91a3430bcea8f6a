/*
 * Process-wide application object that keeps a static reference to itself and acts as the screen
 * router. displayView maps a Constant code to an activity, starts it from currActivity, records
 * the previous code for backTo, and dismisses the dialogs of the activity being left. Callers must
 * assign currActivity before routing, because every Intent and start call goes through it. The
 * class also offers a network check, a static handler, and helpers that create folders and write a
 * text file on external storage. log has an empty body, so all logging through it is discarded.
 */
package com.welverex.android.tablet_generic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.welverex.android.tablet_generic.controller.AppController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.uis.CheckDetailsActivity;
import com.welverex.android.tablet_generic.uis.CheckListActivity;
import com.welverex.android.tablet_generic.uis.CheckTypesActivity;
import com.welverex.android.tablet_generic.uis.FloorActivity;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.InputRoomActivity;
import com.welverex.android.tablet_generic.uis.InteractiveActivity;
import com.welverex.android.tablet_generic.uis.ItemListActivity;
import com.welverex.android.tablet_generic.uis.ItemQuantityActivity;
import com.welverex.android.tablet_generic.uis.LoginActivity;
import com.welverex.android.tablet_generic.uis.MenuListActivity;
import com.welverex.android.tablet_generic.uis.ModQuantityActivity;
import com.welverex.android.tablet_generic.uis.OpenChecksActivity;
import com.welverex.android.tablet_generic.uis.PaymentTypeActivity;
import com.welverex.android.tablet_generic.uis.PeopleActivity;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.RoomAccountsActivity;
import com.welverex.android.tablet_generic.uis.SeatViewActivity;
import com.welverex.android.tablet_generic.uis.SectionActivity;
import com.welverex.android.tablet_generic.uis.SettingsView;
import com.welverex.android.tablet_generic.uis.SignFormActivity;
import com.welverex.android.tablet_generic.uis.TableActivity;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.uis.TipActivity;
import com.welverex.android.tablet_generic.wifi.WiFiDirectActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class IGROAMApplication extends Application {

    /**
     * LAST_LOAD_IDX holds the code shown before the latest displayView call and is the target of
     * backTo.
     */
    public int VIEW_STATE, MENU, BACKTO, LAST_LOAD_IDX, TEMP_IDX;
    public boolean DO_SAVE, IS_PRE_AUTH, LOAD_CHECK_DETAIL=false;
    public AppController appController;

    /**
     * Code of the screen last requested. It starts at IDX_LOGIN and is updated even when the code
     * maps to no activity.
     */
    public int currentViewNo;
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the Application.
     */
    static IGROAMApplication instance;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * loads this class. handleMessage is empty, so sent messages are dropped, while posted
     * Runnables still run.
     */
    static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for everything that follows, including getFilename.
        instance = this;
        currentViewNo = Constant.IDX_LOGIN;
        log(getClass().getSimpleName(), "onCreated");
    }

    /**
     * Empty body, so every call is a no-op whatever the tag and message, and no log call in these
     * classes has any effect.
     */
    public static void log(String tag, String message) {
    }

    /**
     * Builds IGROAM_logs_<versionName>_v<versionCode>.txt; for example, versionName 2.1 with code
     * 14 gives IGROAM_logs_2.1_v14.txt. If the package lookup throws, the version part is left
     * out.
     */
    private static String getFilename() {
        String version = "";
        try {
            PackageInfo pInfo = IGROAMApplication.getInstance().getPackageManager().getPackageInfo(IGROAMApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            version+=pInfo.versionName;
            version+="_v"+pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "IGROAM_logs_"+version+".txt";
    }

    /**
     * The activity used as Intent source and starter in displayView and closeDialog; this class
     * only reads it.
     */
    public Activity currActivity;

    public Activity getCurrActivity() {
        return currActivity;
    }

    /**
     * Creates the IGROAM folder and its parents under external storage if needed, then writes
     * sBody to the version-named file. The FileWriter is opened without append, so each call
     * replaces the file's earlier contents. An IOException is printed and dropped.
     */
    public static void generateNoteOnSD(String tag, String sBody) {
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "IGROAM");
            if (!root.exists()) {
                root.mkdirs();
            }
            File logFile = new File(root, getFilename());
            FileWriter writer = new FileWriter(logFile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the lowercase igroam folder under external storage. mkdir creates only that last
     * level, and the File is returned whether or not creation succeeded.
     */
    public static File getFolderInSDCARD(){
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"igroam"+File.separator;
        IGROAMApplication.log(MiscUtils.class.getSimpleName(),"*** FIND SDCARD PATH: "+folderPath);

        File fileFolder = new File(folderPath);

        if(!fileFolder.exists()){
            fileFolder.mkdir();
        }

        return fileFolder;
    }


    public static IGROAMApplication getInstance() {
        return instance;
    }

    /**
     * True only if an active network exists and reports itself both connected and available. A
     * missing network or any exception gives false.
     */
    public boolean checkNetwork() {
        boolean connected = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
                connected = true;
            else
                connected = false;
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

    /**
     * Goes back to LAST_LOAD_IDX, which displayView itself overwrites, so repeated calls alternate
     * between two screens. From login (25) to main (16), one backTo shows 25 and a second shows 16
     * again.
     */
    public void backTo() {
        displayView(LAST_LOAD_IDX, false, -1);
    }

    public void displayView(int intNewView) {
        displayView(intNewView, false, -1);
    }

    public void displayView(int intNewView, boolean getResult, int requestCode) {
        // The previous code is recorded before the switch, so LAST_LOAD_IDX and currentViewNo
        // change even when the code has no matching activity.
        LAST_LOAD_IDX = currentViewNo;
        currentViewNo = intNewView;
        Intent newIntent = null;
        IGROAMApplication.log(this.getClass().getSimpleName(), "DISPLAY: " + intNewView);

        // Codes with no case, and IDX_CHECKITEMS, leave newIntent null, so no activity starts and
        // no dialog is closed.
        switch (intNewView) {
            case Constant.IDX_ITEM_QTY:
                newIntent = new Intent(currActivity, ItemQuantityActivity.class);
                break;
            case Constant.IDX_MOD_QTY:
                newIntent = new Intent(currActivity, ModQuantityActivity.class);
                break;
            case Constant.IDX_TIP_VIEW:
                newIntent = new Intent(currActivity, TipActivity.class);
                break;
            case Constant.IDX_SETTINGS:
                newIntent = new Intent(currActivity, SettingsView.class);
                break;
            case Constant.IDX_ROOMACCOUNTS:
                newIntent = new Intent(currActivity, RoomAccountsActivity.class);
                break;
            case Constant.IDX_INPUT_ROOM:
                newIntent = new Intent(currActivity, InputRoomActivity.class);
                break;
            case Constant.IDX_SEAT_VIEW:
                newIntent = new Intent(currActivity, SeatViewActivity.class);
                break;
            case Constant.IDX_SIGN_FORM:
                newIntent = new Intent(currActivity, SignFormActivity.class);
                break;
            case Constant.IDX_VIEW_CHECK_ITEMS:
                newIntent = new Intent(currActivity, OpenChecksActivity.class);
                break;
            case Constant.IDX_EDIT_CHECK_ITEMS:
                newIntent = new Intent(currActivity, CheckDetailsActivity.class);
                break;
            case Constant.IDX_FLOOR_SCREEN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_TABLE");
                // The floor code picks a screen by session mode; outside floor mode it opens the
                // same table-checks screen as IDX_TABLE_SCREEN.
                if (!SessionController.getInstance().isFloor()) {
                    newIntent = new Intent(currActivity, TableChecksActivity.class);
                } else {
                    newIntent = new Intent(currActivity, FloorActivity.class);
                }
                break;
            case Constant.IDX_ITEMLIST:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_ITEMLIST");
                newIntent = new Intent(currActivity, ItemListActivity.class);
                break;
            case Constant.IDX_CHECKITEMS:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_CHECKITEMS");
                break;
            case Constant.IDX_SECTION_SCREEN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_SECTION_SCREEN");
                newIntent = new Intent(currActivity, SectionActivity.class);
                break;
            case Constant.IDX_PAYMENTTYPE:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_PAYMENTTYPE");
                newIntent = new Intent(currActivity, PaymentTypeActivity.class);
                break;
            case Constant.IDX_TABLE_SCREEN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_TABLE");
                newIntent = new Intent(currActivity, TableChecksActivity.class);
                break;
            case Constant.IDX_MAIN_SCREEN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_MAIN_SCREEN");
                newIntent = new Intent(currActivity, IGROAMTabletActivity.class);
                break;
            case Constant.IDX_TABLE_LIST_SCREEN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_TABLE_LIST_SCREEN");
                newIntent = new Intent(currActivity, TableActivity.class);
                break;
            // IDX_CHECK_VIEW opens the same main tablet activity as IDX_MAIN_SCREEN.
            case Constant.IDX_CHECK_VIEW:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_MAIN_SCREEN");
                newIntent = new Intent(currActivity, IGROAMTabletActivity.class);
                break;
            case Constant.IDX_MENU_LIST_SCREEN:
                newIntent = new Intent(currActivity, MenuListActivity.class);
                break;
            case Constant.IDX_RECIEPTCHECK:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_RECIEPTCHECK");
                newIntent = new Intent(currActivity, RecieptActivity.class);
                break;
            // The check-kind constant OPEN_CHECK (2) doubles as a screen code here and opens the
            // check list.
            case Constant.OPEN_CHECK:
                newIntent = new Intent(currActivity, CheckListActivity.class);
                break;
            case Constant.IDX_CHECK_TYPES:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_CHECK_TYPES");
                newIntent = new Intent(currActivity, CheckTypesActivity.class);
                break;
            case Constant.IDX_LOGIN:
                log(this.getClass().getSimpleName(), "DISPLAY IDX_LOGIN");
                newIntent = new Intent(currActivity, LoginActivity.class);
                break;
            case Constant.IDX_PEOPLE_SCREEN:
                newIntent = new Intent(currActivity, PeopleActivity.class);
                break;
            case Constant.IDX_WIFI_SCREEN:
                newIntent = new Intent(currActivity, WiFiDirectActivity.class);
                break;
            case Constant.IDX_INTERACTIVE_ACCOUNTS:
                newIntent = new Intent(currActivity, InteractiveActivity.class);
                break;
            default:
                break;
        }

        if (newIntent != null) {
            // getResult can only be true through this three-argument form, since the shorter
            // overloads always pass false and -1.
            if (getResult) {
                log(this.getClass().getSimpleName(), "START FOR RESULT: " + intNewView);
                currActivity.startActivityForResult(newIntent, requestCode);
            } else {
                currActivity.startActivity(newIntent);
                // Leaving the receipt screen finishes it, so it does not stay under the new
                // screen; a failing finish is ignored.
                if(currActivity instanceof RecieptActivity){
                    try{currActivity.finish();}catch(Exception ee){}
                }
            }

            // Dialogs of the activity being left are closed after the start call. A failure here
            // is printed and does not undo the navigation.
            try {
                closeDialog(currActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            log(this.getClass().getSimpleName(), "INVALID IDX");
        }
    }

    /**
     * Only six activity types have their controller's dialogs dismissed; for any other activity,
     * or null, nothing happens.
     */
    public void closeDialog(Activity currAct) {
        if (currAct instanceof IGROAMTabletActivity)
            ((IGROAMTabletActivity) currAct).controller.dismissAllDialog();
        else if (currAct instanceof OpenChecksActivity)
            ((OpenChecksActivity) currAct).controller.dismissAllDialog();
        else if (currAct instanceof RecieptActivity)
            ((RecieptActivity) currAct).controller.dismissAllDialog();
        else if (currAct instanceof RoomAccountsActivity)
            ((RoomAccountsActivity) currAct).controller.dismissAllDialog();
        else if (currAct instanceof LoginActivity)
            ((LoginActivity) currAct).controller.dismissAllDialog();
        else if (currAct instanceof ItemQuantityActivity)
            ((ItemQuantityActivity) currAct).controller.dismissAllDialog();
    }

}
