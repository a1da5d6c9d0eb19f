/*
 * Entry activity that can show over the lock screen. A missing TYPE extra counts as "WAKEUP_OFF":
 * it starts the background services and closes at once. Any other TYPE turns the screen on, shows
 * the library layout and closes itself after 3 seconds.
 */
package com.vellario.android.catchloc.libs;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class CatchLocActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Check env.
		CommonUtil.setStrictMode();

		// Check keyguard.
		KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

		// The theme must be set before any content view is applied.
		if(km.inKeyguardRestrictedInputMode())
		{
			// Applied only while the keyguard is showing.
			setTheme(android.R.style.Theme_Black);
		}

		// Check device.
		try {Class.forName("android.os.AsyncTask");} catch (ClassNotFoundException e) {e.printStackTrace();}

		// Window settings for flags against screen off.
		Window win = getWindow();
		// requestFeature has to come before setContentView, or the platform throws.
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Intent intent = getIntent();
		String type = intent.getStringExtra("TYPE");
		// A missing extra counts as "WAKEUP_OFF".
		if(type == null){type="WAKEUP_OFF";}

		if(type.equals("WAKEUP_OFF"))
		{
			// Start background ManageLocationService, ManageBeaconService.
			CommonUtil.startBackgroundService(this);
			this.finish();
    	}
		else
		{
			setContentView(CommonUtil.getResourceId(this, "layout", "catchloclibs_main"));
	    	
			// Close this Activity when timer is finished.
			Handler handler = new Handler();
			// Keeps the screen up for 3000 ms, then finishes this activity.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					CatchLocActivity.this.finish();
				}
			}, 3000);
		}
	}
}
