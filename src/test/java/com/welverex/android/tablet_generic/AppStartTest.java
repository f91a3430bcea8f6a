/*
 * Checks that the launcher Intent from the package manager opens LoginActivity. It also checks
 * that the running Application is the instance IGROAMApplication.getInstance returns and that it
 * records the new screen as currActivity. Last, it checks that the login form shows an ID field, a
 * password-type field and its LOGIN and SETTINGS buttons. The activity is built as AppHost.start
 * builds it, but no server rule is used, so nothing here needs the network.
 */
package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welverex.android.tablet_generic.uis.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as a device starts it: the manifest's launcher activity inside IGROAMApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity first = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(first instanceof LoginActivity);
        assertSame(app, IGROAMApplication.getInstance());
        // currActivity must already point at the login screen once setup has taken it to resumed.
        assertSame(first, IGROAMApplication.getInstance().currActivity);
        EditText id = first.findViewById(R.id.text_username);
        EditText password = first.findViewById(R.id.text_pwd);
        assertEquals(View.VISIBLE, id.getVisibility());
        // Input type packs a class and a variation into one int, so the password variation is
        // tested with a mask rather than by equality.
        assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        assertEquals("LOGIN", ((Button) first.findViewById(R.id.btn_form_login)).getText().toString());
        assertEquals("SETTINGS", ((Button) first.findViewById(R.id.btn_settings)).getText().toString());
    }
}
