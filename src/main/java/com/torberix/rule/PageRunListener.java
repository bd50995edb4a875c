/*
 * Starts the test dialog's worker run on the typed address, using the type that open stored.
 */
package com.torberix.rule;

import android.view.View;

class PageRunListener implements View.OnClickListener
{
    final RuleTestDialog dialog;

    PageRunListener(RuleTestDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v)
	{
    	dialog.runTestWithType();
	}
}
