/*
 * Works the receipt screen of open check 1001, which has 28.15 due: cash, room and house-account
 * payments, pre-authorisation, tips, signature, email, printing and the cash drawer. openReceipt
 * logs in, selects the check on the open checks list and opens its receipt; the tests then turn on
 * the payment buttons they need through PrefStore before that screen is shown. Requests run off
 * the main thread, so results are awaited with AppHost.waitUntil on the receipt text or the latest
 * dialog. The static helpers openReceipt, shown and alert take no test state, so other tests can
 * call them too.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.controller.OpenCheckController;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.data.OrderObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.uis.InteractiveActivity;
import com.welverex.android.tablet_generic.uis.PrefStore;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.RoomAccountsActivity;
import com.welverex.android.tablet_generic.uis.SignFormActivity;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.uis.paint.Panel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

/** Payments and the other jobs of the receipt screen, on open check 1001 (28.15 due). */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /** Logs in, taps the open check's row and its RECEIPT button. */
    static RecieptActivity openReceipt(AppHost host, String number) throws Exception {
        TableChecksActivity checks = host.logIn();
        ListView list = checks.findViewById(R.id.gridTable);
        // The open checks load in the background; the rows are only read once the list has any.
        AppHost.waitUntil(() -> list.getAdapter().getCount() > 0, "the open checks");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter, and the one whose label is "#" plus the
            // number has its check button clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.btnCheckID)).getText().toString().equals("#" + number))
                row.findViewById(R.id.btnCheckID).performClick();
        }
        checks.findViewById(R.id.buttonSave).performClick();
        return host.next(RecieptActivity.class);
    }

    /** The receipt text the screen shows, without its indents. */
    static String shown(Activity receipt) {
        // Runs of spaces become one space, so "Cash    28.15" is matched as "Cash 28.15" whatever
        // the column widths are.
        return ((TextView) receipt.findViewById(R.id.txt_reciept)).getText().toString().replaceAll(" +", " ");
    }

    /** The text of the dialog shown last. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null)
            return "";
        // Some dialogs show their text in a custom layout under R.id.text and have no plain
        // message, so that view is read first.
        TextView custom = d.findViewById(R.id.text);
        return custom != null ? custom.getText().toString() : String.valueOf(shadowOf(d).getMessage());
    }

    private RecieptActivity paidInCash() throws Exception {
        PrefStore.setCash(host.app, true);
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_Cash).performClick();
        // The cash request runs in the background; the receipt shows PAID once the server has
        // taken it.
        AppHost.waitUntil(() -> shown(r).contains("PAID"), "the cash payment");
        return r;
    }

    @Test
    public void cashPaysAmountDueAndClosedCheckLeavesOpenList() throws Exception {
        RecieptActivity r = paidInCash();
        assertTrue(shown(r).contains("Cash 28.15\n Change 0.00\nPAID"));
        // Asks the server for the open checks directly, so the test sees the server's list and not
        // just the screen's.
        String open = MiscUtils.callSoap("GetOpenChecks", OpenCheckController.getInstance().createIGRRequest(), null);
        assertFalse(open.contains("\"1001\""));
        assertTrue(open.contains("\"1002\""));
        r.findViewById(R.id.button_main).performClick(); // CHECKS
        ListView list = host.next(TableChecksActivity.class).findViewById(R.id.gridTable);
        // Only check 1002 is left open, so the list back on CHECKS has one row.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Types the room number, looks it up and taps the account at pos. */
    private RoomAccountsActivity pickRoom(String room, int pos) throws Exception {
        RoomAccountsActivity rooms = host.next(RoomAccountsActivity.class);
        ((EditText) rooms.findViewById(R.id.txt_item_room_number)).setText(room);
        rooms.findViewById(R.id.button_VerifyRoom).performClick();
        ListView accounts = rooms.findViewById(R.id.accounts_list);
        // The accounts list gets its adapter only when the room lookup returns, so clicking
        // earlier would find no rows.
        AppHost.waitUntil(() -> accounts.getAdapter() != null, "the room's accounts");
        accounts.performItemClick(null, pos, pos);
        return rooms;
    }

    private RecieptActivity paidByRoom() throws Exception {
        PrefStore.setRoom(host.app, true);
        openReceipt(host, "1001").findViewById(R.id.button_roomInquiry).performClick();
        // Room 101's account at position 1 is the one charged, shown on the receipt as RM-1001-1.
        pickRoom("101", 1);
        return host.next(RecieptActivity.class);
    }

    @Test
    public void roomChargeToChosenAccount() throws Exception {
        assertTrue(shown(paidByRoom()).contains("Room Charge RM-1001-1 28.15\n Tip 0.00\nPAID"));
    }

    @Test
    public void roomAccountThatMayNotBeChargedIsRefused() throws Exception {
        PrefStore.setRoom(host.app, true);
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_roomInquiry).performClick();
        RoomAccountsActivity rooms = pickRoom("102", 0);
        // Room 102's first account may not be charged, so the app refuses it and stays on the
        // account screen.
        assertEquals("The account DOE/JANE does not permit charges", alert());
        // No activity was started and the account screen is not closing, so no payment went ahead.
        assertTrue(shadowOf(host.app).getNextStartedActivity() == null && !rooms.isFinishing());
    }

    /** Types the account number on the house-account screen and presses its button. */
    private static void typeAccount(InteractiveActivity account, String number) {
        ((EditText) account.findViewById(R.id.txt_item_room_number)).setText(number);
        account.findViewById(R.id.button_VerifyRoom).performClick();
    }

    @Test
    public void houseAccountChargedAndUnknownNumberDeclined() throws Exception {
        PrefStore.setInteractive(host.app, true);
        openReceipt(host, "1001").findViewById(R.id.button_interactive).performClick();
        InteractiveActivity account = host.next(InteractiveActivity.class);
        typeAccount(account, "9999");
        // An unknown number is declined in a dialog and the screen stays open, so the same screen
        // then takes 7001.
        AppHost.waitUntil(() -> alert().equals("House account 9999 is not on file"), "the decline");
        typeAccount(account, "7001");
        assertTrue(shown(host.next(RecieptActivity.class)).contains("House Account HA-1001-1 28.15\n Tip 0.00\nPAID"));
    }

    @Test
    public void roomPreAuthThenPayModifiesAuthorisation() throws Exception {
        PrefStore.setRoom(host.app, true);
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_PreAuth).performClick();
        RoomAccountsActivity rooms = pickRoom("101", 0);
        // Robolectric does not pass a finished activity's result back on its own, so the test
        // waits for the room screen to finish and hands its result to the receipt.
        AppHost.waitUntil(rooms::isFinishing, "the pre-authorisation");
        shadowOf(r).receiveResult(rooms.getIntent(), shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        TextView preAuth = r.findViewById(R.id.button_PreAuth);
        // After a pre-authorisation the button reads MOD AUTH and the check stays OPEN until it is
        // paid.
        AppHost.waitUntil(() -> preAuth.getText().toString().equals(r.getString(R.string.btn_MOD_AUTH)), "MOD AUTH");
        assertTrue(shown(r).endsWith("OPEN\n"));
        // Paying by room after the pre-authorisation charges the full 28.15 with no tip.
        r.findViewById(R.id.button_roomInquiry).performClick();
        AppHost.waitUntil(() -> shown(r).contains("Room Charge RM-1001-1 28.15\n Tip 0.00\nPAID"), "the charge");
    }

    @Test
    public void houseAccountPreAuthChosenInQuickActionThenPaid() throws Exception {
        PrefStore.setPreAuthCC(host.app, true);
        PrefStore.setInteractive(host.app, true);
        openReceipt(host, "1001").findViewById(R.id.button_PreAuth).performClick();
        ViewGroup kinds = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
        // The popup lists credit card, room and house account in that order, so child 2 is the
        // house account.
        kinds.getChildAt(2).performClick(); // credit card, room, house account
        InteractiveActivity account = host.next(InteractiveActivity.class);
        // Opened for a pre-authorisation, the house-account screen's button reads Auth instead of
        // charging.
        assertEquals("Auth", ((TextView) account.findViewById(R.id.button_VerifyRoom)).getText().toString());
        typeAccount(account, "7001");
        RecieptActivity r = host.next(RecieptActivity.class);
        assertTrue(shown(r).endsWith("OPEN\n"));
        r.findViewById(R.id.button_interactive).performClick();
        AppHost.waitUntil(() -> shown(r).contains("House Account HA-1001-1 28.15\n Tip 0.00\nPAID"), "the charge");
    }

    @Test
    public void tipIsAddedToWhatIsTendered() throws Exception {
        PrefStore.setTip(host.app, true);
        PrefStore.setInteractive(host.app, true);
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_SpecialInstruction).performClick(); // TIP
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        EditText amount = tip.findViewById(R.id.txtTip);
        for (String key : new String[] {"0", "4", "3", "5"}) {
            amount.append(key); // the empty field takes a first key as tenths, then shifts each key in: 4.35
        }
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // tip_amount is held in cents: 4.35 is 435.
        assertEquals(435, OrderController.getInstance().activeObj.payment.tip_amount);
        r.findViewById(R.id.button_interactive).performClick();
        typeAccount(host.next(InteractiveActivity.class), "7001");
        assertTrue(shown(host.next(RecieptActivity.class)).contains("House Account HA-1001-1 28.15\n Tip 4.35\nPAID"));
    }

    /** Opens the receipt's TIP dialog and types the keys into its field. */
    private AlertDialog typeTip(String... keys) throws Exception {
        PrefStore.setTip(host.app, true);
        openReceipt(host, "1001").findViewById(R.id.button_SpecialInstruction).performClick(); // TIP
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        EditText amount = tip.findViewById(R.id.txtTip);
        for (String key : keys) {
            amount.append(key);
        }
        return tip;
    }

    @Test
    public void cancelledTipIsNotKept() throws Exception {
        AlertDialog tip = typeTip("0", "4", "3", "5");
        // Typing alone already sets the tip to 435, so this shows Cancel puts it back to 0 rather
        // than never keeping it.
        assertEquals(435, OrderController.getInstance().activeObj.payment.tip_amount);
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.waitUntil(() -> true, "idle");
        assertEquals(0, OrderController.getInstance().activeObj.payment.tip_amount);
    }

    @Test
    public void tipIsTakenOnDeviceWithDecimalComma() throws Exception {
        // Locale.GERMANY writes decimals with a comma; the default is put back in finally so later
        // tests are unaffected.
        Locale given = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            typeTip("0", "4", "3", "5").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } finally {
            Locale.setDefault(given);
        }
        assertEquals(435, OrderController.getInstance().activeObj.payment.tip_amount);
    }

    @Test
    public void tipTypedAfterLonePointIsTaken() throws Exception {
        // A lone point typed first still leads to 4.35, the same as starting with 0.
        typeTip(".", "4", "3", "5").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(435, OrderController.getInstance().activeObj.payment.tip_amount);
    }

    private static void touch(View v, int action, float x, float y) {
        // Each event has down time and event time 0; only the action and the point change.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureIsSavedAndMailedWithReceipt() throws Exception {
        PrefStore.setSign(host.app, true);
        PrefStore.setPREF_igroam_email_receipt(host.app, "desk@hotel.example");
        paidByRoom().findViewById(R.id.button_sign).performClick();
        SignFormActivity sign = host.next(SignFormActivity.class);
        Panel board = sign.findViewById(R.id.img_sign_board);
        touch(board, MotionEvent.ACTION_DOWN, 10, 20);
        touch(board, MotionEvent.ACTION_MOVE, 60, 20);
        // One stroke along y = 20 from x = 10 to x = 90, so the pixel (50, 20) lies on it and (50,
        // 35) lies below it on the background.
        touch(board, MotionEvent.ACTION_UP, 90, 20);
        // The device gives the board its surface; the panel's thread then draws the strokes.
        shadowOf(board).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, 100, 40);
        // The new bitmap starts black: wait for the white background and the stroke on it.
        AppHost.waitUntil(() -> board.getPictureBitmap().getPixel(50, 35) == Color.WHITE
                && board.getPictureBitmap().getPixel(50, 20) == Color.BLACK, "the stroke drawn");
        sign.findViewById(R.id.btn_next).performClick(); // EMAIL

        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@hotel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("PAID"));
        // The mailed attachment is the signature saved as a PNG file: opaque black on the stroke
        // and opaque white beside it.
        BufferedImage png = ImageIO.read(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals(0xff000000, png.getRGB(50, 20));
        assertEquals(0xffffffff, png.getRGB(50, 35));
        // Sending the mail closes the signature screen.
        assertTrue(sign.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureBoardDrawsAgainAfterItsSurfaceIsRecreated() throws Exception {
        PrefStore.setSign(host.app, true);
        paidByRoom().findViewById(R.id.button_sign).performClick();
        Panel board = host.next(SignFormActivity.class).findViewById(R.id.img_sign_board);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(board).getFakeSurfaceHolder();
        // The board gets a 100 by 40 surface before it is destroyed, so the test covers a surface
        // made a second time.
        surface.emitSurfaceChanged(PixelFormat.RGB_565, 100, 40);
        // The app goes to the background and comes back: the surface is destroyed and made anew.
        surface.getCallbacks().forEach(c -> c.surfaceDestroyed(surface));
        surface.emitSurfaceChanged(PixelFormat.RGB_565, 100, 40);
        // The board must be drawn again on the new surface, white first, and then take a new
        // stroke.
        AppHost.waitUntil(() -> board.getPictureBitmap().getPixel(50, 35) == Color.WHITE, "the board drawn");
        touch(board, MotionEvent.ACTION_DOWN, 10, 20);
        touch(board, MotionEvent.ACTION_MOVE, 60, 20);
        touch(board, MotionEvent.ACTION_UP, 90, 20);
        AppHost.waitUntil(() -> board.getPictureBitmap().getPixel(50, 20) == Color.BLACK, "the stroke drawn");
        // Destroying the surface at the end stops the panel's drawing thread from running past the
        // test.
        surface.getCallbacks().forEach(c -> c.surfaceDestroyed(surface));
    }

    @Test
    public void emailReceipt() throws Exception {
        PrefStore.setPREF_igroam_email_receipt(host.app, "desk@hotel.example");
        RecieptActivity r = paidInCash();
        r.findViewById(R.id.button_email).performClick();
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("desk@hotel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail's body is the check's receipt text exactly, and the app then reports that the
        // mail was sent.
        assertEquals(OrderController.getInstance().activeObj.receipt_text, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(r.getString(R.string.email_sent), alert());
    }

    @Test
    public void printSendsReceiptToPrinterAndReportsOneUnreachable() throws Exception {
        PrefStore.setPrint(host.app, true);
        PrefStore.setTCPIP(host.app, true);
        // Port 0 takes any free port on the loopback address, with a queue of one connection for
        // the app's single print job.
        ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        PrefStore.setPREF_igroam_printer_ip_address(host.app, "127.0.0.1");
        PrefStore.setPREF_igroam_printer_tcpip_port(host.app, "" + printer.getLocalPort());
        RecieptActivity r = openReceipt(host, "1001");
        // Reads everything the app sends on one connection until it closes; get() below blocks
        // until the print has been sent.
        FutureTask<String> printed = new FutureTask<>(() -> {
            try (Socket s = printer.accept()) {
                return new String(s.getInputStream().readAllBytes());
            }
        });
        new Thread(printed).start();
        r.findViewById(R.id.button_print).performClick();
        // The printed bytes are the receipt text between fixed printer commands, with nothing else
        // added.
        assertEquals("^XA^FO20,20^A0N,25,25^FD" + OrderController.getInstance().activeObj.receipt_text + "^FS^XZ", printed.get());

        // With the socket closed no printer listens on the port, so the second print must report
        // that it cannot connect.
        printer.close();
        r.findViewById(R.id.button_print).performClick();
        assertEquals("Cannot open the connection to printer", alert());
    }

    @Test
    public void cashDrawerOpensOnlyWithItsPassword() throws Exception {
        PrefStore.setPREF_igroam_is_cash_drawer(host.app, true);
        PrefStore.setPREF_igroam_cash_drawer(host.app, "127.0.0.1");
        paidInCash().findViewById(R.id.button_cash_drawer).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.texteditText)).setText("9999");
        ask.findViewById(R.id.texteditSubmit).performClick();
        // A wrong password keeps the dialog open and sends nothing; 1234 opens the drawer.
        assertTrue(ask.isShowing());
        ((EditText) ask.findViewById(R.id.texteditText)).setText("1234");
        ask.findViewById(R.id.texteditSubmit).performClick();
        AppHost.waitUntil(() -> alert().contains("<message>Cash drawer 127.0.0.1 opened</message>"), "the drawer's answer");
    }

    @Test
    public void cashThatCannotBeSentAfterDrawerOpenedIsNotPaid() throws Exception {
        PrefStore.setCash(host.app, true);
        PrefStore.setPREF_igroam_is_cash_drawer(host.app, true);
        PrefStore.setPREF_igroam_cash_drawer(host.app, "127.0.0.1");
        RecieptActivity r = openReceipt(host, "1001");
        r.findViewById(R.id.button_cash_drawer).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.texteditText)).setText("1234");
        ask.findViewById(R.id.texteditSubmit).performClick();
        AppHost.waitUntil(() -> alert().contains("opened"), "the drawer's answer");
        // The drawer is already open here; with the server address cleared, the cash request
        // cannot be made.
        PrefStore.setPREF_igroam_url(host.app, ""); // no server address: the request cannot be made
        r.findViewById(R.id.button_Cash).performClick();
        OrderObj check = OrderController.getInstance().activeObj;
        // Waits for either outcome so a wrongly closed check fails the assertion instead of timing
        // out.
        AppHost.waitUntil(() -> alert().startsWith("Network issue") || check.isClosed(), "the cash request's outcome");
        assertFalse(check.isClosed());
    }

    @Test
    public void cashWithoutNetworkIsNotPaid() throws Exception {
        PrefStore.setCash(host.app, true);
        RecieptActivity r = openReceipt(host, "1001");
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app must report a network issue and leave the check open.
        shadowOf(cm).setActiveNetworkInfo(null);
        r.findViewById(R.id.button_Cash).performClick();
        OrderObj check = OrderController.getInstance().activeObj;
        AppHost.waitUntil(() -> alert().startsWith("Network issue") || check.isClosed(), "the cash request's outcome");
        assertFalse(check.isClosed());
        // Waits until no thread is still inside callSoap, so a request left running does not reach
        // into the next test.
        AppHost.waitUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getMethodName().equals("callSoap"))), "the request thread ends");
    }
}
