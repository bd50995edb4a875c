/*
 * Sends list-test clicks to the edit dialog, which copies the list inputs and opens a type 2 test.
 */
package com.torberix.rule;

import android.view.View;

class ListTestClickListener implements View.OnClickListener {
    final RuleEditDialog dialog;

    ListTestClickListener(RuleEditDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) 
	{
		dialog.testListRule();
	}
}
