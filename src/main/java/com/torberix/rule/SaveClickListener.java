/*
 * Passes save-button clicks to the edit dialog, which validates the inputs and writes the rule.
 */
package com.torberix.rule;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final RuleEditDialog dialog;

    SaveClickListener(RuleEditDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) 
	{
		dialog.save();
	}
}
