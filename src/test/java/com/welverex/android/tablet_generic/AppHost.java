/*
 * JUnit rule that gives each test a fresh StandInServer on a free port and points the app's
 * PrefStore settings at it. It also offers helpers that launch the app, follow the screens it
 * starts and wait for background replies on the main looper. Under Robolectric a started screen is
 * only recorded as an Intent. next takes that recorded Intent and builds the activity through
 * start, so a test must call next once for every screen the app opens, in order.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.welverex.android.tablet_generic.controller.SessionController;
import com.welverex.android.tablet_generic.uis.PrefStore;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The app in its host as a device runs it: the server stand-in on 127.0.0.1, the app's settings pointed at it
 * through PrefStore, the manifest's launcher started inside IGROAMApplication, and each screen that the app starts
 * built in turn. A test class holds it as a @Rule: each test gets its own server and starts logged out.
 */
public class AppHost extends ExternalResource {
    public StandInServer server;
    public Application app;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server take any free port; getPort reads it back when the address is
        // stored.
        server = new StandInServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The app's controllers are static and outlive a test: each test starts as a logged-out device.
        SessionController.getInstance().logout();
        // The configuration time lives in the static controller too, so it is reset along with the
        // login.
        SessionController.getInstance().config.last_config_time = SessionController.RESET_TIME;
        // External storage reads as mounted, since the app keeps files there, such as the
        // configuration file under getFolderInSDCARD.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The address is stored as host and port with no scheme; SSL is turned off next for this
        // local server.
        PrefStore.setPREF_igroam_url(app, "127.0.0.1:" + server.getPort());
        PrefStore.setSSL(app, false);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The manifest's launcher activity, started as a device starts it. */
    public Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /** Builds the activity that an Intent names and takes it to the resumed state. */
    public Activity start(Intent intent) throws Exception {
        // The component's class must be an Activity subclass or asSubclass throws
        // ClassCastException; setup takes the activity through create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start its next screen, then starts it. */
    public <T extends Activity> T next(Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the Intent it found. getNextStartedActivity
        // also removes that Intent from the recorded queue, so each call of next consumes exactly
        // one started screen.
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, "a screen is started");
        // Class names are compared so that a wrong screen fails with its name in the message.
        assertTrue("started " + started[0].getComponent().getClassName(),
                expected.getName().equals(started[0].getComponent().getClassName()));
        return expected.cast(start(started[0]));
    }

    /** Runs the main looper until the condition holds, as the request threads post their replies there. */
    public static void waitUntil(BooleanSupplier condition, String what) {
        // A 20-second deadline; each round idles the looper, tests the condition, then sleeps 20
        // ms so request threads can finish and post.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task posted to the main looper so far; without it, replies posted by
            // request threads would not run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than letting the loop go on.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in from the app's start as employee 1234 and opens the open-checks screen. */
    public TableChecksActivity logIn() throws Exception {
        // Both the ID and the password are 1234.
        typeLogin(launch(), "1234", "1234");
        return next(TableChecksActivity.class);
    }

    /** Types the ID and password on the login screen and presses LOGIN. */
    public static void typeLogin(Activity login, String id, String password) {
        ((EditText) login.findViewById(R.id.text_username)).setText(id);
        ((EditText) login.findViewById(R.id.text_pwd)).setText(password);
        login.findViewById(R.id.btn_form_login).performClick();
    }
}
