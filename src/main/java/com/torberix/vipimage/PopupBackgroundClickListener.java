/*
 * Empty click handler. Installing it makes the view clickable, so taps on the background are
 * consumed there.
 */
package com.torberix.vipimage;

import android.view.View;

class PopupBackgroundClickListener implements View.OnClickListener
{
	final RulePopupWindow owner;

	PopupBackgroundClickListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
	}
}
