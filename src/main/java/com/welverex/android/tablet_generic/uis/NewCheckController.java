/*
 * Runs the new-check ordering screen. It tracks which menu item and choice group are selected,
 * mirrors that selection into application-wide state through saveState and restoreState, and adds
 * or removes items on the active order. It checks each choice group's minimum and maximum modifier
 * counts, and routes dialog button presses through dismiss according to type_alert. saveOrder must
 * set typeloading before call starts a worker thread for the SOAP request. The wait-screen
 * callback then posts to response_hander, which parses the reply, refreshes the hosting screen and
 * navigates on success.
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
import com.welverex.android.tablet_generic.data.ModifierObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.infogenesis_ws;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.helpers.DefaultHandler;

public class NewCheckController extends Controller{
    /**
     * Set by the constructor, so it always points at the most recently constructed controller;
     * getInstance returns it.
     */
    public static NewCheckController instance;
    private MenuObj activeMenu;
    /**
     * Holds one of the VIEW_* constants after construction. It is restored from the application,
     * where -1 means unset and is replaced by VIEW_ITEMS.
     */
    public int VIEW_STATE;
    public static final int VIEW_CHOICE_GROUP = 0;
    public static final int VIEW_ITEMS = 1;
    public static final int VIEW_MODIFIER = 2;
    public Activity mainActivity;
    /**
     * Static, so it is shared by every instance. It is -1 when no menu item is selected; doAdd
     * sets it to the tapped index. checkChoices, checkWhenAddMods and canAddMore skip all checks
     * while it is negative.
     */
    public static int selectIdx = 0;
    public int selectChoiceIdx;
    public int selectModifierIdx;
    
    /**
     * Restored from the application's TEMP_IDX; -1 there is turned into 0 by the constructor.
     */
    public int temp_idx;
    public SessionController sess;
    public OrderController orderCtrl;
    public MenuController scrCtrl;
    public MenuItemController menuCtrl;
    public ModifierController modCtrl;
    public ChoiceGroupController choiceCtrl;
    public ChoiceGroupObj activeChoiceGroup;
    public ItemObj activeItem;
    public ItemObj selectItem;
    public ArrayList<IGROAMObj> choices;
    public ArrayList<IGROAMObj> modifierList;
 
    public String theXML;
    public int count_mods;
    public int state;
    /**
     * Decides both which parser delegate the handler builds and whether it acts on a reply.
     * saveOrder sets it to LOAD_CREATE_CHECK, and the handler resets it to -1 once consumed.
     */
    public int typeloading = Constant.LOAD_IGR_AUTH;
    /**
     * When true, the non-table branch of the handler skips all save-result handling; the handler
     * itself only ever sets it back to false.
     */
    public boolean IS_SHOW_SAVE_SUCC = false;
    /**
     * Records the flag passed to the three-argument call.
     */
    private boolean isSaveInBackground = false; 
    /**
     * Turns the three standard dialog buttons into indexes for dismiss: positive is 0, negative is
     * 1 and neutral is 2. This listener never yields 3.
     */
    final DialogInterface.OnClickListener alert_yeslistener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    dismiss(0);
                }

                if(which == DialogInterface.BUTTON_NEGATIVE) {
                    dismiss(1);
                }

                if(which == DialogInterface.BUTTON_NEUTRAL) {
                    dismiss(2);
                }
        }
    };
    
    /**
     * Chooses which branch of dismiss handles a button index; a value matching no ALERT_* branch
     * makes dismiss do nothing.
     */
    int type_alert;
    /**
     * Closes the yes/no dialog and returns to the table screen.
     */
    final DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissYesNoDialog();
            IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_SCREEN);
        }
    };
    
    /**
     * Closes the yes/no dialog and opens the receipt view for the check.
     */
    final DialogInterface.OnClickListener viewReceiptlistener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissYesNoDialog();
            IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
        }
    };
    
    /**
     * Null until the first showModifier call, and replaced by each later one;
     * clearChoiceGroup_Modifiers and hideModifiers do nothing while it is null.
     */
    ChoiceGroupViewController chController;
    
    /**
     * Runs on the thread that created this Handler, after the worker thread in call() has stored
     * the reply in theXML and fired the callback. Only a save reply (typeloading LOAD_CREATE_CHECK)
     * is acted on.
     */
    private Handler response_hander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                // Built before checkError and before typeloading is reset, so the delegate matches
                // the request that produced this reply.
                DefaultHandler hander = infogenesis_ws.getInstance().createNSXMLParserDelegate(typeloading);
                // checkError() also rewrites theXML in place. If the request failed and theXML is
                // null, it throws, and the outer catch reports the error.
                if(checkError()){
                    return;
                }
                try{
                    // Replies to any other request type are checked for errors but otherwise
                    // ignored.
                    if(typeloading == Constant.LOAD_CREATE_CHECK){
                        // Cleared before parsing, so a second message for the same reply, or one
                        // after a failed parse, does nothing.
                        typeloading = -1;
                        IGROAMApplication.log(getClass().getSimpleName(), "XML: " + theXML);
                        IGROAMApplication.log(getClass().getSimpleName(), "HANDER: " + hander.getClass());
                        Xml.parse(theXML,hander);

                        // Later clicks handled by alert_yeslistener now go through the type
                        // ALERT_RECEIPT branch of dismiss().
                        type_alert = Constant.ALERT_RECEIPT;
                        // Refreshes the check list of whichever screen hosts this controller. On
                        // the tablet activity this happens only while its first page is showing.
                        if(mainActivity instanceof IGROAMTabletActivity){
                            if(IGROAMTabletActivity.getInstance().pageSelectedIndex==0){
                                if (ViewCheckControllor.getInstance() != null)
                                    ViewCheckControllor.getInstance().refreshList();
                            }
                        }else if(mainActivity instanceof OpenChecksActivity){
                            if (CheckDetailsController.getInstance() != null)
                                CheckDetailsController.getInstance().refreshList();
                        }else if(mainActivity instanceof TableChecksActivity){
                            if (CheckDetailsController.getInstance() != null)
                                CheckDetailsController.getInstance().refreshList();
                        }
                        if(mainActivity instanceof TableChecksActivity){
                            // A non-null receipt_text after parsing is taken as a successful save.
                            // Clearing the change flag makes a repeat saveOrder report that
                            // nothing changed.
                            if(orderCtrl.activeObj.receipt_text!=null){
                                orderCtrl.activeObj.setChange(false);
                                IS_SHOW_SAVE_SUCC = false;
                                
                                // With pre-auth pending, doPreauth takes over and saveDone is not
                                // called here, so this screen stays open. Without it, the check id
                                // and temp copy are updated before leaving.
                                if(IGROAMTabletActivity.getInstance() != null && IGROAMTabletActivity.getInstance().is_do_pre_auth){
                                    IGROAMTabletActivity.getInstance().doPreauth();
                                }else{
                                    if(IGROAMTabletActivity.getInstance() != null){
                                        IGROAMTabletActivity.getInstance().updateCheckID();
                                    }
                                    IGROAMApplication.log(getClass().getSimpleName(), "Updated when click OK employee name="+orderCtrl.activeObj.employee_name + "Open time ="+orderCtrl.activeObj.open_time);
                                    orderCtrl.updateTempCheck(orderCtrl.activeObj);
                                    saveDone();
                                }
                               
                            }else{
                                ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.check_saved_failed));
                            }
                        }else{
                            // Unlike the table branch, this path calls
                            // IGROAMTabletActivity.getInstance() without a null check. A null
                            // instance throws into the inner catch, which shows the network error
                            // dialog.
                            if(!IS_SHOW_SAVE_SUCC){
                                if(orderCtrl.activeObj.receipt_text!=null){
                                    orderCtrl.activeObj.setChange(false);
                                    IS_SHOW_SAVE_SUCC = false;
                                        if(IGROAMTabletActivity.getInstance().is_do_pre_auth){
                                            IGROAMTabletActivity.getInstance().doPreauth();
                                        }else{
                                            IGROAMTabletActivity.getInstance().updateCheckID();
                                            orderCtrl.updateTempCheck(orderCtrl.activeObj);
                                            saveDone();
                                        }
                                }else{
                                    ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.check_saved_failed));
                                }
                            }
                        }
                    }

                }catch(Exception e){
                    // Failures while parsing or refreshing are reported with the same
                    // network-issue dialog as request failures.
                    ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
                    e.printStackTrace();
                }
            }catch(Exception e){
                ViewUtils.showOkDialog(mainActivity, String.format(mainActivity.getString(R.string.network_issue), e.getMessage()));
                e.printStackTrace();
            }
        }
    };
    /**
     * Order matters here: choiceCtrl must be fetched before restoreState reads its activeIdx.
     * restoreState then overwrites the -1 given to selectChoiceIdx below. getGlobalModsList runs
     * while activeMenu is still null.
     */
    public NewCheckController(Activity _activity) {
        super(null);
        mainActivity = _activity;
        instance = this;
        sess = SessionController.getInstance();
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        scrCtrl = MenuController.getInstance();
        orderCtrl = OrderController.getInstance();
        choiceCtrl = ChoiceGroupController.getInstance();
        menuCtrl  = MenuItemController.getInstance();
        modCtrl = ModifierController.getInstance();        
        modifierList = new ArrayList<IGROAMObj>();
        getGlobalModsList();

        // Resets the static selection for every instance, so a new screen never starts with an
        // item selected.
        selectIdx = -1;
        selectChoiceIdx = -1;
        
        restoreState();        
        // -1 in the application state means no saved view; the local and global values are both
        // set to defaults so later restores agree.
        if ( VIEW_STATE == -1 )
        {
            VIEW_STATE = NewCheckController.VIEW_ITEMS;
            IGROAMApplication.getInstance().VIEW_STATE = -1;
        }
        if ( temp_idx == -1 )
        {
            temp_idx = 0;
            IGROAMApplication.getInstance().TEMP_IDX = 0;
        }
    }
    
    @Override
    protected void buildContent() {
        
    }

    /**
     * Each pass rebuilds the same list, because getGlobalModsList depends on activeMenu and not on
     * the loop's menu; only the logged name differs.
     */
    public void displayMods() {
        for (int i = 0; i < scrCtrl.dataArr.size(); i++) {
            MenuObj menu = (MenuObj) scrCtrl.dataArr.get(i);
            Log.i(getClass().getSimpleName(), "SELECTED MENU: " + menu.screen_name);

            getGlobalModsList();
        }
    }

    /**
     * Clears and refills modifierList in place and returns that same object, so callers already
     * holding the reference see the change.
     */
    public ArrayList<IGROAMObj> getGlobalModsList() {
        
        modifierList.clear();
        if (activeMenu != null) {

        }

        Collections.sort(modifierList);
        Log.i(getClass().getSimpleName(), "MOD LIST SIZE: " + modifierList.size());
        return modifierList;
    }

    public MenuObj getActiveMenu() {
        return activeMenu;
    }

    public void setActiveMenu(MenuObj activeMenu) {
        this.activeMenu = activeMenu;
    }

    /**
     * When activeMenu is set, choices is replaced by the list choiceCtrl returns rather than
     * filled in place. Callers holding the earlier list keep a cleared copy.
     */
    public ArrayList<IGROAMObj> getGlobalChoiceGroups() {
        if (choices == null) {
            choices = new ArrayList<IGROAMObj>();
        }
        else {
            choices.clear();
        }
        if (activeMenu != null) {
            choices = choiceCtrl.getChoices(activeMenu);
            Collections.sort(choices);
        }
        return choices;
    }

    /**
     * Resets every modifier's qty to 0. The cast assumes every entry is a ModifierObj; any other
     * IGROAMObj in the list throws ClassCastException.
     */
    public void refreshGlobalMods() {
        // clear modifier qty to zero
        getGlobalModsList();
        ArrayList<IGROAMObj> tempMods= new ArrayList<IGROAMObj>();
        for (int i = 0; i < modifierList.size(); i++) {
            ModifierObj modObj = (ModifierObj) modifierList.get(i);
            modObj.qty = 0;
            tempMods.add(modObj);
        }
        modifierList.clear();
        modifierList.addAll(tempMods);
    }

    /**
     * Pushes the selection out to the application and the item and choice controllers. Callers run
     * this before switching views so the next controller can restore it.
     */
    public void saveState() {
        IGROAMApplication.getInstance().VIEW_STATE = VIEW_STATE;
        menuCtrl.activeIdx = selectIdx;
        IGROAMApplication.getInstance().TEMP_IDX = temp_idx;
        choiceCtrl.activeIdx = selectChoiceIdx;
    }

    /**
     * Reads back VIEW_STATE, temp_idx and selectChoiceIdx. selectIdx is not restored here,
     * although saveState writes it to menuCtrl.activeIdx.
     */
    public void restoreState() {
        VIEW_STATE = IGROAMApplication.getInstance().VIEW_STATE;
        temp_idx = IGROAMApplication.getInstance().TEMP_IDX;
        selectChoiceIdx = choiceCtrl.activeIdx; 
    }

    public void clearChoiceGroup_Modifiers() {
        // The empty catch covers the tablet activity not existing, so clearing works from any
        // hosting screen.
        try {IGROAMTabletActivity.getInstance().is_show_drink_drep = false;} catch (Exception e) { }
        if (chController != null) {
            chController.clear();
        }
    }

    /**
     * The item becomes the active menu item and state is saved before the choice-group view is
     * built.
     */
    public void showModifier(ItemObj mItem) {
        try {IGROAMTabletActivity.getInstance().is_show_drink_drep = false;} catch (Exception e) { }
        menuCtrl.activeObj = mItem;
        saveState();
        chController = new ChoiceGroupViewController(mainActivity, mItem);
    }

    /**
     * Shows choices from plain strings with no active menu item, so menuCtrl.activeObj is cleared
     * first.
     */
    public void showModifier(List<String> choices) {
        menuCtrl.activeObj = null;
        saveState();
        chController = new ChoiceGroupViewController(mainActivity, choices);
    }

    public void hideModifiers() {
        if (chController != null) {
            chController.hide();
        }
    }

    public void confirm(View sender) {
        ViewUtils.showOkDialog(mainActivity, "Item have successfully added to check");

    }

    public void viewMenus() {
        IGROAMApplication.getInstance().displayView(Constant.IDX_MENU_LIST_SCREEN);
    }

    @Override
    public void back() {
        viewMenus();
    }

    public static NewCheckController getInstance() {
        return instance;
    }
    
    public void saveDone(){
        IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
        ViewUtils.showToast("Saved check successful.");
    }
    
    /**
     * Removing any line also clears the selection, so the next doAdd treats its item as a new
     * line.
     */
    public void removeItem(OrderItemObj item){
        orderCtrl.activeObj.removeItem(item);
        selectIdx = -1;
        orderCtrl.activeObj.setChange(true);
    }
    
    public void addItem(ItemObj item){
        orderCtrl.activeObj.addItem(item);
        orderCtrl.activeObj.setChange(true);
    }
    
    public void inputSeat(){
        saveState();
        IGROAMApplication.getInstance().BACKTO = Constant.BACK_TO_NC;
        IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
    }
    
    /**
     * With nothing selected there is nothing to validate, so this returns true.
     */
    public boolean checkValidItem(){
        boolean result = true;
        if ( selectIdx >= 0){
            result = checkChoices();
        }
        return result;
    }
    
    public void viewCheck(){
        IGROAMApplication.getInstance().displayView(Constant.IDX_VIEW_CHECK_ITEMS);
    }
    
    /**
     * Returns false only when the selected item has choice groups, this group has modifiers, its
     * pending count has reached max_choice, and requireMaxModi returns false. A max_choice of 0
     * means no limit. Example: max_choice 2 with 2 pending triggers the prompt.
     */
    public boolean checkWhenAddMods(ChoiceGroupObj cGroup) {
              
        if (selectIdx >= 0) {
            OrderObj order = orderCtrl.activeObj;
            if (selectItem.choice_groups.size() > 0) {
                  int count = cGroup.modifiers.size();
                    if (count > 0) {
                        int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);
                        
                        
                        if (c_count >= cGroup.max_choice && cGroup.max_choice > 0) {
                            if (!InvokeController.requireMaxModi(cGroup,mainActivity)) {
                                return false;
                            }
                        }
                 }
            }

        }
        return true;
    }
    
    
    /**
     * With nothing selected or no maximum, more can always be added. Otherwise the pending count
     * must be below max_choice: max 3 with 2 pending gives true, with 3 pending gives false. An
     * item with no choice groups, or a group with no modifiers, also gives false.
     */
    public boolean canAddMore(ChoiceGroupObj cGroup) {
        if (selectIdx >= 0 && cGroup.max_choice > 0) {
            OrderObj order = orderCtrl.activeObj;
            if (selectItem.choice_groups.size() > 0) {
            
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
        return true;
    }
    
    public void saveOrder() {
        // Set even when nothing changed, so the handler still expects a save reply type.
        typeloading = Constant.LOAD_CREATE_CHECK;
        OrderObj order = orderCtrl.activeObj;
        if(!order.isHaveChange()){
            ViewUtils.showOkDialog(mainActivity,mainActivity.getString(R.string.check_no_changed), mainActivity.getString(R.string.plz_correct));
        }else{
            // Null table and check type become empty strings before the request is built from the
            // order.
            if ( orderCtrl.activeObj.table == null ) orderCtrl.activeObj.table = "";
            if ( orderCtrl.activeObj.checktype == null ) orderCtrl.activeObj.checktype = "";
            // The temp copy is saved before the network call, so the local order survives a failed
            // request.
            orderCtrl.saveTemp();
            SoapObject soapObject = orderCtrl.createSendOrderRequest();
            call(soapObject, R.string.saving_check);
        }
    }
    
    /**
     * Walks every choice group of the selected item and checks its pending modifier count against
     * min_choice and max_choice. selectChoiceIdx ends up on the last group that failed. The check
     * returns false at the first group whose InvokeController prompt returns false. The maximum
     * test uses a strict greater-than, so reaching max_choice passes here, while checkWhenAddMods
     * treats it as full.
     */
    public boolean checkChoices() {
        if (selectIdx < 0) {
            return true;
        }
        
        OrderObj order = orderCtrl.activeObj;
        if (selectItem.choice_groups.size() > 0) {
            for (int idx = 0; idx < selectItem.choice_groups.size(); idx++) {
                ChoiceGroupObj cGroup = choiceCtrl.getItem(selectItem.choice_groups.get(idx));
                int count = cGroup.modifiers.size();
                if (count > 0) {
                    int c_count = order.getPendingModifierOfChoices(cGroup.choice_id);
                    // Example: min_choice 1 with 0 pending selects this group and asks for a
                    // modifier.
                    if (c_count < cGroup.min_choice) {
                            selectChoiceIdx = idx;
                            if (!InvokeController.requireModi(cGroup, mainActivity)) {
                                return false;
                            }
                    }
                    if (c_count > cGroup.max_choice && cGroup.max_choice > 0) {
                        selectChoiceIdx = idx;
                        
                        if (!InvokeController.requireMaxModi(cGroup,mainActivity)) {
                            return false;
                        }
                    }
                   
                }
            }
        }
        return true;
    }
    
    public void dismiss(int buttonIndex) {
        if ( type_alert == Constant.ALERT_RECEIPT ) {
            // Button 1 opens the receipt, but only if the last save produced receipt text.
            if (buttonIndex == 1 && orderCtrl.activeObj.receipt_text!=null){
                IGROAMApplication.getInstance().displayView(Constant.IDX_RECIEPTCHECK);
            }

        }else if (type_alert == Constant.ALERT_ADDED_ITEM) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_ITEM_QTY);
            }
            if (buttonIndex == 0){
                selectIdx = -1;
            }
            if (buttonIndex == 2) {
                inputSeat();
            }
        }else  if (type_alert == Constant.ALERT_ADD_MORE) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
                
                
            }else if(buttonIndex == 2){
                // The quantity is raised before canAddMore is checked; when the group is full the
                // increment stands but no dialog reappears.
                modCtrl.activeObj.qty++;
                if(canAddMore(choiceCtrl.activeObj)){
                    // type_alert stays ALERT_ADD_MORE, so the re-shown dialog loops back here on
                    // each "Add Another".
                    type_alert = Constant.ALERT_ADD_MORE;
                    // Remaining room plus one. Example: max_choice 3 with 1 pending gives 3 - 1 +
                    // 1 = 3.
                    choiceCtrl.addMore = choiceCtrl.activeObj.max_choice - orderCtrl.activeObj.getPendingModifierOfChoices(choiceCtrl.activeObj.choice_id)+1;
                    String[] buttons = {"Done", "Change QTY", "Add Another"};
                    String msg = String.format("ADDED %1s",modCtrl.activeObj.qty);
                    ViewUtils.showDialogs(mainActivity, msg, buttons, alert_yeslistener);
                }
            }else if(buttonIndex == 3){
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            }
                
        }
        
        else if (type_alert == Constant.ALERT_ADD_D_MORE) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            }else if(buttonIndex == 2){
                type_alert = Constant.ALERT_ADD_D_MORE; 
                // -1 here stands apart from the room count set in the ALERT_ADD_MORE branch.
                choiceCtrl.addMore = -1;
                // The increment goes to m_activeObj, not activeObj. activeObj is then cleared, so
                // later dialog rounds keep counting on m_activeObj.
                modCtrl.m_activeObj.modifier_quantity++;
                modCtrl.activeObj = null; 
                if(ChoiceListController.instance != null){
                    ChoiceListController.instance.adapter.notifyDataSetChanged();
                }
                if(GlobalModifierViewController.instance != null){
                    GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                }
                 String[] buttons = {"Done", "Change QTY", "Add Another"};
                 String questionResId = String.format("ADDED %1s",modCtrl.m_activeObj.modifier_quantity);
                ViewUtils.showDialogs(mainActivity, questionResId, buttons, alert_yeslistener);
            }
            if(buttonIndex == 3){
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            }
            
        }else if (type_alert == Constant.ALERT_ADD_EDIT_MORE) {
            if (buttonIndex == 1) {
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_MOD_QTY);
            }else if(buttonIndex == 2){
                type_alert = Constant.ALERT_ADD_EDIT_MORE; 
                choiceCtrl.addMore = -1;
                modCtrl.m_activeObj.new_quantity++;
                modCtrl.activeObj = null;
                
                String[] buttons = {"Done", "Change QTY", "Add Another"};
                String questionResId = String.format("ADDED NEW %1s",modCtrl.m_activeObj.new_quantity);
                ViewUtils.showDialogs(mainActivity, questionResId, buttons, alert_yeslistener);
            }else if(buttonIndex == 3){
                saveState();
                IGROAMApplication.getInstance().displayView(Constant.IDX_SEAT_VIEW);
            }else{
                if(ChoiceListController.instance != null){
                    ChoiceListController.instance.adapter.notifyDataSetChanged();
                }
                if(GlobalModifierViewController.instance != null){
                    GlobalModifierViewController.instance.adapterModifier.notifyDataSetChanged();
                }
            }
            
            
        }
    }
    
    /**
     * Tapping the selected index again while an order line is active adds the item once more.
     * Otherwise the active order line is dropped. If another item had been selected, pending
     * modifiers are cleared so they do not attach to the new item. Either way the item is added
     * and becomes the selection.
     */
    public void doAdd(ItemObj item, final int idx) {
        selectItem = item;
        MenuItemController mCtrl = MenuItemController.getInstance();
        mCtrl.activeObj = selectItem;
        IGROAMApplication.log(getClass().getSimpleName(), "doAdd   IDX: " + selectIdx + "/" + idx);

        if ((selectIdx == idx) && (menuCtrl.activeOrderItemObj != null)) {
            addItem(selectItem);
        }
        else {
            menuCtrl.setActiveOrderItemObjToNull(getClass().getSimpleName());
            if(selectIdx != -1){
                orderCtrl.activeObj.pending_modifiers.clear();
            }
            addItem(selectItem);
            IGROAMApplication.log(getClass().getSimpleName(), "added item as new one::::::::::"+selectItem.item_button_text);
        }

        selectIdx = idx;
    }
    
    private boolean checkError(){
        // Unescapes angle brackets, so markup returned escaped inside the SOAP reply can be parsed
        // as XML by the handler.
        theXML = theXML.replaceAll("&lt;", "<");
        theXML = theXML.replaceAll("&gt;", ">");
        return MiscUtils.checkError(mainActivity, theXML);
    }

    protected void call(final SoapObject soapObject) {
        // Uses the generic processing message for the wait screen.
        call(soapObject, R.string.processing);
    }

    @Override
    protected void call(final SoapObject soapObject, final int messageid) {
        // WaitScreen.callback runs on the worker thread from the finally block. Posting an empty
        // message moves the reply handling onto the handler's thread.
        callback = new WaitScreen(mainActivity, messageid) {
            @Override
            public void callback(String data) {
                super.callback(data);
                response_hander.sendEmptyMessage(0);
            }
        };

        Runnable requestthread = new Runnable() {

            public void run() {
                // The finally block always fires the callback, even when the call throws. The wait
                // screen then closes and the handler runs, seeing theXML as null.
                theXML = null;
                try {
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.callback(theXML);
                    }
                }
            }
        };
        Thread mythread = new Thread(requestthread);
        mythread.start();

        // Kept so retry can resend the same request with the same wait message.
        _soapObject = soapObject;
        _messageId = messageid;
    }
    
    
    /**
     * Same flow as the two-argument call, but theXML is set to null only in the catch. A reply
     * from an earlier request stays in place until the new call returns.
     */
    protected void call(final SoapObject soapObject, final int messageid, boolean isBackgroundThread) {
        isSaveInBackground = isBackgroundThread;
        callback = new WaitScreen(mainActivity, messageid , isBackgroundThread) {
            @Override
            public void callback(String data) {
                super.callback(data);
                response_hander.sendEmptyMessage(0);
            }
        };

        Runnable requestthread = new Runnable() {

            public void run() {
                try {
                    theXML = MiscUtils.callSoap(soapObject.getName(), soapObject, callback);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    theXML = null;
                } finally {
                    if (callback != null) {
                        callback.callback(theXML);
                    }
                }
            }
        };
        Thread mythread = new Thread(requestthread);
        mythread.start();

        _soapObject = soapObject;
        _messageId = messageid;
    }

    @Override
    public void retry() {
        call(_soapObject, _messageId);
    }
}
