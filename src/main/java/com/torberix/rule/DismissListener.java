/*
 * Dismiss callback set on the rule test dialog; it keeps the owning edit dialog and takes no
 * action.
 */
package com.torberix.rule;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener
{
    final RuleEditDialog dialog;

    DismissListener(RuleEditDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onDismiss(DialogInterface dialog) 
	{
	}

}
