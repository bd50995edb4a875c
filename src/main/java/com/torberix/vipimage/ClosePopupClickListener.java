/*
 * Dismisses the owner's rule popup when it is showing; a null or hidden popup makes the click do
 * nothing.
 */
package com.torberix.vipimage;

import android.view.View;

class ClosePopupClickListener implements View.OnClickListener
{
	final RulePopupWindow owner;

	ClosePopupClickListener(RulePopupWindow owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		if( this.owner.popupWindow != null && this.owner.popupWindow.isShowing() )
			this.owner.popupWindow.dismiss();
	}
}
