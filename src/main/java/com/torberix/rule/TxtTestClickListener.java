/*
 * Forwards text-test clicks to the edit dialog, which copies the text inputs and opens a type 3
 * test.
 */
package com.torberix.rule;

import android.view.View;

class TxtTestClickListener implements View.OnClickListener {
    final RuleEditDialog dialog;

    TxtTestClickListener(RuleEditDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) 
	{
		dialog.testTxtRule();
	}
}
