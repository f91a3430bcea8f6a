/*
 * Runs the new-check screen: one shared controller holds the selected item, choice group and
 * modifier for the active order, checks each choice group's minimum and maximum modifier counts,
 * and sends the order to a SOAP service. saveOrder sets typeloading and builds the request through
 * OrderController. call runs it on a background thread, and the WaitScreen callback then posts to
 * response_hander, which unescapes, error-checks and parses the XML and shows the saved or failed
 * dialog. saveState and restoreState copy view state and selection indices to and from
 * IGROAMApplication and the other controllers, so they survive navigation. Dialog buttons reach
 * dismiss through alert_yeslistener, and dismiss branches on type_alert.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;
import com.welverex.android.tablet_generic.uis.ChoiceGroupViewController;
import com.welverex.android.tablet_generic.uis.ChoiceListController;
import com.welverex.android.tablet_generic.uis.Controller;
import com.welverex.android.tablet_generic.uis.GlobalModifierViewController;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.uis.ViewCheckControllor;

import java.util.ArrayList;
import java.util.Collections;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The private constructor stores itself in the static instance, and getInstance(Activity) reuses
 * that object while rebinding mainActivity and resetting selections on every call.
 */
public class HydeNewCheckController extends Controller {

    /**
     * Stays null until getInstance(Activity) has run once, so getInstance() can return null before
     * that.
     */
    public static HydeNewCheckController instance;
    /**
     * Values for VIEW_STATE. When the stored state is -1, the constructor and
     * getInstance(Activity) fall back to VIEW_ITEMS.
     */
    public static final int VIEW_CHOICE_GROUP = 0;
    public static final int VIEW_ITEMS = 1;
    public static final int VIEW_MODIFIER = 2;
    /**
     * Outside TableChecksActivity, the save result dialog is shown only while this is false. The
     * save handler itself only ever sets it to false.
     */
    public boolean IS_SHOW_SAVE_SUCC = false;
    /**
     * Mirrored to and from IGROAMApplication.VIEW_STATE by saveState and restoreState.
     */
    public int VIEW_STATE;
    // Stores the temp idx while the view state navigates
    public int temp_idx;
    public int state;
    /**
     * Rebound on each getInstance(Activity) call. It supplies strings and dialog context, and its
     * runtime class picks the branch the save handler takes.
     */
    public Activity mainActivity;
    public HYDEMenuController scrCtrl;
    public OrderController orderCtrl;
    public ChoiceGroupController choiceCtrl;
    public MenuItemController menuCtrl;
    public SessionController sess;
    public ModifierController modCtrl;
    /**
     * getGlobalModsList clears and sorts this same list object in place and returns it, so callers
     * hold a live reference to it.
     */
    public ArrayList<IGROAMObj> modifierList;
    /**
     * Created lazily. getGlobalChoiceGroups replaces it with the list from ChoiceGroupController
     * when a menu is active, so a reference taken earlier can go stale.
     */
    public ArrayList<IGROAMObj> choices;
    /**
     * -1 means no group is selected. checkChoices sets it to the failing group's position, and
     * saveState copies it to choiceCtrl.activeIdx.
     */
    public int selectChoiceIdx;
    public int count_mods;
    public ItemObj activeItem;
    /**
     * Set by doAdd. checkWhenAddMods, canAddMore and checkChoices read its choice_groups whenever
     * selectIdx is not negative, so doAdd must have run first.
     */
    public ItemObj selectItem;
    public ChoiceGroupObj activeChoiceGroup;
    public int selectModifierIdx;
    /**
     * Static and shared across instances. -1 means no item is selected, and in that case every
     * validation method returns true at once. doAdd sets it to the list index of the added item.
     */
    public static int selectIdx = 0;
    /**
     * Chooses which branch of dismiss handles the next dialog button press.
     */
    int type_alert;
    /**
     * Written by the request thread and read on the handler's thread. It is null when callSoap
     * threw, and checkError rewrites it in place.
     */
    public String theXML;
    /**
     * Chooses both the parser delegate and the switch case in response_hander. Only
     * LOAD_CREATE_CHECK has a case.
     */
    public int typeloading = Constant.LOAD_IGR_AUTH;
    /**
     * Turns the positive, negative and neutral buttons into indices 0, 1 and 2 for dismiss.
     */
    final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dismiss(0);
            }
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dismiss(1);
            }
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                dismiss(2);
            }

        }
    };
    /**
     * Closes the dialog and goes back to the table screen.
     */
    final DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismissYesNoDialog();
            IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
        }
    };
    /**
     * Closes the dialog and opens the receipt screen.
     */
    final DialogInterface.OnClickListener viewReceiptlistener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dismissYesNoDialog();
            IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
        }
    };
    /**
     * Handler() with no argument binds to the looper of the thread that builds this controller, so
     * handleMessage runs there and not on the request thread. The message contents are ignored,
     * and everything reads the shared fields. If theXML is null, checkError throws and only the
     * outer catch logs it, so no dialog appears.
     */
    private Handler response_hander = new Handler() {
        public void handleMessage(Message msg) {

            try {
                // The delegate is made for whatever typeloading holds at this point, before the
                // error check.
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                // checkError returns true when MiscUtils finds an error in the response, and then
                // nothing more happens here.
                if (!checkError()) {
                    try {
                        {
                            switch (typeloading) {
                                case Constant.LOAD_CREATE_CHECK:
                                    // Resetting typeloading before parsing means a second message
                                    // for the same response does not enter this case. Only
                                    // saveOrder sets it back to LOAD_CREATE_CHECK.
                                    typeloading = -1;
                                    IGROAMApplication.log(getClass().getSimpleName(), "XML: " + theXML);
                                    IGROAMApplication.log(getClass().getSimpleName(), "HANDER: " + hander.getClass());
                                    // After parsing, success is judged only by whether
                                    // orderCtrl.activeObj.receipt_text is non-null.
                                    Xml.parse(theXML, hander);
                                    // type_alert ALERT_RECEIPT sends later alert_yeslistener clicks
                                    // to the first branch of dismiss. There a negative click opens
                                    // view IDX_RECIEPTCHECK, but only when a receipt exists.
                                    type_alert = Constant.ALERT_RECEIPT;
                                    // The check view is refreshed only when the HYDE activity is
                                    // on page 0 and a ViewCheckControllor instance exists.
                                    if (mainActivity instanceof IGROAMTabletActivity_HYDE) {
                                        if (IGROAMTabletActivity_HYDE.getInstance().pageSelectedIndex == 0) {
                                            if (ViewCheckControllor.getInstance() != null) {
                                                ViewCheckControllor.getInstance().refresh();

                                            }
                                        }
                                    } else if (mainActivity instanceof TableChecksActivity) {

                                    }
                                    // PreAuth customer credit card
                                    if (mainActivity instanceof TableChecksActivity) {
                                        // A non-null receipt means the save worked. Clearing the
                                        // change flag makes the next saveOrder show the no-change
                                        // dialog instead of resending.
                                        if (orderCtrl.activeObj.receipt_text != null) {
                                            orderCtrl.activeObj.setChange(false);
                                            IS_SHOW_SAVE_SUCC = false;

                                            // When pre-authorization is flagged, doPreauth runs in
                                            // place of the success dialog and the temp-check
                                            // update.
                                            if (IGROAMTabletActivity_HYDE.getInstance() != null
                                                    && IGROAMTabletActivity_HYDE.getInstance().is_do_pre_auth) {
                                                IGROAMTabletActivity_HYDE.getInstance().doPreauth();
                                            } else {
                                                //Update check
                                                if (IGROAMTabletActivity_HYDE.getInstance() != null) {
                                                    IGROAMTabletActivity_HYDE.getInstance().updateCheckID();
                                                }
                                                IGROAMApplication.log(getClass().getSimpleName(), "Updated when click OK employee name="+orderCtrl.activeObj.employee_name+"Open time ="+orderCtrl.activeObj.open_time);
                                                orderCtrl.updateTempCheck(orderCtrl.activeObj);
                                                // Buttons and listeners pair by position: OK goes to
                                                // the table screen and View Receipt goes to the
                                                // receipt screen.
                                                final String[] buttons = {mainActivity.getString(R.string.ok), mainActivity.getString(R.string.view_receipt_btn)};
                                                final DialogInterface.OnClickListener[] listeners = {oklistener, viewReceiptlistener};
                                                ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.check_saved_succ), buttons, listeners);
                                            }
                                        } else {
                                            ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_saved_failed));
                                        }
                                    } else {
                                        // Same success and failure handling as the
                                        // TableChecksActivity branch, but gated on
                                        // IS_SHOW_SAVE_SUCC.
                                        if (!IS_SHOW_SAVE_SUCC) {
                                            if (orderCtrl.activeObj.receipt_text != null) {
                                                orderCtrl.activeObj.setChange(false);
                                                IS_SHOW_SAVE_SUCC = false;

                                                if (IGROAMTabletActivity_HYDE.getInstance().is_do_pre_auth) {
                                                    IGROAMTabletActivity_HYDE.getInstance().doPreauth();
                                                } else {
                                                    //Update check
                                                    IGROAMTabletActivity_HYDE.getInstance().updateCheckID();
                                                    orderCtrl.updateTempCheck(orderCtrl.activeObj);

                                                    final String[] buttons = {mainActivity.getString(R.string.ok), mainActivity.getString(R.string.view_receipt_btn)};
                                                    final DialogInterface.OnClickListener[] listeners = {oklistener, viewReceiptlistener};
                                                    ViewUtils.showDialogs(mainActivity, mainActivity.getString(R.string.check_saved_succ), buttons, listeners);

                                                }
                                            } else {
                                                ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_saved_failed));
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A parse or dialog failure shows the network_issue text with the raw XML
                        // formatted into it.
                        ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), theXML));
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passes null to Controller and registers itself as instance before it looks up the other
     * controller singletons.
     */
    private HydeNewCheckController(Activity mainActivity) {
        super(null);
        this.mainActivity = mainActivity;
        instance = this;
        sess = SessionController.getInstance();
        // Marks this screen as the target the app returns to from other views.
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        scrCtrl = HYDEMenuController.getInstance();
        orderCtrl = OrderController.getInstance();
        choiceCtrl = ChoiceGroupController.getInstance();
        menuCtrl = MenuItemController.getInstance();
        modCtrl = ModifierController.getInstance();
        modifierList = new ArrayList<IGROAMObj>();
        getGlobalModsList();
        // restoreState runs right after and replaces selectChoiceIdx with choiceCtrl.activeIdx, so
        // the -1 set here lasts only if that index is -1.
        selectIdx = -1;
        selectChoiceIdx = -1;
        restoreState();
        // -1 means nothing is stored. For example, a stored -1 gives VIEW_STATE 1 (VIEW_ITEMS)
        // here, while the application value stays -1.
        if (VIEW_STATE == -1) {
            VIEW_STATE = VIEW_ITEMS;
            IGROAMApplication.getInstance().VIEW_STATE = -1;
        }
        // Unlike VIEW_STATE, the default 0 is also written back to IGROAMApplication.TEMP_IDX.
        if (temp_idx == -1) {
            temp_idx = 0;
            IGROAMApplication.getInstance().TEMP_IDX = 0;
        }
    }

    /**
     * Creates the instance once. On every call after that it clears selectIdx and selectChoiceIdx,
     * restores the stored state, applies the -1 defaults, refreshes modifierList and rebinds
     * mainActivity. On the first call the constructor has already done the same steps.
     */
    public static HydeNewCheckController getInstance(Activity mainActivity) {
        if (instance == null) {
            instance = new HydeNewCheckController(mainActivity);
        }
        selectIdx = -1;
        instance.selectChoiceIdx = -1;
        instance.restoreState();
        if (instance.VIEW_STATE == -1) {
            instance.VIEW_STATE = HydeNewCheckController.VIEW_ITEMS;
            IGROAMApplication.getInstance().VIEW_STATE = -1;
        }
        if (instance.temp_idx == -1) {
            instance.temp_idx = 0;
            IGROAMApplication.getInstance().TEMP_IDX = 0;
        }
        instance.getGlobalModsList();

        instance.mainActivity = mainActivity;
        return instance;
    }

    /**
     * Does not create anything, so it returns null until getInstance(Activity) has been called.
     */
    public static HydeNewCheckController getInstance() {
        return instance;
    }

    /**
     * Logs each menu in scrCtrl.dataArr and calls getGlobalModsList once per menu. The returned
     * list is not used here.
     */
    public void displayMods() {
        for (int i = 0; i < scrCtrl.dataArr.size(); i++) {
            MenuObj menu = (MenuObj) scrCtrl.dataArr.get(i);
            Log.i(getClass().getSimpleName(), "SELECTED MENU: " + menu.screen_name);
            getGlobalModsList();
        }
    }

    /**
     * Clears modifierList, sorts it in place by IGROAMObj's natural order, and returns that same
     * list object.
     */
    public ArrayList<IGROAMObj> getGlobalModsList() {
        modifierList.clear();
        if (HYDEMenuController.getInstance().getActiveMenu(false) != null) ;
        Collections.sort(modifierList);
        return modifierList;
    }

    /**
     * Returns the emptied list when no menu is active. Otherwise it returns
     * ChoiceGroupController's choices for the active menu, sorted in place.
     */
    public ArrayList<IGROAMObj> getGlobalChoiceGroups() {
        if (choices == null) {
            choices = new ArrayList<IGROAMObj>();
        } else {
            choices.clear();
        }
        if (HYDEMenuController.getInstance().getActiveMenu(false) != null) {
            choices = choiceCtrl.getChoices(HYDEMenuController.getInstance().getActiveMenu(false));
            Collections.sort(choices);
        }

        return choices;
    }

    /**
     * Sets qty to 0 on every modifier and keeps the list order. The cast requires each entry to be
     * a ModifierObj, or a ClassCastException is thrown.
     */
    public void refreshGlobalMods() {
        getGlobalModsList();
        ArrayList<IGROAMObj> tempMods = new ArrayList<IGROAMObj>();
        for (int i = 0; i < modifierList.size(); i++) {
            ModifierObj modObj = (ModifierObj) modifierList.get(i);
            modObj.qty = 0;
            tempMods.add(modObj);
        }
        modifierList.clear();
        modifierList.addAll(tempMods);

    }

    /**
     * Called before leaving for another view. VIEW_STATE and temp_idx go to IGROAMApplication,
     * selectIdx to menuCtrl.activeIdx, and selectChoiceIdx to choiceCtrl.activeIdx.
     */
    public void saveState() {
        IGROAMApplication.getInstance().VIEW_STATE = VIEW_STATE;
        menuCtrl.activeIdx = selectIdx;
        IGROAMApplication.getInstance().TEMP_IDX = temp_idx;
        choiceCtrl.activeIdx = selectChoiceIdx;
    }

    /**
     * Reads back three of the four values saveState writes. selectIdx is not restored from
     * menuCtrl.activeIdx.
     */
    public void restoreState() {
        VIEW_STATE = IGROAMApplication.getInstance().VIEW_STATE;
        temp_idx = IGROAMApplication.getInstance().TEMP_IDX;
        selectChoiceIdx = choiceCtrl.activeIdx;


    }

    /**
     * Opens ChoiceGroupViewController with no item.
     */
    public void clearChoiceGroup_Modifiers() {
        new ChoiceGroupViewController(mainActivity);
    }

    /**
     * The item becomes the active menu item, and the state is saved before the choice group view
     * opens so the selections survive the switch.
     */
    public void showModifier(ItemObj mItem) {
        menuCtrl.activeObj = mItem;
        saveState();
        new ChoiceGroupViewController(mainActivity, mItem);
    }

    /**
     * sender is not used. The dialog text is fixed.
     */
    public void confirm(View sender) {

        ViewUtils.showOkDialog(mainActivity, "Item have successfully added to check");
    }

    public void viewMenus() {

        IGROAMApplication.getInstance().displayView(Constant.IDX_MENU_LIST_SCREEN);
    }

    /**
     * Going back always leads to the menu list screen.
     */
    @Override
    public void back() {
        viewMenus();
    }


    /**
     * Clears the selection and marks the order as changed, so saveOrder will send it.
     */
    public void removeItem(OrderItemObj item) {

        orderCtrl.activeObj.removeItem(item);
        selectIdx = -1;
        orderCtrl.activeObj.setChange(true);
    }

    /**
     * Marks the order as changed so the next saveOrder sends a request instead of showing the
     * no-change dialog.
     */
    public void addItem(ItemObj item) {
        orderCtrl.activeObj.addItem(item);
        orderCtrl.activeObj.setChange(true);
    }

    /**
     * Saves state and sets BACKTO before switching, so the seat view can return here with the same
     * selections.
     */
    public void inputSeat() {
        saveState();
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
    }

    /**
     * true when no item is selected. Otherwise it returns checkChoices, which may show a dialog
     * and move selectChoiceIdx.
     */
    public boolean checkValidItem() {

        if (selectIdx < 0)
            return true;

        if (checkChoices())
            return true;

        return false;
    }

    public void viewCheck() {
        IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
    }

    /**
     * Returns false only when the group's pending count has already reached a positive max_choice,
     * and in that case it shows the maximum dialog. For example, max 2 with 2 pending gives false,
     * and max 0 means no limit. Groups with no modifiers or items with no choice groups pass.
     */
    public boolean checkWhenAddMods(ChoiceGroupObj cGroup) {

        if (selectIdx < 0)
            return true;

        OrderObj order = orderCtrl.activeObj;
        if (selectItem.choice_groups.size() > 0) {
            int count = cGroup.modifiers.size();
            if (count > 0) {
                int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);

                if (c_count >= cGroup.max_choice && cGroup.max_choice > 0) {
                    requireMaxModi(cGroup);

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets type_alert to ALERT_REQUIRE_MODI. dismiss has no branch for that value, so presses on
     * this OK dialog change nothing in dismiss.
     */
    public void requireModi(ChoiceGroupObj cGroup) {

        type_alert = Constant.ALERT_REQUIRE_MODI;
        String msg = String.format("The choice group %1s require minimum of %1s modifiers", cGroup.button_text, cGroup.min_choice);
        ViewUtils.showOkDialog(mainActivity, msg);

    }

    /**
     * Same as requireModi, but reports max_choice instead of min_choice.
     */
    public void requireMaxModi(ChoiceGroupObj cGroup) {
        String msg;
        type_alert = Constant.ALERT_REQUIRE_MODI;
        msg = String.format("The choice group %1s require maximum of %1s modifiers", cGroup.button_text, cGroup.max_choice);
        ViewUtils.showOkDialog(mainActivity, msg);

    }

    /**
     * typeloading must be LOAD_CREATE_CHECK before the call so the handler's case
     * LOAD_CREATE_CHECK handles the reply. Null table and checktype become empty strings before
     * the request is built.
     */
    public void saveOrder() {
        // Set before the change test, so typeloading is LOAD_CREATE_CHECK even when no request
        // goes out.
        typeloading = Constant.LOAD_CREATE_CHECK;
        OrderObj order = orderCtrl.activeObj;
        // An unchanged order shows a dialog and sends nothing.
        if (!order.isHaveChange()) {
            ViewUtils.showOkDialog(mainActivity, mainActivity.getString(R.string.check_no_changed), mainActivity.getString(R.string.plz_correct));
        } else {
            if (orderCtrl.activeObj.table == null) {
                orderCtrl.activeObj.table = "";
            }
            if (orderCtrl.activeObj.checktype == null) {
                orderCtrl.activeObj.checktype = "";
            }
            // saveTemp runs before the request is built, after table and checktype have been given
            // non-null values.
            orderCtrl.saveTemp();
            SoapObject soapObject = orderCtrl.createSendOrderRequest();
            // The reply comes back through the WaitScreen callback and response_hander.
            call(soapObject, R.string.saving_check);
        }

    }

    /**
     * true when nothing is selected or the group has no positive maximum. Otherwise it is true
     * only while the pending count is below max_choice. For example, max 3 with 2 pending gives
     * true, and with 3 pending gives false. It is also false when the item has no choice groups or
     * the group has no modifiers.
     */
    public boolean canAddMore(ChoiceGroupObj cGroup) {

        if (selectIdx < 0)
            return true;
        // No maximum set for this choice group
        if (cGroup.max_choice <= 0)
            return true;
        OrderObj order = orderCtrl.activeObj;
        if (selectItem.choice_groups.size() > 0) {
            {
                int count = cGroup.modifiers.size();
                if (count > 0) {
                    int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);

                    if (c_count < cGroup.max_choice) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Groups are checked in the item's order, and the walk stops at the first one out of range.
     * selectChoiceIdx becomes that group's position in selectItem.choice_groups. Groups with no
     * modifiers are skipped whatever their min_choice. A count above a positive max_choice also
     * stops the walk.
     */
    public boolean checkChoices() {

        if (selectIdx < 0)
            return true;

        OrderObj order = orderCtrl.activeObj;
        if (selectItem.choice_groups.size() > 0) {
            for (int idx = 0; idx < selectItem.choice_groups.size(); idx++) {
                // choice_groups holds the keys passed to choiceCtrl.getItem, while idx is the
                // position recorded in selectChoiceIdx.
                ChoiceGroupObj cGroup = choiceCtrl.getItem(selectItem.choice_groups.get(idx));
                int count = cGroup.modifiers.size();
                if (count > 0) {
                    int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);

                    // For example, min_choice 1 with 0 pending sets selectChoiceIdx to this idx,
                    // shows the minimum dialog and stops the walk.
                    if (c_count < cGroup.min_choice) {
                        selectChoiceIdx = idx;
                        requireModi(cGroup);
                        return false;
                    }
                    if (c_count > cGroup.max_choice && cGroup.max_choice > 0) {
                        selectChoiceIdx = idx;
                        requireMaxModi(cGroup);
                        return false;
                    }
                }
            }
        }
        return true;

    }

    /**
     * buttonIndex is 0, 1 or 2 when it comes from alert_yeslistener, for positive, negative and
     * neutral. Each branch acts only for its own type_alert value.
     */
    public void dismiss(int buttonIndex) {

        if (type_alert == Constant.ALERT_RECEIPT) {
            {
                // On the receipt alert, only the negative button does anything, and only when a
                // receipt text exists.
                if (buttonIndex == 1 && orderCtrl.activeObj.receipt_text != null) {
                    IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
                }
            }
        } else if (type_alert == Constant.ALERT_ADDED_ITEM) {
            {
                // For an added item, 1 saves state and opens the quantity screen, 0 clears the
                // selection, and 2 goes to seat input.
                if (buttonIndex == 1) {
                    saveState();
                    IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
                }
                if (buttonIndex == 0)
                    selectIdx = -1;
                if (buttonIndex == 2) {
                    inputSeat();
                }


            }
        } else if (type_alert == Constant.ALERT_ADD_MORE) {
            if (buttonIndex == 1) {
                saveState();

                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else

                if (buttonIndex == 2) {

                    // Add Another raises qty first. The dialog is shown again only if the group
                    // still has room, so at the limit the dialog simply stops appearing.
                    modCtrl.activeObj.qty += 1;
                    if (canAddMore(choiceCtrl.activeObj)) {
                        type_alert = Constant.ALERT_ADD_MORE;
                        // For example, max_choice 3 with 1 pending gives addMore 3 - 1 + 1 = 3.
                        choiceCtrl.addMore = (choiceCtrl.activeObj.max_choice - orderCtrl.activeObj.getPendingModifierOfChoices(choiceCtrl.activeObj.choice_id) + 1);
                        final String[] buttons = {"Done", "Change QTY", "Add Another"};

                        String msg = String.format("ADDED %1s", modCtrl.activeObj.qty);
                        ViewUtils.showDialogs(mainActivity, msg, buttons, alert_yeslistener);
                    }
                } else if (buttonIndex == 3) {
                    saveState();

                    IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
                }
        } else if (type_alert == Constant.ALERT_ADD_D_MORE) {

            if (buttonIndex == 1) {
                saveState();

                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else

                if (buttonIndex == 2) {

                    // Raises modifier_quantity on m_activeObj, clears activeObj and sets addMore
                    // to -1, then refreshes any open choice or modifier list before showing the
                    // dialog again.
                    type_alert = Constant.ALERT_ADD_D_MORE;
                    choiceCtrl.addMore = -1;
                    modCtrl.m_activeObj.modifier_quantity += 1;
                    modCtrl.activeObj = null;
                    if (ChoiceListController.instance != null) {
                        ChoiceListController.instance.adapter.notifyDataSetChanged();
                    }
                    if (GlobalModifierViewController.instance != null) {
                        GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                    }
                    final String[] buttons = {"Done", "Change QTY", "Add Another"};

                    String quantity = String.format("ADDED %1s", modCtrl.m_activeObj.modifier_quantity);
                    ViewUtils.showDialogs(mainActivity, quantity, buttons, alert_yeslistener);
                } else if (buttonIndex == 3) {

                    saveState();
                    IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
                }

        } else if (type_alert == Constant.ALERT_ADD_EDIT_MORE) {

            if (buttonIndex == 1) {
                saveState();

                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else

                if (buttonIndex == 2) {

                    type_alert = Constant.ALERT_ADD_EDIT_MORE;
                    choiceCtrl.addMore = -1;
                    // The edit variant counts into new_quantity instead of modifier_quantity, and
                    // it shows the dialog again without refreshing the lists.
                    modCtrl.m_activeObj.new_quantity += 1;
                    modCtrl.activeObj = null;
                    final String[] buttons = {"Done", "Change QTY", "Add Another"};

                    String quantity = String.format("ADDED NEW %1s", modCtrl.m_activeObj.new_quantity);
                    ViewUtils.showDialogs(mainActivity, quantity, buttons, alert_yeslistener);
                } else if (buttonIndex == 3) {

                    saveState();
                    IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
                } else {
                    // Any other index, including 0 from the positive button, only refreshes the
                    // open list adapters.
                    if (ChoiceListController.instance != null) {
                        ChoiceListController.instance.adapter.notifyDataSetChanged();
                    }
                    if (GlobalModifierViewController.instance != null) {
                        GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                    }
                }

        }

    }

    /**
     * Adding the same index again while an order item is active keeps the pending modifiers. A
     * different index clears the active order item and, if an item was selected before, its
     * pending modifiers. For example, selectIdx 2 and idx 5 clear them, while selectIdx -1 clears
     * nothing. The order of steps matters: selectIdx is updated only after the comparison.
     */
    public void doAdd(ItemObj item, int idx) {

        selectItem = item;
        MenuItemController mCtrl = MenuItemController.getInstance();
        mCtrl.activeObj = selectItem;
        IGROAMApplication.log(getClass().getSimpleName(), "doAdd   IDX: " + selectIdx + "/" + idx);

        if (selectIdx == idx && menuCtrl.activeOrderItemObj != null) {
            addItem(selectItem);
        } else {
            menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
            if (selectIdx != -1) {
                orderCtrl.activeObj.pending_modifiers.clear();
            }
            addItem(selectItem);
        }
        selectIdx = idx;

    }

    private boolean checkError() {
        // Turns escaped angle brackets back into markup in theXML itself, so the later Xml.parse
        // reads the unescaped text. Neither pattern contains a regex metacharacter.
        theXML = theXML.replaceAll("&lt;", "<");
        theXML = theXML.replaceAll("&gt;", ">");
        return MiscUtils.checkError(mainActivity, theXML);
    }

    /**
     * Uses the generic processing message for the wait screen.
     */
    protected void call(SoapObject soapObject) {
        this.call(soapObject, R.string.processing);
    }

    @Override
    protected void call(final SoapObject soapObject, int messageid) {

        // When the request finishes, the wait screen's own callback runs first, then message 0 is
        // posted to response_hander.
        this.callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(String data) {
                super.callback(data);
                response_hander.sendEmptyMessage(0);
            }
        };

        // The SOAP call runs on a new thread, so this method returns before the reply arrives.
        Runnable requestthread = new Runnable() {

            @Override
            public void run() {
                try {
                    // The finally block makes the callback fire even when callSoap throws, so the
                    // handler always gets a message. In that case theXML is null.
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                } catch (Exception e) {
                    theXML = null;
                    e.printStackTrace();
                } finally {
                    // The callback fires from finally, so the handler gets a message even when
                    // callSoap throws.
                    if (callback != null) {
                        callback.callback(theXML);
                    }
                }
            }
        };
        new Thread(requestthread).start();

        // Stored after the thread starts so that retry can resend the same request with the same
        // message.
        _soapObject = soapObject;
        _messageId = messageid;
    }

    /**
     * Left empty, so no content is built for this controller.
     */
    @Override
    protected void buildContent() {

    }

    /**
     * Resends the last request. typeloading is not reset here, so the reply goes through whichever
     * case it still selects.
     */
    @Override
    public void retry() {
        call(_soapObject, _messageId);
    }

}
