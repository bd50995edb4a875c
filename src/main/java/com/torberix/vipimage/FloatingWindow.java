/*
 * Manages a 1×1-pixel, non-focusable overlay window anchored to the bottom-right corner, its view
 * inflated from a layout resource. The constructor builds the layout parameters and the view once;
 * show attaches the view through the WindowManager the first time and only updates its layout on
 * later calls, while hide detaches it. The shown flag records whether the view is attached, so the
 * view is not added twice or removed when absent. Every WindowManager call swallows its
 * exceptions, leaving shown unchanged on failure.
 */
package com.torberix.vipimage;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torberix.R;

public class FloatingWindow {
	WindowManager.LayoutParams params;
	WindowManager windowManager;
	Activity activity;
	static int typeDenied = WindowManager.LayoutParams.TYPE_TOAST;
	static int typeGranted = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
	LinearLayout view;
	boolean shown = false;
	
	public FloatingWindow(WindowManager windowManager, Activity activity) {
		this.windowManager = windowManager;
		this.activity = activity;
		initLayout();
	}

	private void initLayout() {
		int typeToUse = typeGranted;
		try {
			String packageName = activity.getPackageName();
			PackageManager pm = activity.getPackageManager();
			if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packageName)) {
				typeToUse = typeGranted;
			} else {
				typeToUse = typeDenied;
			}
		} catch (Exception e) {
		}
		try {
			params = new WindowManager.LayoutParams();
		    // The window type depends only on the API level: application overlay from 26, toast
		    // type from 19, phone type below that.
		    if (Build.VERSION.SDK_INT >= 26) {
		        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		    } else if (Build.VERSION.SDK_INT>=19){
		    	params.type = WindowManager.LayoutParams.TYPE_TOAST; 
		    } else {
		    	params.type = WindowManager.LayoutParams.TYPE_PHONE; 
		    }
			
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			params.x = 0;
			params.y = 0;
			params.width = 1;
			params.height = 1;
			LayoutInflater inflater = activity.getLayoutInflater();
			view = (LinearLayout) inflater.inflate(R.layout.tipblank, null);
		} catch (Exception e) {
		}
	}


	public void show() {
		// If initLayout failed in the constructor, one more attempt is made here; if the view is
		// still null, show does nothing.
		if(view == null){
			initLayout();
		}
		if(view == null){
			return;
		}
		try{
			if(shown) {
				windowManager.updateViewLayout(view, params);
			}else{
				windowManager.addView(view, params);
			}
			shown = true;
		}catch(Exception e){
			
		}
	}
	
	public void hide() {
		try{
			if(shown){
				windowManager.removeView(view);
				shown = false;
			}
		}catch(Exception e){
			
		}
	}
}
