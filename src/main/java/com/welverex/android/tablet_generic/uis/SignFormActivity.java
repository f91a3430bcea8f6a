/*
 * Hosts the signature screen: it inflates the sign layout without a title bar and hands all view
 * wiring to a SignFormController. On a configuration change it inflates the layout again and
 * builds a new controller. Home and app-switch keys open other application views instead of
 * reaching the default handler.
 */
package com.welverex.android.tablet_generic.uis;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.welverex.android.tablet_generic.Constant;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

public class SignFormActivity extends Activity
{
	public static int KEY_BACK = KeyEvent.KEYCODE_BACK;
	public static int KEY_HOME = KeyEvent.KEYCODE_HOME;
	public static int KEY_APPS = KeyEvent.KEYCODE_MENU;
        
	Controller controller;
	@Override
	protected void onCreate(Bundle icicle)
	{
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.sign_view);
		Log.i(getClass().getSimpleName(),"sign created");
		controller = new SignFormController(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The new layout has fresh views, so the controller is rebuilt to bind its panel and
		// buttons to them.
		setContentView(R.layout.sign_view);
		Log.i(getClass().getSimpleName(), "onConfigurationChanged");
		controller = new SignFormController(this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = true;
        IGROAMApplication.log(getClass().getSimpleName(), "KEY DOWN: "+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK)
		{
            retValue = super.onKeyDown(keyCode, event);
		}
		else if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			// Returning true here consumes the home key after opening the floor screen.
			IGROAMApplication.getInstance().displayView(Constant.IDX_FLOOR_SCREEN);
		}
        else if (keyCode == KeyEvent.KEYCODE_APP_SWITCH)
        {
            IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
        }
        else {
            // Unlike KEYCODE_APP_SWITCH, the menu key also reaches the default handler after
            // opening view IDX_MAIN_SCREEN.
            if (keyCode == KEY_APPS)
            {
                IGROAMApplication.getInstance().displayView(Constant.IDX_MAIN_SCREEN);
            }
            // camera and call keys are swallowed
            if (keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_CALL) {
                retValue = super.onKeyDown(keyCode, event);
            }
        }

        return retValue;
    }
}
