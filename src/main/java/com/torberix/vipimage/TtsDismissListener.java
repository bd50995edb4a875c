package com.torberix.vipimage;

import android.widget.PopupWindow;

/**
 * Once the user closes the TTS popup, auto move stops and the line control returns
 * to its saved visibility.
 */
class TtsDismissListener implements PopupWindow.OnDismissListener
{
	final VipImageActivity activity;

	TtsDismissListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss() 
	{
		if(activity.ttsControl.dismissedByUser)
		{
			activity.stopautomove();
			activity.setLineControl(activity.ttsControl.showLineControl);
		}	
	}
}
