/*
 * Login, settings and open-checks tests, each run from the app's launcher against its own
 * StandInServer through the AppHost rule. Helpers read back the configuration the controllers
 * hold, log out and in again, open the admin settings, and find a row of the checks list by check
 * number. Another helper sends SOAP requests as another tablet would, so the server's checks
 * change between refreshes. Every screen is reached through host.next, in the order the app starts
 * them.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welverex.android.tablet_generic.controller.CheckTypeController;
import com.welverex.android.tablet_generic.controller.ChoiceGroupController;
import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.controller.MenuItemController;
import com.welverex.android.tablet_generic.controller.ModifierController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.controller.TenderController;
import com.welverex.android.tablet_generic.data.ItemObj;
import com.welverex.android.tablet_generic.http.MiscUtils;
import com.welverex.android.tablet_generic.uis.CheckDetailsController;
import com.welverex.android.tablet_generic.uis.LoginActivity;
import com.welverex.android.tablet_generic.uis.PrefStore;
import com.welverex.android.tablet_generic.uis.SettingsView;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** Log in, settings, the open-checks screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsChecksJobsTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The employees used here have the same ID and password.
     */
    private TableChecksActivity logIn(Activity login, String id) throws Exception {
        AppHost.typeLogin(login, id, id);
        return host.next(TableChecksActivity.class);
    }

    /** What the app holds of the configuration: each list's size, then an item with its choice groups. */
    private static List<Object> configuration() {
        ItemObj burger = MenuItemController.getInstance().getItem("101");
        return Arrays.asList(MenuController.getInstance().dataArr.size(), MenuItemController.getInstance().dataArr.size(),
                ChoiceGroupController.getInstance().dataArr.size(), ModifierController.getInstance().dataArr.size(),
                TenderController.getInstance().dataArr.size(), CheckTypeController.getInstance().dataArr.size(),
                burger.item_base_price, burger.choice_groups, ChoiceGroupController.getInstance().getItem("10").modifiers.size());
    }

    /** Logs out from the open-checks screen and in again. */
    private TableChecksActivity logOutAndIn(TableChecksActivity checks) throws Exception {
        // On the open-checks screen buttonAddItems logs out, and the dialog's positive button
        // confirms it.
        checks.findViewById(R.id.buttonAddItems).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out starts LoginActivity, which next must consume before the login.
        return logIn(host.next(LoginActivity.class), "1234");
    }

    @Test
    public void loginLoadsConfigurationAndOpensChecks() throws Exception {
        TableChecksActivity checks = logIn(host.launch(), "1234");
        assertEquals("Alice", SessionController.getInstance().loginUser.name);
        List<Object> downloaded = configuration();
        // Index 4 is the tender count and index 5 the check-type count.
        assertEquals(4, downloaded.get(4));
        assertEquals(2, downloaded.get(5));
        // Indices 6 to 8 are the burger's base price 1250, its choice groups 10 and 11, and the
        // three modifiers of group 10.
        assertEquals(Arrays.asList(1250, Arrays.asList("10", "11"), 3), downloaded.subList(6, 9));
        File saved = new File(IGROAMApplication.getFolderInSDCARD(), "igroam_config.xml");
        // setLastModified returns false for a missing file, so this also proves the download was
        // saved; the old time then marks it.
        assertTrue(saved.setLastModified(1000));

        // The configuration is current: the next log-in reads the stored copy and does not rewrite it.
        checks = logOutAndIn(checks);
        assertEquals(downloaded, configuration());
        // An unchanged time shows the file was only read, and the equal snapshot shows it was read
        // correctly.
        assertEquals(1000, saved.lastModified());

        // Taken before the server's configuration changed: downloaded and stored again.
        SessionController.getInstance().config.last_config_time = "05/31/2026 09:00";
        logOutAndIn(checks);
        assertEquals(downloaded, configuration());
        // A newer time shows the file was written again, and the equal snapshot shows the new
        // download gave the same data.
        assertTrue(saved.lastModified() > 1000);
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysOnLogin() throws Exception {
        AppHost.typeLogin(host.launch(), "1234", "9999");
        // Both a dialog and a non-empty message are required before the text is read.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0, "the server's answer");
        assertEquals("Invalid employee ID or password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // A refused login leaves loginUser without a valid session.
        assertFalse(SessionController.getInstance().loginUser.isSessionValid());
    }

    @Test
    public void emptyIdIsRefusedByTheApp() throws Exception {
        // No waitUntil: the empty ID is refused at once, without a reply from the server.
        AppHost.typeLogin(host.launch(), "", "1234");
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text);
        assertEquals("Please enter your ID", message.getText().toString());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /**
     * Opens the admin password dialog from SETTINGS, submits the password and returns the dialog,
     * so callers can see whether it is still showing.
     */
    private static Dialog askAdminPassword(Activity login, String password) {
        login.findViewById(R.id.btn_settings).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.texteditText)).setText(password);
        ask.findViewById(R.id.texteditSubmit).performClick();
        return ask;
    }

    @Test
    public void changedServerAddressIsKeptAndUsedByTheNextLogin() throws Exception {
        // A second server on its own port; the test moves the app to it through the settings
        // screen.
        StandInServer moved = new StandInServer(0);
        moved.start();
        try {
            askAdminPassword(host.launch(), "1234");
            SettingsView settings = host.next(SettingsView.class);
            // Clicking a preference needs its list position, so the loop finds the row whose
            // adapter item is the igroam_url preference.
            ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
            for (int i = 0; i < rows.getCount(); i++)
                if (rows.getItem(i) == settings.findPreference("igroam_url"))
                    settings.getListView().performItemClick(null, i, i);
            // Clicking that row opens the preference's edit dialog, whose text field has the id
            // android.R.id.edit.
            AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(android.R.id.edit)).setText("127.0.0.1:" + moved.getPort());
            edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs what the dialog's OK posted before SAVE is pressed.
            shadowOf(Looper.getMainLooper()).idle();
            settings.findViewById(R.id.btn_save).performClick();
            assertEquals("127.0.0.1:" + moved.getPort(), PrefStore.getPREF_igroam_url());

            // Bob's name then proves the login went to the new address.
            host.server.stop(); // only the server at the new address answers
            logIn(host.next(LoginActivity.class), "5678");
            assertEquals("Bob", SessionController.getInstance().loginUser.name);
        } finally {
            // Stopped in finally so that a failed assertion still frees its port.
            moved.stop();
        }
    }

    @Test
    public void wrongAdminPasswordDoesNotOpenSettings() throws Exception {
        Dialog ask = askAdminPassword(host.launch(), "4321");
        // The dialog stays open with its error text, and no screen is started.
        assertTrue(ask.isShowing());
        assertEquals("Please input correct admin password",
                ((TextView) ask.findViewById(R.id.texteditErrorMsg)).getText().toString());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** The row of the checks list that shows the check number, or null. */
    private static View row(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.btnCheckID)).getText().toString().equals("#" + number))
                return row;
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A request from another tablet, sent through the app's own SOAP transport. */
    private static void otherTablet(String checkXML) {
        SoapObject request = new SoapObject("SMC", "SendCheck");
        request.addProperty("ClientID", "15");
        request.addProperty("UDID", "11");
        request.addProperty("UserID", "5678");
        request.addProperty("CheckXML", "[process-order-request-Body][process-order-request]" + checkXML
                + "[/process-order-request][/process-order-request-Body]");
        MiscUtils.callSoap("SendCheck", request, null);
    }

    @Test
    public void openChecksListedRefreshedAndShown() throws Exception {
        TableChecksActivity checks = logIn(host.launch(), "1234");
        ListView list = checks.findViewById(R.id.gridTable);
        // The list fills from a background request, so its count is waited for.
        AppHost.waitUntil(() -> list.getAdapter().getCount() == 2, "the open checks");
        assertEquals(" 12", text(row(list, "1001"), R.id.textTable));
        assertEquals(" 5", text(row(list, "1002"), R.id.textTable));

        // Another tablet opens a check at table 7 and pays check 1002; Refresh asks the server again.
        otherTablet("[order-header][table-name]7[/table-name][employee-id]5678[/employee-id][/order-header]");
        otherTablet("[order-header][order-number]1002[/order-number][/order-header]"
                + "[order-payment][payment-data][tender-id]1[/tender-id][tender-amount-total]1100[/tender-amount-total][/payment-data][/order-payment]");
        checks.findViewById(R.id.buttonRefresh).performClick();
        // Waits for 1002 to disappear rather than on the count, which is 2 both before and after
        // the refresh.
        AppHost.waitUntil(() -> row(list, "1002") == null, "the refreshed list");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(" 7", text(row(list, "1003"), R.id.textTable));

        row(list, "1001").findViewById(R.id.btnCheckID).performClick();
        // Tapping the number swaps the screen's controller in place; no new activity is started.
        assertTrue(checks.controller instanceof CheckDetailsController);
        View header = checks.getWindow().getDecorView();
        assertEquals("CHECK: 1001", text(header, R.id.textCheckID));
        assertEquals("TABLE: 12", text(header, R.id.textTable));
        assertEquals("SERVER: Alice", text(header, R.id.textServerName));
        assertEquals("TOTAL: 28.15", text(header, R.id.textTotal)); // 12.50 + 1.50 + 2 x 6.00, 8.25% tax
        assertEquals("RECEIPT", text(header, R.id.buttonSave));
    }
}
