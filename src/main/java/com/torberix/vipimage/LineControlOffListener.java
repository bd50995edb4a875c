/*
 * Click handler that plays the click sound and then turns the line control off.
 */
package com.torberix.vipimage;

import android.view.View;

class LineControlOffListener implements View.OnClickListener
{
	final VipImageActivity activity;

	LineControlOffListener(VipImageActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{
		activity.onclickSound();
		activity.setLineControl(false);
	}
}
