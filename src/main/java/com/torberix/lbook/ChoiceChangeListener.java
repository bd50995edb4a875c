/*
 * Copies each multi-choice toggle into explorer.formatChecks at the clicked index, so the array
 * needs at least as many entries as the dialog has items.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class ChoiceChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    final TxtExplorer explorer;

    ChoiceChangeListener(TxtExplorer exp) {
        this.explorer = exp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        explorer.formatChecks[which] = isChecked;
    }
}
