/*
 * Click handler that stops TTS auto movement, closes the TTS control and keeps the line control
 * hidden.
 */
package com.torberix.vipimage;

import android.view.View;

class TtsStopClickListener implements View.OnClickListener
{
	final VipImageActivity activity;

	TtsStopClickListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.stopautomove();
		activity.ttsControl.dismiss();
		// showLineControl is cleared as well, so TtsDismissListener, which restores visibility
		// from this field, does not bring the line control back.
		activity.ttsControl.showLineControl = false;
		activity.setLineControl(false);
	}
}
