/*
 * Builds one grid button per screen item in a shared list, coloring each button from its drawable
 * background name and showing how many of that item are already staged on the active order. A tap
 * does one of three things: it opens the SKU entry dialog, it switches to a sub-menu when item_id
 * is "0", or it adds the item to the active check through NewCheckController and then shows or
 * hides the modifier bar. MenuItemController.SKU_QTY carries a pending quantity from the SKU
 * dialog to the next add: -1 means add one, and any other value repeats the add that many times
 * before being reset to -1. A long press opens special-instruction options for the item's line on
 * the active order.
 */
package com.welverex.android.tablet_generic.uis.newhyde;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.data.MenuObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.ScreenItemObj;
import com.welverex.android.tablet_generic.http.ViewUtils;
import com.welverex.android.tablet_generic.uis.NewCheckController;
import com.welverex.android.tablet_generic.uis.SpecialInstructionController;

import java.util.ArrayList;

public class NewHydeSItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list; getView casts every entry to ScreenItemObj, so each element must be one.
     */
    ArrayList<IGROAMObj> listSItems;
    private HYDEMenuController menuCtr;
    NewCheckController newCheckCtrl;

    /**
     * Static, so each showSKUDialog call replaces them, and the OK and Cancel listeners read
     * whichever dialog's fields were stored last.
     */
    static EditText skuNumber, qtyNumber;
    /**
     * Assigned only in clickSKU; both dialog listeners use it to hide the keyboard.
     */
    static InputMethodManager imm;

    public NewHydeSItemAdapter(Context context, ArrayList<IGROAMObj> listSItems) {
        super();
        this.context = context;
        this.listSItems = listSItems;
        menuCtr = HYDEMenuController.getInstance();
        newCheckCtrl = NewCheckController.getInstance();
    }

    @Override
    public int getCount() {
        return listSItems.size();
    }

    @Override
    public Object getItem(int index) {
        return listSItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void debugPrices(ScreenItemObj sItem, double priceLevel) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.a_item, parent, false);

        Button btn = view.findViewById(R.id.button_itemGround);
        final TextView qtyText = view.findViewById(R.id.text_Qty);

        String path = "drawable/";
        final ScreenItemObj sItem = (ScreenItemObj) getItem(position);
        debugPrices(sItem, 500);

        // A missing or empty background becomes "drawable/yellow", and this is written back into
        // the item, so the color check below and later calls see it.
        if (sItem.background == null || sItem.background.length() == 0) {
            sItem.background = path + "yellow";
        }
        // getIdentifier with a null type resolves the "type/name" form, such as "drawable/yellow";
        // an unknown name yields 0.
        int drawableId = context.getResources().getIdentifier(sItem.background, null, context.getPackageName());
        btn.setBackgroundResource(drawableId);

        qtyText.setVisibility(View.GONE);
        // "%1s" pads to a width of at least one, so an empty button_text shows as a single space
        // and a null shows as "null".
        btn.setText(String.format("%1s", sItem.button_text));

        // The four backgrounds named here get white text; every other name, including the yellow
        // default, gets black.
        if (sItem.background.equalsIgnoreCase("drawable/purple") || sItem.background.equalsIgnoreCase("drawable/blue_beer") || sItem.background.equalsIgnoreCase("drawable/red") || sItem.background.equalsIgnoreCase("drawable/green")) {
            btn.setTextColor(Color.WHITE);
        } else {
            btn.setTextColor(Color.BLACK);
        }

        // The badge shows this item's count under "stagging" on the active order, and stays hidden
        // when the count is zero or there is no active order.
        if (OrderController.getInstance().activeObj != null) {
            int qty = OrderController.getInstance().activeObj.countItems(sItem.item_id, "stagging");
            if (qty > 0) {
                qtyText.setVisibility(View.VISIBLE);
                qtyText.setText("" + qty);
            }
        }
        View.OnClickListener cListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The SKU button is recognised by an exact, case-sensitive name match.
                    if (sItem.name.equals("SKU")) {
                        clickSKU(sItem);
                    } else {
                        // start add Item
                        if (sItem.item_id.equalsIgnoreCase("0")) {
                            IGROAMApplication.log(getClass().getSimpleName(), "Show the menu of " + sItem.name);
                            HYDEMenuController menuCtrl = HYDEMenuController.getInstance();
                            MenuObj menuObj = menuCtrl.getMenuByName(sItem.name);
                            ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).setBarItemText(menuObj);
                            if (menuObj != null) {
                                ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).showScreenItem(((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).layoutItems, menuObj);
                                menuCtrl.setActiveObj(menuObj);
                            }
                        } else {
                            int pos = -1;
                            ItemObj mitem = newCheckCtrl.menuCtrl.getItem(sItem.item_id);
                            // Adding happens only with an active check; this item becomes the
                            // active screen item and any active modifier is cleared first.
                            if (IGROAMTabletActivity_HYDE.getInstance().isActiveCheck()) {
                                menuCtr.activeSItem = sItem;
                                ModifierController.getInstance().activeObj = null;

                                // Example: with SKU_QTY at -1, one unit is added and sItem.qty
                                // goes up by one; with SKU_QTY at 3, doAdd runs three times,
                                // sItem.qty becomes 3, and SKU_QTY returns to -1 so the next tap
                                // adds one.
                                if (MenuItemController.getInstance().SKU_QTY == -1) {
                                    NewCheckController.getInstance().doAdd(mitem, pos);
                                    sItem.qty++;
                                } else {
                                    for (int i = 0; i < MenuItemController.getInstance().SKU_QTY; i++) {
                                        NewCheckController.getInstance().doAdd(mitem, pos);
                                    }
                                    sItem.qty = MenuItemController.getInstance().SKU_QTY;
                                    MenuItemController.getInstance().SKU_QTY = -1;   // reset
                                }

                                IGROAMApplication.log(getClass().getSimpleName(), "DO ADD ITEM: " + mitem.item_button_text);
                                IGROAMTabletActivity_HYDE.getInstance().refreshItemNGMods();
                            }
                            // This part runs even without an active check: the item is remembered
                            // and named on the bar, and the modifier bar is shown only when the
                            // item has choice groups.
                            menuCtr.rememberBackSItem = mitem;
                            ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).setBarText(mitem.item_button_text);
                            if (mitem.choice_groups.size() > 0) {

                                newCheckCtrl.showModifier(mitem);
                                ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).showBarMods();
                            } else {
                                ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).hideBarMods();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed, and the remaining steps of that tap are skipped.
                    e.printStackTrace();
                }
            }
        };

        View.OnLongClickListener lPressListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (IGROAMTabletActivity_HYDE.getInstance().isActiveCheck()) {
                    ItemObj mitem = newCheckCtrl.menuCtrl.getItem(sItem.item_id);
                    // A null result means the item has no line on the active order yet.
                    OrderItemObj activeOItemObj = OrderController.getInstance().activeObj.getActiveOrderItemObj(mitem);
                    if (activeOItemObj == null) {
                        ViewUtils.showOkDialog(context, context.getString(R.string.check_item_hasnot_added));
                    } else {
                        // The cast requires the adapter to have been built with an Activity
                        // context.
                        SpecialInstructionController.showDialogOptions((Activity) context, activeOItemObj);
                    }
                    return true;
                }
                // Without an active check the long press is left unconsumed, so the click handler
                // also runs when the finger lifts.
                return false;
            }
        };

        btn.setOnClickListener(cListener);
        btn.setOnLongClickListener(lPressListener);

        return view;
    }

    /**
     * Shows the SKU entry dialog with the quantity prefilled as 1 and returns it; the sItem
     * argument is not read.
     */
    public static AlertDialog showSKUDialog(final Context context, final ScreenItemObj sItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater flater = LayoutInflater.from(context);
        View optionView = flater.inflate(R.layout.sku, null);
        final AlertDialog dlg = builder.create();
        dlg.setView(optionView);
        skuNumber = optionView.findViewById(R.id.txtSKU);
        qtyNumber = optionView.findViewById(R.id.txtQty);
        qtyNumber.setText("1");

        DialogInterface.OnClickListener OK_Listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String skuQty = skuNumber.getText().toString();
                // The SKU text is stored before the quantity is checked, so it stays stored even
                // when the quantity is rejected.
                MenuItemController.getInstance().SKU = skuQty;
                imm.hideSoftInputFromWindow(skuNumber.getWindowToken(), 0);

                String Qty = qtyNumber.getText().toString();
                // The quantity must be a decimal integer; empty or other text shows a message and
                // adds nothing.
                int qtyValue;
                try {
                    qtyValue = Integer.parseInt(Qty);
                } catch (NumberFormatException e) {
                    imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);
                    dlg.dismiss();
                    ViewUtils.showOkDialog(context, context.getString(R.string.spe_ins_invalid_qty));
                    return;
                }
                // For example, "3" gives 3; "0" or a negative number parses as well, and then the
                // add loop below runs zero times.
                MenuItemController.getInstance().SKU_QTY = qtyValue;
                imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);


                // The dialog closes before the lookup, so an error dialog appears on its own.
                dlg.dismiss();
                int pos = -1;
                // The entered SKU text is used as the item id key.
                ItemObj mitem = NewCheckController.getInstance().menuCtrl.getItem(skuQty);
                IGROAMApplication.log(getClass().getSimpleName(), "SKU ITEM: " + mitem);
                if (mitem == null) {
                    ViewUtils.showOkDialog(context, "Invalid SKU");
                    // An unknown SKU drops the pending quantity so that it does not apply to the
                    // next tap.
                    MenuItemController.getInstance().SKU_QTY = -1;
                } else {
                    MenuObj menu = HYDEMenuController.getInstance().getMenu(mitem);
                    IGROAMApplication.log(getClass().getSimpleName(), "MENU SKU ITEM: " + menu.screen_name);
                    // Switches to the menu that holds the item and marks its screen item active
                    // before anything is added.
                    NHMenuViewObject.click(menu);
                    ScreenItemObj sItem = HYDEMenuController.getInstance().getScreenItem(mitem);
                    HYDEMenuController.getInstance().activeSItem = sItem;
                    // Without an active check, SKU_QTY is not reset here, so the next item tap in
                    // getView uses it as its count.
                    if (IGROAMTabletActivity_HYDE.getInstance().isActiveCheck()) {
                        for (int i = 0; i < MenuItemController.getInstance().SKU_QTY; i++) {
                            NewCheckController.getInstance().doAdd(mitem, pos);
                        }
                        MenuItemController.getInstance().SKU_QTY = -1;   // reset
                        IGROAMApplication.log(getClass().getSimpleName(), "DO ADD ITEM: " + mitem.item_button_text);
                    }
                    ((IGROAMTabletActivity_HYDE) IGROAMTabletActivity_HYDE.getInstance()).setBarText(mitem.item_button_text);
                    // focus on modifier
                    if (mitem.choice_groups.size() > 0) {
                        NewCheckController.getInstance().showModifier(mitem);
                    }
                }
            }

        };

        DialogInterface.OnClickListener Cancel_Listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(skuNumber.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(qtyNumber.getWindowToken(), 0);
                dlg.dismiss();
            }

        };

        // setButton gives the positive OK button and setButton2 the negative Cancel button.
        dlg.setButton(context.getResources().getString(R.string.ok), OK_Listener);
        dlg.setButton2(context.getResources().getString(R.string.cancel), Cancel_Listener);
        dlg.show();
        return dlg;
    }

    /**
     * The dialog is shown first so that skuNumber exists; the keypad is then requested and its
     * manager is kept in imm for the listeners.
     */
    private void clickSKU(final ScreenItemObj sItem) {
        showSKUDialog(context, sItem);
        if (skuNumber != null) {
            imm = ViewUtils.showKeyPad(context);
        }
    }

}
