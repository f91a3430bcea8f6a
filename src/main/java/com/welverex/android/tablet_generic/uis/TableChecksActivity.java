/*
 * Hosts the table checks screen through a TableChecksViewController and exposes itself through a
 * static instance for dialogs and controllers that need to reach it. Reordering happens in two
 * steps: reorder stores the item, then a yes/no dialog's listener adds it to the active order. It
 * also forwards the card-swipe lifecycle to SwipeControllerSingleton and updates the controller's
 * buttons when a started activity returns.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.ViewUtils;

public class TableChecksActivity extends IGROAMActivity {

    private static TableChecksActivity atableActivity = null;
    OrderController orderCtrl;
    OrderItemObj reorder_oOrderItemObj;
    /**
     * Reads reorder_oOrderItemObj, so reorder must set that field before this dialog can be
     * answered. The active order must be non-null, and after the reorder the list adapter is
     * refreshed so the new line shows.
     */
    public final DialogInterface.OnClickListener yesButtonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            OrderController _curOrderController = OrderController.getInstance();
            OrderObj orderObj = _curOrderController.activeObj;
            OrderController.getInstance().activeObj.reorder(TableChecksActivity.this, orderObj, reorder_oOrderItemObj);
            if (controller instanceof TableChecksViewController) {
                ((TableChecksViewController) controller).getAdapter().notifyDataSetChanged();
            }
        }
    };
    int INPUT_ROOM = 2;
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.section_tables);
        atableActivity = this;
        orderCtrl = OrderController.getInstance();
        //Save order before leaving check-view
        if (orderCtrl.activeObj != null) {
            // Keeps a temporary copy of the active order before the checks view takes over.
            // Skipped when no order is active.
            orderCtrl.saveTemp();
        }
        IGROAMApplication.getInstance().currActivity = this;
        controller = new TableChecksViewController(this);


    }

    static public TableChecksActivity getInstance() {
        return atableActivity;
    }

    public void swipe_card() {

        // A swipe starts only when a check is active and the controller reports card charging
        // support.
        if (TableChecksViewController.getInstance().isActiveCheck()) {
            //start swipe card
            if (TableChecksViewController.getInstance().isSupportCCCharging()) {
                IGROAMApplication.log(getClass().getSimpleName(), "swipe_card():: Start swipe card");
                SwipeControllerSingleton.getInstance(this).registerAndKickOffSwipe();
            }
        }
    }

    public void reorder(OrderItemObj oOrderItemObj) {
        reorder_oOrderItemObj = oOrderItemObj;
        ViewUtils.showYesNoDialog(this, R.string.ask_reorder, yesButtonListener);
    }

    @Override
    protected void onPause() {
        // Pause and resume go to the swipe controller only if a swipe was started, so an unused
        // reader is not created here.
        if (SwipeControllerSingleton.isStartSwipe()) {
            SwipeControllerSingleton.getInstance(this).pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Clears the room flag on each return to this screen.
        TableChecksViewController.getInstance().room_inputted = false;
        if (SwipeControllerSingleton.isStartSwipe()) {
            SwipeControllerSingleton.getInstance(this).resume();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the room-input request, a pre-authorised active order shows a success toast;
        // activeObj must be non-null for that request code. Buttons are updated for every result.
        if (requestCode == INPUT_ROOM && orderCtrl.activeObj.wasPreAuth()){
            ViewUtils.showToast(getString(R.string.preauth_success));
        }
        TableChecksViewController.getInstance().updateBtns();
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void stopCardReader() {
        SwipeControllerSingleton.getInstance(this).stopCardReader();
    }
}
