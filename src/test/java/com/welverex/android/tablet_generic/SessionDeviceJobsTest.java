/*
 * Drives the app under Robolectric through the AppHost rule the way a user would, and checks
 * ending a session, deleting local files, the device-administration lock policy, locking on screen
 * off and the Wi-Fi Direct screen. Helpers carry the steps the tests repeat: idle drains the main
 * looper so work posted by a click has run before an assert, yes confirms the newest alert, the
 * receipt helpers reach the receipt screen's options popup, and the settings helpers get past the
 * settings password and click preference rows. Every log-out test ends by proving that state was
 * cleared and that a fresh log-in still reaches the checks screen.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrador.android.tablet.admin.DeviceAdmin;
import com.elrador.android.tablet.admin.HipOrderDeviceAdmin;
import com.welverex.android.tablet_generic.controller.OrderController;
import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.uis.LoginActivity;
import com.welverex.android.tablet_generic.uis.RecieptActivity;
import com.welverex.android.tablet_generic.uis.SettingsView;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;
import com.welverex.android.tablet_generic.wifi.WiFiDirectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.host.ShadowWifiP2pPeers;

/** Log out, clean local files, device lock policy, screen on/off, Wi-Fi Direct screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionDeviceJobsTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own AppHost.
     */
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Runs every task already queued on the main looper, so dialogs, receivers and handlers set
     * off by the previous step have finished before the test looks at them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recently shown alert and lets its handler run; a
     * confirmation must have been shown earlier in the same test.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Shared ending for the log-out tests: the next screen must be the log-in screen with the
     * session invalid and the order data empty, and typeLogin with 5678 and 5678 must then reach
     * the checks screen with a valid session, so a log-out that leaves stale state or blocks a new
     * log-in fails here.
     */
    private void loggedOutThenLoginWorks() throws Exception {
        LoginActivity login = host.next(LoginActivity.class);
        assertFalse(SessionController.getInstance().loginUser.isSessionValid());
        assertTrue(OrderController.getInstance().dataArr.isEmpty());
        AppHost.typeLogin(login, "5678", "5678");
        host.next(TableChecksActivity.class);
        assertTrue(SessionController.getInstance().loginUser.isSessionValid());
    }

    /** Opens the first open check's receipt and taps the options menu's entry at pos. */
    private RecieptActivity receiptOption(int pos) throws Exception {
        TableChecksActivity checks = host.logIn();
        ListView list = checks.findViewById(R.id.gridTable);
        // The open checks are not there yet when logIn returns, so the test waits until the list
        // has an adapter with at least one row.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "open checks");
        // Builds the row view for position 0 and clicks it; the helper relies on this to choose
        // the first check before buttonSave opens its receipt.
        list.getAdapter().getView(0, null, list).performClick();
        checks.findViewById(R.id.buttonSave).performClick();
        // Entries the tests use: 1 cleans local files, 2 logs out.
        return option(host.next(RecieptActivity.class), pos);
    }

    private RecieptActivity option(RecieptActivity receipt, int pos) {
        // The options button shows a popup window, not an activity or dialog, so its rows are
        // found through the application shadow's latest popup; pos counts the children of its
        // tracks view from 0.
        receipt.findViewById(R.id.btn_options).performClick();
        ViewGroup tracks = shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
        tracks.getChildAt(pos).performClick();
        return receipt;
    }

    @Test
    public void logoutButtonEndsSession() throws Exception {
        // On the checks screen the view with id buttonAddItems starts the log-out, which asks for
        // confirmation before anything is cleared.
        host.logIn().findViewById(R.id.buttonAddItems).performClick();
        yes();
        loggedOutThenLoginWorks();
    }

    @Test
    public void backOnChecksEndsSessionAfterConfirmation() throws Exception {
        // Only the key-down event is dispatched, so the screen has to ask for confirmation on the
        // down event itself.
        host.logIn().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        yes();
        loggedOutThenLoginWorks();
    }

    @Test
    public void receiptOptionsLogOut() throws Exception {
        // Entry 2 of the receipt's options logs out, and it also asks for confirmation.
        receiptOption(2);
        yes();
        loggedOutThenLoginWorks();
    }

    @Test
    public void receiptOptionsCleanDeletesLocalFiles() throws Exception {
        File folder = IGROAMApplication.getFolderInSDCARD();
        // A file put in the app's folder beforehand gives the clean option something to delete;
        // createNewFile returns false if the file already exists, which fails the test.
        assertTrue(new File(folder, "sign.png").createNewFile());
        RecieptActivity receipt = receiptOption(1);
        // Nothing may be left in the folder, including the stored configuration, which is what
        // makes the later log-in fail.
        assertEquals(0, folder.listFiles().length);
        // The clean option reports its result in an alert whose message starts with Deleted.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Deleted "));

        // The stored configuration is gone while the server still calls it current: that log-in is refused,
        // and the next one downloads the configuration again.
        option(receipt, 2);
        // Confirms the log-out from entry 2 on the same receipt screen.
        yes();
        LoginActivity login = host.next(LoginActivity.class);
        AppHost.typeLogin(login, "1234", "1234");
        // Waits for the app's alert with this exact text; the session must still be invalid
        // afterwards.
        AppHost.waitUntil(() -> "The configuration could not be loaded.".equals(PaymentJobsTest.alert()), "the configuration's message");
        assertFalse(SessionController.getInstance().loginUser.isSessionValid());
        // The same credentials now succeed, and the configuration file is written back into the
        // cleaned folder.
        AppHost.typeLogin(login, "1234", "1234");
        host.next(TableChecksActivity.class);
        assertTrue(new File(folder, "igroam_config.xml").exists());
    }

    // --- device lock policy ---

    private SettingsView openSettings() throws Exception {
        // The settings button on the first screen opens a password dialog; 1234 is typed and
        // submitted, and only then does SettingsView start.
        host.launch().findViewById(R.id.btn_settings).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.texteditText)).setText("1234");
        ask.findViewById(R.id.texteditSubmit).performClick();
        return host.next(SettingsView.class);
    }

    /** Taps a row of the settings list as the user does. */
    private static void tap(SettingsView settings, String key) {
        // Finds the row whose item is the very Preference object for key and clicks that position,
        // using it as the id too; a key with no row does nothing here, so a wrong key only shows
        // up later as a failed assert.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (rows.getItem(i) == settings.findPreference(key))
                settings.getListView().performItemClick(null, i, i);
    }

    private static void enter(SettingsView settings, String key, String value) {
        // Taps an edit-text preference, types value into its dialog's android.R.id.edit field and
        // confirms, then drains the looper so the preference's change handling has run before the
        // caller reads the policy.
        tap(settings, key);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(android.R.id.edit)).setText(value);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deviceAdministrationAppliesLockPolicy() throws Exception {
        SettingsView settings = openSettings();
        DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(host.app, HipOrderDeviceAdmin.class);
        // Before device administration is on, the screen timeout row is disabled.
        assertFalse(settings.findPreference("igroam_screen_timeout").isEnabled());

        tap(settings, "igroam_device_admin");
        // Tapping the device-admin row must ask the system to add HipOrderDeviceAdmin as an admin.
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The shadow does not activate the admin by itself, so the test does it before handing
        // back RESULT_OK, as the system would after the user agrees.
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        // On that result the app applies its default policy: 5 × 60000 = 300000 ms before the
        // screen locks, and a wipe after 10 failed passwords.
        assertEquals(5 * 60000L, dpm.getMaximumTimeToLock(admin));
        assertEquals(10, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertTrue(settings.findPreference("igroam_screen_timeout").isEnabled());

        // Values are typed in minutes and in failed attempts; 2 becomes 2 × 60000 = 120000 ms for
        // the policy, while the admin preferences keep the 2 as typed.
        enter(settings, "igroam_screen_timeout", "2");
        enter(settings, "igroam_password_max_failed", "3");
        assertEquals(2 * 60000L, dpm.getMaximumTimeToLock(admin));
        assertEquals(3, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(2, DeviceAdmin.getAdminPreferences(host.app).getInt(DeviceAdmin.PREF_SCREEN_TIMEOUT, 0));

        // The remaining rows open the system's new-password screen, reset the lock password with a
        // toast, and wipe the device.
        tap(settings, "igroam_screen_pass");
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(settings).getNextStartedActivity().getAction());
        tap(settings, "igroam_screen_reset");
        assertEquals("Screen lock password reset", ShadowToast.getTextOfLatestToast());
        tap(settings, "igroam_screen_wipe");
        // Wiping takes two confirmations in a row, after which the wipe is requested exactly once.
        yes();
        yes();
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void lockChoicesDisabledWhileAdminInactive() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(host.app, HipOrderDeviceAdmin.class);
        shadowOf(dpm).setActiveAdmin(admin);
        SettingsView settings = openSettings();
        // With the admin already active, tapping the device-admin row turns it off, and every lock
        // row must then be disabled.
        tap(settings, "igroam_device_admin");
        assertFalse(dpm.isAdminActive(admin));
        for (String key : new String[] {"igroam_screen_timeout", "igroam_password_max_failed", "igroam_screen_pass",
                "igroam_screen_reset", "igroam_screen_wipe"})
            assertFalse(key, settings.findPreference(key).isEnabled());
    }

    // --- screen on and off ---

    @Test
    public void screenOffLocksWhileAdminActive() throws Exception {
        DevicePolicyManager dpm = (DevicePolicyManager) host.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE);
        host.launch();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off does nothing while no admin is active.
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(dpm).setActiveAdmin(new ComponentName(host.app, HipOrderDeviceAdmin.class));
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // Screen on does not lock, even with the admin active.
        assertFalse(keyguard.isKeyguardLocked());
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With the admin active, screen off locks the keyguard; the test waits because the lock is
        // not yet in place right after the broadcast.
        AppHost.waitUntil(keyguard::isKeyguardLocked, "the screen locks");
    }

    // --- Wi-Fi Direct ---

    private WiFiDirectActivity openWifi() throws Exception {
        // On the checks screen the view with id buttonHideShow opens the Wi-Fi Direct screen.
        host.logIn().findViewById(R.id.buttonHideShow).performClick();
        return host.next(WiFiDirectActivity.class);
    }

    private void p2pState(int state) {
        // Sent sticky so that a receiver registered after the broadcast still gets the latest P2P
        // state.
        host.app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, state));
        idle();
    }

    @Test
    public void wifiScreenListsDiscoveredPeers() throws Exception {
        WifiP2pDevice printer = new WifiP2pDevice();
        printer.deviceName = "Kitchen printer";
        printer.deviceAddress = "02:11:22:33:44:55";
        WiFiDirectActivity wifi = openWifi();
        ((ShadowWifiP2pPeers) Shadow.extract(wifi.getSystemService(Context.WIFI_P2P_SERVICE))).inRange.add(printer);
        p2pState(WifiP2pManager.WIFI_P2P_STATE_ENABLED);
        // With P2P enabled the discover button starts a search; the peer list fills later, hence
        // the wait for exactly one row.
        wifi.findViewById(R.id.btnDiscover).performClick();
        ListView peers = wifi.findViewById(R.id.frag_list);
        AppHost.waitUntil(() -> peers.getAdapter().getCount() == 1, "the peer is listed");
        // The row view built for position 0 must show the device's name, not its address.
        TextView name = peers.getAdapter().getView(0, null, peers).findViewById(R.id.device_name);
        assertEquals("Kitchen printer", name.getText().toString());
    }

    @Test
    public void wifiScreenSaysWhenWifiDirectIsOff() throws Exception {
        WiFiDirectActivity wifi = openWifi();
        // With P2P disabled the status line shows the p2p_off_warning text, the discover button
        // shows the same text as a toast, and the on/off button sends the user to the system's
        // Wi-Fi settings.
        p2pState(WifiP2pManager.WIFI_P2P_STATE_DISABLED);
        String off = wifi.getString(R.string.p2p_off_warning);
        assertEquals(off, ((TextView) wifi.findViewById(R.id.my_status)).getText().toString());
        wifi.findViewById(R.id.btnDiscover).performClick();
        assertEquals(off, ShadowToast.getTextOfLatestToast());
        wifi.findViewById(R.id.btnP2POnOff).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifi).getNextStartedActivity().getAction());
    }
}
