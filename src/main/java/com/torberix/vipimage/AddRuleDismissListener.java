/*
 * Runs when the add-rule editor closes: it redraws the panel's list so the edited rule appears,
 * then notifies the panel's listener if one is set.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;

class AddRuleDismissListener implements DialogInterface.OnDismissListener
{
	final AddRuleClickListener owner;

	AddRuleDismissListener(AddRuleClickListener owner)
	{
		this.owner = owner;
	}

	public void onDismiss(DialogInterface dialog)
	{
		this.owner.owner.adapter.notifyDataSetChanged();
		if( this.owner.owner.listener != null )
			this.owner.owner.listener.onAction();
	}
}
