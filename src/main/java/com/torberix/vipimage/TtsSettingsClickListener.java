/*
 * Click handler that stops auto movement, closes the TTS control and then launches the platform
 * TTS settings screen by its intent action.
 */
package com.torberix.vipimage;

import android.content.Intent;
import android.view.View;

class TtsSettingsClickListener implements View.OnClickListener
{
	final VipImageActivity activity;

	TtsSettingsClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.stopautomove();
		activity.ttsControl.dismiss();
		Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
		// If no activity handles this action, startActivity throws ActivityNotFoundException.
		activity.startActivity(intent);
	}
}
