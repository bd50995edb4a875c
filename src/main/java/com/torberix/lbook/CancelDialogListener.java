/*
 * Dialog button handler for the book import explorer that only cancels the dialog it is attached
 * to, taking no other action.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final BookImportExplorer explorer;

    CancelDialogListener(BookImportExplorer explorer) {
        super();
        this.explorer = explorer;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
