/*
 * Copies the test dialog's stored result text into its result view when clicked.
 */
package com.torberix.rule;

import android.view.View;

class ShowResultListener implements View.OnClickListener {
    final RuleTestDialog dialog;

    ShowResultListener(RuleTestDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v)
	{
    	dialog.resultView.setText(dialog.result);
	}
}
