/*
 * Commits the edit dialog's three text fields into its rule and closes the dialog through
 * saveAndClose().
 */
package com.torberix.vipimage;

import android.view.View;

class OkClickListener implements View.OnClickListener
{
	final RuleEditDialog owner;

	OkClickListener(RuleEditDialog owner)
	{
		this.owner = owner;
	}

	public void onClick(View view)
	{
		this.owner.saveAndClose();
	}
}
