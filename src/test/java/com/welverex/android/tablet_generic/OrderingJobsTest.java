/*
 * Drives the tablet ordering app through its screens, from login to sending checks, and checks the
 * results on the active OrderController check. Small helpers find a grid or list cell by its text,
 * tap it and answer the latest dialog; lines() turns a check's items into a short string so each
 * test can compare the whole order at once. newCheck and pickType open a Dine In check at table 12
 * with two covers, which most tests build on. The AppHost rule gives each test a fresh app and
 * login, so the check numbers the server hands out restart for each test.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.IGROAMObj;
import com.welverex.android.tablet_generic.data.ModifierItemObj;
import com.welverex.android.tablet_generic.data.OrderItemObj;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.uis.CheckTypesActivity;
import com.welverex.android.tablet_generic.uis.IGROAMTabletActivity;
import com.welverex.android.tablet_generic.uis.LoginActivity;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.TableActivity;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Ordering jobs from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderingJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Picks the check type and fills what the people/table page asks for. */
    private IGROAMTabletActivity pickType(String type, String table, String covers) throws Exception {
        // Hands back the check-type screen the previous step opened; the type is chosen by the
        // text on its grid cell.
        CheckTypesActivity types = host.next(CheckTypesActivity.class);
        tap(types.findViewById(R.id.gridCheckType), type);
        if (table != null) {
            ((EditText) types.findViewById(R.id.txt_table)).setText(table);
        }
        // The Next button is not under the people field, so the loop climbs from that field
        // through its parents until it reaches a view that holds button_Next.
        View page = types.findViewById(R.id.txt_people);
        ((EditText) page).setText(covers);
        while (page.findViewById(R.id.button_Next) == null) {
            page = (View) page.getParent();
        }
        click(page.findViewById(R.id.button_Next));
        return host.next(IGROAMTabletActivity.class);
    }

    /**
     * Any test that needs an empty Dine In check starts here: check type 1, table 12, two covers,
     * nothing sent yet.
     */
    private IGROAMTabletActivity newCheck() throws Exception {
        host.logIn().findViewById(R.id.buttonFloor).performClick();
        return pickType("Dine In", "12", "2");
    }

    /** The view showing the text in a grid or list, as the app's adapter builds that cell. */
    private static View cell(View grid, String text) {
        // Each cell is built anew by the adapter with no view to recycle, so the view returned is
        // a fresh copy rather than one of the grid's children.
        AdapterView<?> list = (AdapterView<?>) grid;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = find(list.getAdapter().getView(i, null, (ViewGroup) grid), text);
            if (found != null) {
                return found;
            }
        }
        // Failing here with the missing text makes a wrong menu or item name show up plainly in
        // the test output.
        throw new AssertionError("no " + text);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; a partial
     * match does not count.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View grid, String text) {
        cell(grid, text).performClick();
        AppHost.waitUntil(() -> true, "idle");
    }

    private static void click(View view) {
        view.performClick();
        AppHost.waitUntil(() -> true, "idle");
    }

    private static void answer(int button) {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The count badge on a menu item's button. */
    private static String badge(View grid, String text) {
        // The badge sits beside the label, in the cell's parent; a hidden badge reads as "" so an
        // item that was never ordered gives an empty count.
        TextView qty = ((View) cell(grid, text).getParent()).findViewById(R.id.text_Qty);
        return qty.getVisibility() == View.VISIBLE ? qty.getText().toString() : "";
    }

    private static OrderObj check() {
        return OrderController.getInstance().activeObj;
    }

    private static String lines() {
        return lines(check());
    }

    /**
     * An item line is written as id, x, quantity, space, status and a semicolon, so two unsent
     * Fries give "103x2 stagging;"; a modifier is "+" and its id. The order of getItems is kept,
     * which is how the tests see where a line was placed.
     */
    private static String lines(OrderObj check) {
        StringBuilder s = new StringBuilder();
        for (IGROAMObj o : check.getItems()) {
            if (o instanceof OrderItemObj) {
                OrderItemObj l = (OrderItemObj) o;
                s.append(l.item_id).append('x').append(l.item_quantity).append(' ').append(l.status).append(';');
            } else {
                s.append('+').append(((ModifierItemObj) o).modifier_id).append(';');
            }
        }
        return s.toString();
    }

    /**
     * Opens the Food-Entrees menu first, because Fries is only on that menu's item grid.
     */
    private IGROAMTabletActivity orderFries(IGROAMTabletActivity order, int times) {
        tap(order.findViewById(R.id.gridMenusItems), "Food-Entrees");
        for (int i = 0; i < times; i++) {
            tap(order.findViewById(R.id.gridItems), "Fries");
        }
        return order;
    }

    /** SAVE/PRINT, then SAVE on the pre-authorisation question: back on the open checks. */
    private TableChecksActivity savePrint(IGROAMTabletActivity order) throws Exception {
        // The positive button of the question that follows SAVE/PRINT is its SAVE choice.
        click(order.findViewById(R.id.button_save_print));
        answer(AlertDialog.BUTTON_POSITIVE);
        return host.next(TableChecksActivity.class);
    }

    @Test
    public void newCheckButtonOpensOrderScreenForNewCheck() throws Exception {
        newCheck();
        // Dine In is stored as check type "1"; Take Out is "2" in the next test.
        assertEquals("1", check().checktype);
        assertEquals("12", check().table);
        assertEquals(2, check().people_number);
        assertTrue(check().isNew());
    }

    @Test
    public void tablesListStartsCheckForTappedTable() throws Exception {
        // Here the table comes from the tapped row, so pickType is given null and types no table
        // number.
        TableChecksActivity checks = host.logIn();
        click(checks.findViewById(R.id.buttonChecks));
        tap(checks.findViewById(R.id.gridTable), "7");
        pickType("Take Out", null, "3");
        assertEquals("7", check().table);
        assertEquals("2", check().checktype);
        assertEquals(3, check().people_number);
    }

    @Test
    public void tableScreenTakesTypedCoversForCheck() throws Exception {
        newCheck();
        // Switches straight to the table list screen; the covers typed there, 4, replace the 2
        // that newCheck set.
        IGROAMApplication.getInstance().displayView(Constant.IDX_TABLE_LIST_SCREEN);
        TableActivity tables = host.next(TableActivity.class);
        ((EditText) tables.findViewById(R.id.txt_people)).setText("4");
        click(tables.findViewById(R.id.button_Next));
        host.next(IGROAMTabletActivity.class);
        assertEquals(4, check().people_number);
    }

    @Test
    public void itemTapAddsLineCountedOnGrid() throws Exception {
        // Two taps on the same item raise one line's quantity to 2 instead of adding a second
        // line.
        IGROAMTabletActivity order = orderFries(newCheck(), 2);
        assertEquals("2", badge(order.findViewById(R.id.gridItems), "Fries"));
        assertEquals("103x2 stagging;", lines());
    }

    @Test
    public void choiceGroupModifiersGoUnderItemUpToGroupMaximum() throws Exception {
        IGROAMTabletActivity order = newCheck();
        tap(order.findViewById(R.id.gridMenusItems), "Food-Entrees");
        // Burger's Temperature group needs exactly one choice, so tapping Fries before choosing
        // one is refused with the minimum message and adds no Fries line.
        tap(order.findViewById(R.id.gridItems), "Burger");
        tap(order.findViewById(R.id.gridItems), "Fries");
        assertEquals("Temperature needs at least 1 choices.", dialogText());
        View mods = order.findViewById(R.id.gridModifier);
        tap(mods, "Medium");
        // A second Temperature choice goes over the group's maximum of one and is refused, so Rare
        // never reaches the check.
        tap(mods, "Rare");
        assertEquals("Temperature allows at most 1 choices.", dialogText());
        // Toppings is another group of the Burger; Cheese goes in it. The result holds only the
        // Burger with Medium and Cheese, so the Fries tap added nothing.
        tap(order.findViewById(R.id.gridChoiceGroupOfItem), "Toppings");
        tap(mods, "Cheese");
        assertEquals("+211;+202;101x1 stagging;", lines());
    }

    @Test
    public void drinkPrepOffersMenuWideModifiers() throws Exception {
        IGROAMTabletActivity order = newCheck();
        tap(order.findViewById(R.id.gridMenusItems), "Bar-Drinks");
        tap(order.findViewById(R.id.gridItems), "Beer");
        // Drink prep lists modifiers for the whole menu, so Lemon and No Ice attach to the Beer.
        click(order.findViewById(R.id.button_drink_prep));
        tap(order.findViewById(R.id.gridModifier), "Lemon");
        tap(order.findViewById(R.id.gridModifier), "No Ice");
        assertEquals("+901;+903;302x1 stagging;", lines());
    }

    @Test
    public void quantitySeatAndInstructionsChangeLine() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 1);
        // A long click on the item's cell opens the dialog for the line's quantity, seat and
        // instructions.
        cell(order.findViewById(R.id.gridItems), "Fries").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_Qty)).setText("3");
        ((EditText) dialog.findViewById(R.id.editText_Seat)).setText("2");
        ((EditText) dialog.findViewById(R.id.editText_SpecialInstruction)).setText("no salt");
        answer(AlertDialog.BUTTON_POSITIVE);
        OrderItemObj fries = (OrderItemObj) check().getItems().get(0);
        assertEquals(3, fries.item_quantity);
        assertEquals("2", fries.seat_number);
        assertEquals("no salt", fries.special_instruction);

        // The typed-special button reopens the instruction field holding the last instruction
        // given.
        click(order.findViewById(R.id.button_typed_special));
        assertEquals("no salt", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(R.id.editText_SpecialInstruction)).getText().toString());

        click(order.findViewById(R.id.button_recall_check));
        ExpandableListView list = order.findViewById(R.id.list_ItemChecks);
        View line = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // The recalled line's price is quantity times unit price, 3 x 4.50 = 13.50, shown with a
        // leading space.
        assertEquals(" $13.50", ((TextView) line.findViewById(R.id.item_price)).getText().toString()); // 3 x 4.50
        click(line.findViewById(R.id.add_btn));
        assertEquals(4, fries.item_quantity);
        // Each remove lowers the quantity by one; at 4 removes the quantity reaches 0 and the line
        // leaves the check.
        for (int i = 0; i < 4; i++) {
            click(line.findViewById(R.id.remove_btn));
        }
        assertEquals("", lines());
    }

    @Test
    public void longPressOnItemOpensOptionsWithoutAddingAnother() throws Exception {
        ViewGroup grid = orderFries(newCheck(), 1).findViewById(R.id.gridItems);
        View fries = null;
        // Searches the grid's own children, unlike cell, because the touch events below are
        // dispatched to that view.
        for (int i = 0; fries == null && i < grid.getChildCount(); i++) {
            fries = find(grid.getChildAt(i), "Fries");
        }
        fries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Two seconds is well past the platform's long-press timeout, so the up event must not
        // also count as a tap; the check still holds one Fries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // held past the long-press time
        fries.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.waitUntil(() -> true, "idle");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText_Qty) != null);
        assertEquals("103x1 stagging;", lines());
    }

    @Test
    public void zeroQuantityIsRefusedAndLineKeepsItsQuantity() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 1);
        cell(order.findViewById(R.id.gridItems), "Fries").performLongClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText_Qty)).setText("0");
        // Quantity 0 is refused with the invalid-quantity message and the line keeps its quantity
        // of 1.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(order.getString(R.string.spe_ins_invalid_qty), dialogText());
        assertEquals("103x1 stagging;", lines());
    }

    @Test
    public void savePrintSendsCheckAndListsIt() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 2);
        cell(order.findViewById(R.id.gridItems), "Fries").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_Qty)).setText("2"); // Enter fills an empty quantity with 1
        ((EditText) dialog.findViewById(R.id.editText_Seat)).setText("2");
        EditText instruction = dialog.findViewById(R.id.editText_SpecialInstruction);
        instruction.append("no salt");
        // Enter between the two pieces of text puts them on separate instruction lines, which the
        // receipt later shows as "no salt" and "extra crispy".
        instruction.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        instruction.append("extra crispy");
        answer(AlertDialog.BUTTON_POSITIVE);
        tap(order.findViewById(R.id.gridItems), "Burger");
        tap(order.findViewById(R.id.gridModifier), "Medium");
        tap(order.findViewById(R.id.gridChoiceGroupOfItem), "Toppings");
        tap(order.findViewById(R.id.gridModifier), "Cheese");
        TableChecksActivity checks = savePrint(order);
        // The server numbers the new check 1003 when it is saved; every line then reads sent.
        assertEquals("1003", check().order_id);
        assertEquals("+211;+202;101x1 sent;103x2 sent;", lines());
        // Throws if the open checks have no row for #1003, so this line checks the saved check is
        // listed.
        cell(checks.findViewById(R.id.gridTable), "#1003");
        String receipt = check().receipt_text; // priced by the stand-in from what SendCheck carried
        // Cheese is printed under the Burger it belongs to, and the Fries line shows 2 x 4.50 =
        // 9.00 followed by its seat and both instruction lines.
        assertTrue(receipt.contains("   Cheese                     1.00\n2 Fries                       9.00\n   Seat 2\n   no salt\n   extra crispy\n"));
        assertTrue(receipt.contains("Total                        24.36\nOPEN"));
    }

    @Test
    public void instructionWithAccentsReachesServerAsTyped() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 1);
        cell(order.findViewById(R.id.gridItems), "Fries").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_Qty)).setText("1");
        ((EditText) dialog.findViewById(R.id.editText_SpecialInstruction)).setText("crème brûlée");
        answer(AlertDialog.BUTTON_POSITIVE);
        savePrint(order);
        // Accented letters must survive the request and come back unchanged in the receipt.
        assertTrue(check().receipt_text.contains("   crème brûlée\n"));
    }

    @Test
    public void recallReordersSentLineAndCancelRemovesStagedItemsOrCheck() throws Exception {
        TableChecksActivity checks = savePrint(orderFries(newCheck(), 1));
        click(checks.findViewById(R.id.buttonMenus));
        IGROAMTabletActivity order = host.next(IGROAMTabletActivity.class);
        click(order.findViewById(R.id.button_recall_check));
        ExpandableListView list = order.findViewById(R.id.list_ItemChecks);
        // Tapping the sent Fries line and confirming stages a copy of it, listed before the sent
        // line.
        click(list.getExpandableListAdapter().getGroupView(0, true, null, list));
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("103x1 stagging;103x1 sent;", lines());
        click(order.findViewById(R.id.button_cancel));
        // The negative button removes only the staged lines and keeps the sent one.
        answer(AlertDialog.BUTTON_NEGATIVE); // Remove Staged Items
        assertEquals("103x1 sent;", lines());

        click(order.findViewById(R.id.button_newcheck));
        host.next(TableChecksActivity.class).findViewById(R.id.buttonFloor).performClick();
        order = orderFries(pickType("Dine In", "3", "1"), 1);
        OrderObj unsent = check();
        // This check was never sent; Remove Check drops it from the controller's list of checks.
        click(order.findViewById(R.id.button_cancel));
        answer(AlertDialog.BUTTON_POSITIVE); // Remove Check
        host.next(TableChecksActivity.class);
        assertFalse(OrderController.getInstance().dataArr.contains(unsent));
    }

    @Test
    public void reorderedLineKeepsItsModifiersAfterAnotherItemWasAddedTwice() throws Exception {
        IGROAMTabletActivity order = newCheck();
        tap(order.findViewById(R.id.gridMenusItems), "Food-Entrees");
        tap(order.findViewById(R.id.gridItems), "Burger");
        tap(order.findViewById(R.id.gridModifier), "Medium");
        click(savePrint(order).findViewById(R.id.buttonMenus));
        order = orderFries(host.next(IGROAMTabletActivity.class), 2);
        click(order.findViewById(R.id.button_recall_check));
        ExpandableListView list = order.findViewById(R.id.list_ItemChecks);
        // Group 0 is the newer Fries line, so the sent Burger is group 1; modifiers are not groups
        // of their own.
        click(list.getExpandableListAdapter().getGroupView(1, true, null, list)); // the sent Burger
        answer(AlertDialog.BUTTON_POSITIVE);
        // The staged copy keeps the Burger's Medium modifier and is placed before the Fries lines
        // added after it.
        assertEquals("+202;101x1 stagging;103x2 stagging;+202;101x1 sent;", lines());
    }

    @Test
    public void saveTotalOnOpenChecksSendsAndOpensReceipt() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 1);
        click(order.findViewById(R.id.button_newcheck));
        TableChecksActivity checks = host.next(TableChecksActivity.class);
        TextView save = checks.findViewById(R.id.buttonSave);
        // An unsent check makes the open checks' save button read SAVE/TOTAL; pressing it sends
        // the check and opens its receipt.
        assertEquals("SAVE/TOTAL", save.getText().toString());
        click(save);
        RecieptActivity receipt = host.next(RecieptActivity.class);
        assertEquals("1003", check().order_id);
        assertTrue(((TextView) receipt.findViewById(R.id.txt_reciept)).getText().toString().contains("1 Fries"));
    }

    @Test
    public void pushSendsEveryStagedCheck() throws Exception {
        IGROAMTabletActivity order = orderFries(newCheck(), 1);
        OrderObj first = check();
        click(order.findViewById(R.id.button_newcheck));
        host.next(TableChecksActivity.class).findViewById(R.id.buttonFloor).performClick();
        order = orderFries(pickType("Take Out", "4", "1"), 2);
        OrderObj second = check();
        click(order.findViewById(R.id.button_newcheck));
        click(host.next(TableChecksActivity.class).findViewById(R.id.buttonPushAll));
        // Pushing runs in the background, so the test waits until both checks have numbers before
        // reading them.
        AppHost.waitUntil(() -> !second.isNew() && !first.isNew(), "both checks are numbered");
        assertEquals("1004", first.order_id);
        assertEquals("103x2 sent;", lines(second));
    }

    @Test
    public void receiptOfSavedCheckGoesBackToItsLines() throws Exception {
        TableChecksActivity checks = savePrint(orderFries(newCheck(), 1));
        TextView receiptButton = checks.findViewById(R.id.buttonSave);
        // Once the check is sent the same button reads RECEIPT and only shows the receipt.
        assertEquals("RECEIPT", receiptButton.getText().toString());
        click(receiptButton);
        RecieptActivity receipt = host.next(RecieptActivity.class);
        assertTrue(((TextView) receipt.findViewById(R.id.txt_reciept)).getText().toString().startsWith("Check 1003"));
        click(receipt.findViewById(R.id.button_viewcheck));
        IGROAMTabletActivity order = host.next(IGROAMTabletActivity.class);
        // View Check comes back to the order screen on its first page, with the check's single
        // line listed.
        assertEquals(0, order.pageSelectedIndex);
        ExpandableListView list = order.findViewById(R.id.list_ItemChecks);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void secondSaveSendsOnlyNewLines() throws Exception {
        click(savePrint(orderFries(newCheck(), 1)).findViewById(R.id.buttonMenus));
        IGROAMTabletActivity order = orderFries(host.next(IGROAMTabletActivity.class), 2);
        savePrint(order);
        // The second save sends only the new line of two Fries; the receipt lists the earlier line
        // first and then the new one.
        assertEquals("103x2 sent;103x1 sent;", lines());
        assertTrue(check().receipt_text.contains("1 Fries                       4.50\n2 Fries                       9.00\n\n"));
    }

    @Test
    public void loggingInAgainReplacesConfiguredModifiers() throws Exception {
        // The buttonAddItems view is the LOGOUT button on this screen.
        click(host.logIn().findViewById(R.id.buttonAddItems)); // LOGOUT
        answer(AlertDialog.BUTTON_POSITIVE);
        AppHost.typeLogin(host.next(LoginActivity.class), "1234", "1234");
        host.next(TableChecksActivity.class);
        // The second login must replace the modifier list it loads, not add to it: the count stays
        // 13.
        assertEquals(13, ModifierController.getInstance().dataArr.size());
    }
}
