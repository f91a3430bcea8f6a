/*
 * Sets up the login screen. On creation it shows the login layout and calls reset() on a new
 * DeviceAdmin. It then records itself as the application's current activity, listens for screen
 * on/off broadcasts and raises the volume. Finally it hands the views to a LoginUIController and
 * starts or reattaches an update check.
 */
package com.welverex.android.tablet_generic.uis;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.elrador.android.tablet.admin.DeviceAdmin;
import com.elrador.android.tablet.admin.ScreenReceiver;
import com.welverex.android.tablet_generic.IGROAMActivity;
import com.welverex.android.tablet_generic.IGROAMApplication;
import com.welverex.android.tablet_generic.R;

import net.hockeyapp.android.CheckUpdateTask;

public class LoginActivity extends IGROAMActivity {
	private CheckUpdateTask checkUpdateTask;
	BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle icicle) 
	{
	    super.onCreate(icicle);
	    setContentView(R.layout.login_view_v2);
	    
	    DeviceAdmin admin = new DeviceAdmin(this);
	    admin.reset();
	    IGROAMApplication.getInstance().currActivity = this;
	    regScreenListener();
	    adjustSound();
	    
	    // The layout must be set first, because the controller looks up its buttons and fields in
	    // it.
	    this.controller = new LoginUIController(this);        
        checkForUpdates();
	}

	private void checkForUpdates() {
        // A task handed over from a previous instance of this activity is reattached here, so a
        // second check is not started; otherwise a new check runs.
        checkUpdateTask = (CheckUpdateTask)getLastNonConfigurationInstance();
        if (checkUpdateTask != null) {
                checkUpdateTask.attach(this);
        } else {
                checkUpdateTask = new CheckUpdateTask(this, "https://rink.hockeyapp.net/", getString(R.string.hockey_app_id));
                checkUpdateTask.execute();
        }
	}
	/**
	 * Lets other code drop the screen receiver; any error, such as the receiver not being
	 * registered, is ignored.
	 */
	public void unregScreenListener(){
		try{
			unregisterReceiver(mReceiver);
		}catch(Exception e){}
	}
	private void regScreenListener()
	{
		try{
			// Drops any receiver still held in mReceiver before it is replaced; the error thrown
			// when nothing is registered yet is ignored.
			unregisterReceiver(mReceiver);
		}catch(Exception e){}
		 
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
         filter.addAction(Intent.ACTION_SCREEN_OFF);
         mReceiver = new ScreenReceiver();
         try{
        	 registerReceiver(mReceiver, filter);
         }catch(Exception e)
         {
         	e.printStackTrace();
         }
	}

	private void adjustSound()
	{
		AudioManager audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
		
		// Ten raise steps; each call moves the volume up one step, and further steps at the
		// maximum change nothing.
		for(int i=0;i<10;i++)
			audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}
}
