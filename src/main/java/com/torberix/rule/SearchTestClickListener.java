/*
 * Forwards search-test clicks to the edit dialog, which copies the search inputs and opens a type
 * 1 test.
 */
package com.torberix.rule;

import android.view.View;

class SearchTestClickListener implements View.OnClickListener {
    final RuleEditDialog dialog;

    SearchTestClickListener(RuleEditDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) 
	{
		dialog.testSearchRule();
	}
}
