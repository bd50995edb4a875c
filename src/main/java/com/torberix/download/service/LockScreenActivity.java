/*
 * Activity that appears over the lock screen and dismisses the keyguard when it is not secure. It
 * then inflates the lock-screen layout and gives the slider view a handler built around this
 * activity, so the view can post messages back to it.
 */
package com.torberix.download.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.torberix.R;
import com.torberix.util.Logger;

public class LockScreenActivity extends Activity {
	
	public static int counter=1;
	
	private Handler mainHandler;	
	
	private SliderRelativeLayout slider;
	

	public LockScreenActivity()
	{
		// Built in the constructor so the handler already exists when onCreate passes it to the
		// slider.
		mainHandler =  new LockScreenHandler(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 )
		{
			setShowWhenLocked(true);
			setTurnScreenOn(false);
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			// As FLAG_DISMISS_KEYGUARD did, only a keyguard that is not secure is dismissed.
			if (!keyguardManager.isKeyguardSecure())
				keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() { });
			
		}
		else
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		
		setContentView(R.layout.lockscreen_main);
		
		slider = (SliderRelativeLayout)findViewById(R.id.slider_relative_layout);
		slider.setMainHandler(mainHandler);
		// Drawable alpha runs from 0 to 255, so 180 leaves the background about 71% opaque.
		slider.getBackground().setAlpha(180);	
		Logger.log("lockscreen activity  onCreate......................");
	}
	
}
