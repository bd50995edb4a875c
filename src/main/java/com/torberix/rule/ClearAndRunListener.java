/*
 * Clears the test dialog's address field, then starts its request, when the run button is clicked.
 */
package com.torberix.rule;

import android.view.View;

class ClearAndRunListener implements View.OnClickListener
{
    final RuleTestDialog dialog;

    ClearAndRunListener(RuleTestDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v)
	{
        dialog.urlInput.setText("");
    	dialog.runRequest();
	}
}
