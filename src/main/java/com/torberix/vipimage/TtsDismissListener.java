package com.torberix.vipimage;

import android.widget.PopupWindow;

/**
 * Once the TTS popup closes with speech not started, auto move stops and the line control returns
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
		if(!activity.ttsControl.started)
		{
			activity.stopautomove();
			activity.setLineControl(activity.ttsControl.showLineControl);
		}	
	}
}
