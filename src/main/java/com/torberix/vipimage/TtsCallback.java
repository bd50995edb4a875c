/*
 * Action callback that stops auto movement and then runs the activity's TTS data check.
 */
package com.torberix.vipimage;

class TtsCallback implements ActionCallback
{
	final VipImageActivity activity;

	TtsCallback(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAction() 
	{      	
		activity.stopautomove();
		activity.checkTtsData();
	}
}
