/*
 * Closes the rule test dialog by cancelling it when the close button is clicked.
 */
package com.torberix.rule;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final RuleTestDialog dialog;

    CloseListener(RuleTestDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v)
	{
    	dialog.cancel();
	}
}
