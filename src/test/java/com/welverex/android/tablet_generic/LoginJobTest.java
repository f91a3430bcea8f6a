package com.welverex.android.tablet_generic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welverex.android.tablet_generic.controller.MenuController;
import com.welverex.android.tablet_generic.uis.TableChecksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void loginLoadsConfigurationAndOpensChecks() throws Exception {
        Activity login = host.launch();
        AppHost.typeLogin(login, "1234", "1234");
        TableChecksActivity checks = host.next(TableChecksActivity.class);
        assertFalse(MenuController.getInstance().dataArr.isEmpty());
        assertTrue(checks != null);
    }
}
