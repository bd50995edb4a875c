/*
 * Points callback that asks the activity to show the video once it reports onFinished.
 */
package com.torberix.vipimage;

import com.torberix.ads.PointsCallback;

class VideoCallbackListener implements PointsCallback
{
	final VipImageActivity activity;

	VideoCallbackListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onFinished()
	{
		activity.showVideo();
	}
}
