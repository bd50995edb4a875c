/*
 * Click listener with an empty handler; it only keeps a reference to its panel.
 */
package com.torberix.vipimage;

import android.view.View;

class NoopClickListener implements View.OnClickListener
{
	final PopupPanel owner;

	NoopClickListener(PopupPanel owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
	}
}
