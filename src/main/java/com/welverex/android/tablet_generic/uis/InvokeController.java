/*
 * Drives item and modifier selection for the active order and sends that order to the SOAP service
 * through three request paths. Each path (call, call_OpenCheck, call_CC) runs MiscUtils.callSoap
 * on a new thread, stores the reply in theXML and, through a WaitScreen callback, posts to its own
 * Handler, which builds a parser delegate from typeloading and parses the reply. typeloading must
 * be set before a request is sent, because the handler reads it to pick the delegate and, on the
 * open-check and CC paths, the next step, such as chaining a receipt request. Selection state
 * (selectIdx, selectChoiceIdx, VIEW_STATE, temp_idx) lives here and is copied to the shared
 * singletons by saveState before another view is shown. type_alert chooses how dismiss reacts to
 * the dialog buttons routed through alert_yeslistener.
 */
package com.welverex.android.tablet_generic.uis;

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
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.WaitScreen;
import com.welverex.android.tablet_generic.data.ChoiceGroupObj;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class InvokeController extends Controller {

    public static final int VIEW_CHOICE_GROUP = 0;
    public static final int VIEW_ITEMS = 1;
    public static final int VIEW_MODIFIER = 2;
    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed
     * controller, or null before the first one.
     */
    public static InvokeController instance;
    /**
     * Raw SOAP reply, written by the request thread and then rewritten by checkError on the
     * handler side; it is null when callSoap threw.
     */
    public String theXML;
    /**
     * Picks the parser delegate in each handler and, in the open-check and CC handlers, the step
     * the reply belongs to. Handlers set it to -1 before parsing, so a stale step is not run
     * again.
     */
    public int typeloading = Constant.LOAD_IGR_AUTH;
    public Activity mainActivity;
    public SessionController sess;
    public MenuController scrCtrl;
    public OrderController orderCtrl;
    public ChoiceGroupController choiceCtrl;
    public MenuItemController menuCtrl;
    public ItemObj selectItem;
    public ArrayList<IGROAMObj> choices;
    public MenuObj activeMenu;
    public int selectChoiceIdx;
    public ChoiceGroupObj activeChoiceGroup;
    public ItemObj activeItem;
    public ArrayList<IGROAMObj> modifierList;
    /**
     * Selects the branch taken in dismiss; response_hander sets it to ALERT_RECEIPT, and the
     * add-another branches of dismiss set it again to their own value before reopening the dialog.
     */
    int type_alert;
    public int VIEW_STATE;
    public ModifierController modCtrl;
    public int selectModifierIdx;
    /**
     * Maps the dialog buttons to dismiss indexes: positive gives 0, negative 1, neutral 2. This
     * listener never passes 3.
     */
    final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {
        @Override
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
     * Position of the selected menu item; a negative value means nothing is selected, and the
     * choice checks then pass at once.
     */
    public int selectIdx;
    public int count_mods;
    public int state;
    public int temp_idx;
    /**
     * When true, call() does not invoke the wait-screen callback from its finally block, and
     * response_hander shows no dialogs. saveOrder_1 sets it and saveOrder clears it.
     */
    boolean is_call_1 = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * controller, so parsing and dialogs run there and not on the request thread.
     */
    private Handler response_hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Built before typeloading is reset to -1, so the delegate matches the request
                // that was sent.
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                // Only a reply for which MiscUtils reports no error is parsed. When theXML is
                // null, checkError throws and the outer catch just prints the trace.
                if (checkError() == false) {
                    try {
                        typeloading = -1;
                        IGROAMApplication.log(getClass().getSimpleName(), "XML: " + theXML);
                        IGROAMApplication.log(getClass().getSimpleName(), "HANDER: " + hander.getClass());
                        Xml.parse(theXML, hander);
                        // Marks the next dialog answer as a receipt answer, which dismiss handles
                        // by opening the receipt view on button 1.
                        type_alert = Constant.ALERT_RECEIPT;
                        if (orderCtrl.activeObj.receipt_text != null) {
                            if (!is_call_1) {
                                ViewUtils.showOkDialog(mainActivity, "Check successfully submitted");
                            }
                        } else if (!is_call_1) {
                            ViewUtils.showOkDialog(mainActivity, "Check successfully submitted");
                        }

                    } catch (Exception e) {
                        // A parse failure shows the network_issue string formatted with the raw
                        // reply.
                        if (!is_call_1) {
                            ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), theXML));
                        }
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public InvokeController(Activity mainActivity) {
        super(null);
        this.mainActivity = mainActivity;
        // Later getInstance callers see this controller.
        instance = this;
        sess = SessionController.getInstance();
        // Records that returning from a following view should come back here.
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        scrCtrl = MenuController.getInstance();
        orderCtrl = OrderController.getInstance(); // share between controller
        choiceCtrl = ChoiceGroupController.getInstance();
        menuCtrl = MenuItemController.getInstance();
        menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
        modCtrl = ModifierController.getInstance();
    }

    /**
     * Copies the selection to the application object and the shared controllers before another
     * view is displayed. restoreState reads the same four places back with the same pairing, so
     * the two must stay in step.
     */
    public void saveState() {
        IGROAMApplication.getInstance().VIEW_STATE = VIEW_STATE;
        menuCtrl.activeIdx = selectIdx;
        IGROAMApplication.getInstance().TEMP_IDX = temp_idx;
        choiceCtrl.activeIdx = selectChoiceIdx;
    }

    public void restoreState() {
        VIEW_STATE = IGROAMApplication.getInstance().VIEW_STATE;
        selectIdx = menuCtrl.activeIdx;
        temp_idx = IGROAMApplication.getInstance().TEMP_IDX;
        selectChoiceIdx = choiceCtrl.activeIdx;
    }

    public void confirm(View sender) {
        // The sender's tag must hold a decimal index; any other text makes parseInt throw
        // NumberFormatException.
        selectIdx = Integer.parseInt((sender.getTag().toString()));
        ViewUtils.showOkDialog(mainActivity, "Item have successfully added to check");
    }

    public void viewMenus() {
        // Closes the wait screen of any pending request before leaving for the menu list.
        closeWaitingCallback();
        IGROAMApplication.getInstance().displayView(Constant.IDX_MENU_LIST_SCREEN);
    }

    /* (non-Javadoc)
     * @see com.welverex.android.tablet_generic.uis.Controller#back()
     */
    @Override
    public void back() {
        viewMenus();
    }

    /**
     * @return the instance
     */
    public static InvokeController getInstance() {
        return instance;
    }

    public void removeItem(OrderItemObj item) {
        orderCtrl.activeObj.removeItem(item);
        // With selectIdx at -1, checkValidItem, checkChoices, checkWhenAddMods and canAddMore all
        // treat no item as selected.
        selectIdx = -1;
    }

    public void addItem(ItemObj item) {
        orderCtrl.activeObj.addItem(item);
    }

    public void inputSeat() {
        // State is saved first so the seat view can later be left and this controller restored
        // with restoreState.
        saveState();
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
    }

    public boolean checkValidItem() {
        // With no item selected there is nothing to validate, so the item counts as valid.
        if (selectIdx >= 0) {
            return checkChoices();
        }
        return true;
    }

    public void viewCheck() {
        closeWaitingCallback();
        IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
    }

    /**
     * Returns false only when an item is selected, the group has a positive max_choice, the item
     * has choice groups, the group has modifiers and the pending count is already at or above
     * max_choice. Example: max_choice 2 with 2 pending shows the max dialog and returns false;
     * with 1 pending it returns true.
     */
    public boolean checkWhenAddMods(ChoiceGroupObj cGroup) {
        if (selectIdx < 0) {
            return true;
        }
        if (cGroup.max_choice <= 0) {
            return true;
        } else {
            OrderObj order = orderCtrl.activeObj;
            if (selectItem.choice_groups.size() <= 0) {
                return true;
            }
            int count = cGroup.modifiers.size();
            if (count > 0) {
                int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);
                if (c_count >= cGroup.max_choice && cGroup.max_choice > 0) {
                    Log.i(getClass().getSimpleName(), "COUNT: " + c_count);
                    Log.i(getClass().getSimpleName(), "cGroup.max_choice: " + cGroup.max_choice);
                    // max_choice is positive here, so requireMaxModi always shows its dialog and
                    // returns false.
                    return requireMaxModi(cGroup, mainActivity);
                }
            }
        }
        return true;
    }

    /**
     * Global groups pass without a dialog. Any other group shows min_choice_group formatted with
     * its button text and min_choice and returns false.
     */
    public static boolean requireModi(ChoiceGroupObj cGroup, Activity mainActivity) {
        if (!cGroup.isGlobal()) {
            String msg = String.format(mainActivity.getString(R.string.min_choice_group), cGroup.button_text, cGroup.min_choice);
            ViewUtils.showOkDialog(mainActivity, msg);
            return false;
        }
        return true;
    }

    /**
     * A positive max_choice shows max_choice_group with the button text and limit and returns
     * false; zero or negative returns true with no dialog.
     */
    public static boolean requireMaxModi(ChoiceGroupObj cGroup, Activity mainActivity) {
        boolean is = true;
        if (cGroup.isGlobal()) {
        }

        if (cGroup.max_choice > 0) {
            String msg = String.format(mainActivity.getString(R.string.max_choice_group), cGroup.button_text, cGroup.max_choice);
            ViewUtils.showOkDialog(mainActivity, msg);
            return false;
        } else {
            return is;
        }
    }

    public boolean saveOrder() {
        is_call_1 = false;
        // 18 selects the parser delegate that response_hander builds for the send-order reply.
        typeloading = 18;
        OrderObj order = orderCtrl.activeObj;
        // Outside view-check mode an unchanged order is refused with a dialog and false; in
        // view-check mode it is sent even without changes.
        if (IGROAMTabletActivity.getInstance().IS_VIEWCHECK == false) {
            if (order.isHaveChange() == false) {
                ViewUtils.showOkDialog(mainActivity, "There is no change was made to this check", "Please Correct");
                return false;
            }
        }
        // Null table and checktype are replaced with empty strings before saveTemp and
        // createSendOrderRequest build the request.
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        // Returns true once the request thread is started; the outcome arrives later in
        // response_hander.
        call(soapObject, R.string.saving_check);
        return true;
    }

    public boolean saveOrder_1() {
        // With is_call_1 true, call() skips the finally callback, so response_hander is not
        // reached from there, and its dialogs are suppressed as well.
        is_call_1 = true;
        typeloading = 18;
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call(soapObject, R.string.saving_check);
        return true;
    }

    /**
     * Unlike checkWhenAddMods, an item without choice groups or a group without modifiers gives
     * false. Example: max_choice 3 with 2 pending gives true; with 3 pending it gives false.
     */
    public boolean canAddMore(ChoiceGroupObj cGroup) {
        if (selectIdx < 0) {
            return true;
        }
        // Zero or negative max_choice means no upper limit, as in checkWhenAddMods.
        if (cGroup.max_choice <= 0) {
            return true;
        } else {
            OrderObj order = orderCtrl.activeObj;
            if (selectItem.choice_groups.size() <= 0) {
                return false;

            }
            int count = cGroup.modifiers.size();
            if (count > 0) {
                int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);
                if (c_count < cGroup.max_choice) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkChoices() {
        if (selectIdx < 0) {
            return true;
        }

        // Each group is tested in the item's order, and the method returns at the first group
        // whose pending count is out of range.
        OrderObj order = orderCtrl.activeObj;
        if (selectItem.choice_groups.size() <= 0) {
            return true;
        }

        for (int idx = 0; idx < selectItem.choice_groups.size(); ++idx) {
            // choice_groups holds keys that choiceCtrl.getItem resolves to groups; groups without
            // modifiers are skipped.
            ChoiceGroupObj cGroup = choiceCtrl.getItem(selectItem.choice_groups.get(idx));
            int count = cGroup.modifiers.size();
            if (count > 0) {
                int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);
                if (c_count < cGroup.min_choice) {
                    // Records the position of the failing group; saveState later copies it to
                    // choiceCtrl.activeIdx.
                    selectChoiceIdx = idx;

                    // requireModi returns true for a global group, so in that case the method ends
                    // with true and the remaining groups are not checked.
                    return requireModi(cGroup, mainActivity);
                } else if (c_count > cGroup.max_choice && cGroup.max_choice > 0) {
                    selectChoiceIdx = idx;
                    return requireMaxModi(cGroup, mainActivity);
                }

            }
        }

        return true;
    }

    /**
     * type_alert picks which dialog is being answered. ALERT_RECEIPT is set after a successful save
     * response; the others select the add-another flows.
     */
    public void dismiss(int buttonIndex) {
        if (type_alert == Constant.ALERT_RECEIPT) {
            // Only button 1 with receipt text present opens the receipt view; other answers do
            // nothing.
            if (buttonIndex == 1 && orderCtrl.activeObj.receipt_text != null) {
                closeWaitingCallback();
                dismissYesNoDialog();
                IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
            }
        } else if (type_alert == Constant.ALERT_ADDED_ITEM) {
            if (buttonIndex == 1) {
                saveState();
                dismissYesNoDialog();
                IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
            }
            if (buttonIndex == 0) {
                // Clears the selection but not pending_modifiers, since doAdd clears those only
                // when selectIdx is not -1.
                selectIdx = -1;
            }
            if (buttonIndex == 2) {
                inputSeat();
            }
        } else if (type_alert == Constant.ALERT_ADD_MORE) {
            if (buttonIndex == 1) {
                saveState();
                dismissYesNoDialog();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else if (buttonIndex == 2) {//add another
                // The quantity grows before canAddMore is checked, so it rises even when no
                // further dialog appears.
                modCtrl.activeObj.qty++;
                //add another modifier
                if (canAddMore(choiceCtrl.activeObj)) {
                    type_alert = Constant.ALERT_ADD_MORE;
                    // Remaining room plus the modifier just added. Example: max_choice 3 with 1
                    // pending gives 3.
                    choiceCtrl.addMore = (choiceCtrl.activeObj.max_choice -
                            orderCtrl.activeObj.getPendingModifierOfChoices(choiceCtrl.activeObj.choice_id)) + 1;//plus current

                    String[] buttons = {"Done", "Change QTY", "Add Another"};

                    String msg = String.format("ADDED %1s", modCtrl.activeObj.qty);
                    // Stored in dialogYesNo, unlike the dialogs reopened in the two branches
                    // below.
                    dialogYesNo = ViewUtils.showDialogs(mainActivity, msg, buttons, alert_yeslistener);
                }
            } else if (buttonIndex == 3) {

                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            }
        } else if (type_alert == Constant.ALERT_ADD_D_MORE) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else if (buttonIndex == 2) {//add another
                type_alert = Constant.ALERT_ADD_D_MORE;
                // -1 here, where ALERT_ADD_MORE computes the remaining room instead.
                choiceCtrl.addMore = -1;
                modCtrl.m_activeObj.modifier_quantity++;
                // Clearing activeObj leaves the modifier screens with no active modifier once
                // their lists are redrawn.
                modCtrl.activeObj = null;
                // Adapters are refreshed only when those list screens have a live instance.
                if (ChoiceListController.instance != null)
                    ChoiceListController.instance.adapter.notifyDataSetChanged();
                if (GlobalModifierViewController.instance != null) {
                    GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                }
                String[] buttons = {"Done", "Change QTY", "Add Another"};

                String msg = String.format("ADDED %1s", modCtrl.m_activeObj.modifier_quantity);
                ViewUtils.showDialogs(mainActivity, msg, buttons, alert_yeslistener);
            } else if (buttonIndex == 3) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            }
        } else if (type_alert == Constant.ALERT_ADD_EDIT_MORE) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            } else if (buttonIndex == 2) {//add another
                type_alert = Constant.ALERT_ADD_EDIT_MORE;
                choiceCtrl.addMore = -1;
                // Edits count in new_quantity, while the ALERT_ADD_D_MORE flow counts in
                // modifier_quantity.
                modCtrl.m_activeObj.new_quantity++;
                modCtrl.activeObj = null;
                String[] buttons = {"Done", "Change QTY", "Add Another"};

                String msg = String.format("ADDED NEW %1s", modCtrl.m_activeObj.new_quantity);
                ViewUtils.showDialogs(mainActivity, msg, buttons, alert_yeslistener);
            } else if (buttonIndex == 3) {

                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            } else {
                // Any other answer, such as button 0, only refreshes the lists.
                if (ChoiceListController.instance != null)
                    ChoiceListController.instance.adapter.notifyDataSetChanged();
                if (GlobalModifierViewController.instance != null) {
                    GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Switching to a different index resets the active order item. Pending modifiers are dropped
     * only when a previous item was selected. Example: from -1 to 4 they are kept; from 4 to 5
     * they are cleared; tapping 4 again clears nothing.
     */
    public void doAdd(ItemObj item, int idx) {
        selectItem = item;
        if (selectIdx != idx) {
            menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
            if (selectIdx != -1) orderCtrl.activeObj.pending_modifiers.clear();
        }
        selectIdx = idx;
        MenuItemController mCtrl = MenuItemController.getInstance();
        mCtrl.activeObj = selectItem;
        // The item is added to the order on every call, including repeated taps on the same index.
        addItem(selectItem);
    }

    private boolean checkError() {
        // The XML entities are turned back into angle brackets before MiscUtils.checkError and the
        // parsers read the reply.
        theXML = theXML.replaceAll("&lt;", "<");
        theXML = theXML.replaceAll("&gt;", ">");
        return MiscUtils.checkError(mainActivity, theXML);
    }

    protected void call(final SoapObject soapObject) {
        // Defaults the wait-screen text to the processing string.
        call(soapObject, R.string.processing);
    }

    @Override
    protected void call(final SoapObject soapObject, int messageid) {
        // Each request gets a fresh WaitScreen in callback; its callback posts message 0 to
        // response_hander so handling moves back to the handler's thread.
        callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(String data) {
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
                    theXML = null;
                    e.printStackTrace();
                } finally {
                    // Runs after success or failure. It is skipped for saveOrder_1, or when
                    // closeWaitingCallback has already nulled callback.
                    if (is_call_1 == false && callback != null) callback.callback(theXML);
                }
            }
        };
        // Each request runs on its own thread; requests in flight together share theXML and
        // typeloading.
        new Thread(requestthread).start();
    }

    public boolean saveCheck() {
        // With LOAD_CREATE_CHECK the open-check handler clears the change flag, parses the reply
        // and then calls getReceipt.
        typeloading = Constant.LOAD_CREATE_CHECK;
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call_OpenCheck(soapObject, R.string.saving_check);
        return true;
    }

    public boolean saveOrder_OpenCheck() {
        // Starts at LOAD_RECEIPT, so the first reply is handled as the receipt and no second
        // request follows.
        typeloading = Constant.LOAD_RECEIPT;
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call_OpenCheck(soapObject, R.string.saving_check);
        return true;
    }

    public boolean saveOrder_LoadReceipt() {
        // Same step and request as saveCheck.
        typeloading = Constant.LOAD_CREATE_CHECK;
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call_OpenCheck(soapObject, R.string.saving_check);
        return true;
    }

    /**
     * Handles replies of call_OpenCheck; it must run before typeloading is overwritten by another
     * request.
     */
    private Handler response_hander_OpenCheck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                if (checkError() == false) {
                    // LOAD_CREATE_CHECK and LOAD_CALC_ORDER both clear the change flag, then chain
                    // getReceipt, which sets typeloading to LOAD_RECEIPT. That second response comes
                    // back into this handler through the LOAD_RECEIPT branch.
                    if (typeloading == Constant.LOAD_CREATE_CHECK) {
                        typeloading = -1;
                        orderCtrl.activeObj.setChange(false);
                        Xml.parse(theXML, hander);
                        getReceipt();
                    } else if (typeloading == Constant.LOAD_CALC_ORDER) {
                        typeloading = -1;
                        orderCtrl.activeObj.setChange(false);
                        Xml.parse(theXML, hander);
                        getReceipt();
                    } else if (typeloading == Constant.LOAD_RECEIPT) {
                        typeloading = -1;
                        Xml.parse(theXML, hander);
                        orderCtrl.activeObj.setChange(false);
                        Xml.parse(theXML, hander);
                        // order_id is replaced only when the reply carries a non-empty
                        // order-number tag.
                        String order_number = MiscUtils.getTagContent(theXML, "order-number", false);
                        if (order_number.length() > 0) {
                            orderCtrl.activeObj.order_id = order_number;
                        }
                        String receiptText = MiscUtils.getTagContent(theXML, "receipt-text", false);
                        // The first matching case wins: main-screen flag, then a
                        // TableChecksActivity host, then OpenChecksActivity's ACTION of edit or
                        // tender.
                        if (IGROAMTabletActivity.getInstance().IS_FROM_MAINSCREEN) {
                            if (receiptText.length() > 0) {
                                //set to obj
                                orderCtrl.activeObj.receipt_text = receiptText;
                                closeWaitingCallback();
                                IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
                            } else {
                                ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
                            }
                        } else if (mainActivity instanceof TableChecksActivity) {
                            if (receiptText.length() > 0) {

                                //set to obj
                                orderCtrl.activeObj.receipt_text = receiptText;

                                closeWaitingCallback();

                                IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
                            } else {
                                ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
                            }
                        } else if (OpenChecksActivity.getInstance().ACTION.equalsIgnoreCase("edit")) {
                            // In edit mode the lists and check ID are refreshed; receipt text is
                            // not stored and the view does not change.
                            CheckDetailsController.adapter.notifyDataSetChanged();

                            if (CheckListController.getInstance().adapter != null) {
                                CheckListController.getInstance().adapter.notifyDataSetChanged();
                            }
                            CheckListController.getInstance().refreshCheckID();
                        } else if (OpenChecksActivity.getInstance().ACTION.equalsIgnoreCase("tender")) {
                            if (receiptText.length() > 0) {
                                //set to obj
                                orderCtrl.activeObj.receipt_text = receiptText;
                                closeWaitingCallback();
                                IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
                            } else {
                                ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Same as call, but it posts to response_hander_OpenCheck and invokes the callback whatever
     * is_call_1 holds.
     */
    protected void call_OpenCheck(final SoapObject soapObject, int messageid) {
        callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(String data) {
                super.callback(data);
                response_hander_OpenCheck.sendEmptyMessage(0);
            }
        };
        Runnable requestthread = new Runnable() {

            @Override
            public void run() {
                try {
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                } catch (Exception e) {
                    theXML = null;
                    e.printStackTrace();
                } finally {
                    if (callback != null) callback.callback(theXML);
                }
            }
        };
        new Thread(requestthread).start();
    }

    public void getReceipt() {
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        // Set after saveTemp and before the request is built; the reply is handled by the
        // LOAD_RECEIPT branch of the open-check handler.
        typeloading = Constant.LOAD_RECEIPT;
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        // After a LOAD_CREATE_CHECK or LOAD_CALC_ORDER response the change flag has already been
        // cleared, so the "getting receipt" message is shown. "Saving check" is shown only when the
        // order still has edits.
        if (orderCtrl.activeObj.isHaveChange()) {
            call_OpenCheck(soapObject, R.string.saving_check);
        } else {
            call_OpenCheck(soapObject, R.string.getting_reciept);
        }
    }

    public void calculateOrder() {
        // On a LOAD_CALC_ORDER response the open-check handler clears the change flag and then
        // requests the receipt.
        typeloading = Constant.LOAD_CALC_ORDER;
        SoapObject soapObject = OrderController.getInstance().createCalculateRequest();
        call_OpenCheck(soapObject, R.string.calculating_amount);
    }

    public void calculateOrderLoadReceipt() {
        // Same step and request as calculateOrder, so its reply likewise ends in getReceipt.
        typeloading = Constant.LOAD_CALC_ORDER;
        SoapObject soapObject = OrderController.getInstance().createCalculateRequest();
        call_OpenCheck(soapObject, R.string.calculating_amount);
    }

    @Override
    protected void buildContent() {

    }

    /**
     * The whole CC flow uses call_CC, so its replies reach response_hander_CC and never the
     * open-check handler.
     */
    public boolean saveOrder_CC() {
        // Starts at 23 even though a send-order request is made. The CC handler then fetches the
        // receipt as step LOAD_RECEIPT.
        typeloading = 23;
        if (orderCtrl.activeObj.table == null) {
            orderCtrl.activeObj.table = "";
        }
        if (orderCtrl.activeObj.checktype == null) {
            orderCtrl.activeObj.checktype = "";
        }
        orderCtrl.saveTemp();
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call_CC(soapObject, R.string.saving_check);
        return true;
    }

    /**
     * Nulling callback makes a second call a no-op and makes a request thread's finally block skip
     * a callback it has not yet run.
     */
    private void closeWaitingCallback() {
        if (callback != null) {
            ((WaitScreen) callback).closeWaitScreen();
            callback = null;
        }
    }

    /**
     * Same as call_OpenCheck, but replies are posted to response_hander_CC.
     */
    protected void call_CC(final SoapObject soapObject, int messageid) {
        callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(String data) {
                super.callback(data);
                response_hander_CC.sendEmptyMessage(0);
            }
        };
        Runnable requestthread = new Runnable() {

            @Override
            public void run() {
                try {
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                } catch (Exception e) {
                    theXML = null;
                    e.printStackTrace();
                } finally {
                    if (callback != null) callback.callback(theXML);
                }
            }
        };
        new Thread(requestthread).start();
    }

    private Handler response_hander_CC = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                if (checkError() == false) {
                    // The wait screen is closed before branching. Both the 23 step and the
                    // LOAD_RECEIPT step therefore start with no wait screen from the previous call.
                    closeWaitingCallback();
                    // A 23 response leads to getReceiptCC, which sets LOAD_RECEIPT. The receipt from
                    // that second call opens view IDX_CC_AUTHEN instead of IDX_RECIEPTCHECK.
                    if (typeloading == 23) {
                        typeloading = -1;
                        Xml.parse(theXML, hander);

                        getReceiptCC();
                    } else if (typeloading == Constant.LOAD_RECEIPT) {
                        typeloading = -1;
                        Xml.parse(theXML, hander);

                        String order_number = MiscUtils.getTagContent(theXML, "order-number", false);
                        if (order_number.length() > 0) {
                            orderCtrl.activeObj.order_id = order_number;
                        }
                        String receiptText = MiscUtils.getTagContent(theXML, "receipt-text", false);

                        if (receiptText.length() > 0) {
                            //set to obj
                            orderCtrl.activeObj.receipt_text = receiptText;

                            IGROAMApplication.getInstance().displayView(Constant.IDX_CC_AUTHEN);
                        } else {
                            ViewUtils.showOkDialog(mainActivity, "Can not load receipt", "Fail");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Unlike getReceipt, it does not default table and checktype or call saveTemp; in the CC flow
     * saveOrder_CC has done both before the first request.
     */
    public void getReceiptCC() {

        typeloading = Constant.LOAD_RECEIPT;
        SoapObject soapObject = orderCtrl.createSendOrderRequest();
        call_CC(soapObject, R.string.getting_reciept);
    }

}
