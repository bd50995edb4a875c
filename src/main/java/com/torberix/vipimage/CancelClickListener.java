/*
 * Closes the owning edit dialog through cancel() and leaves the bound rule's fields unchanged.
 */
package com.torberix.vipimage;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
	final RuleEditDialog owner;

	CancelClickListener(RuleEditDialog owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		this.owner.cancel();
	}
}
