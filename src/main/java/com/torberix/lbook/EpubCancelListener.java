/*
 * Dialog button listener for the EPUB flow whose only effect is to cancel the dialog it belongs
 * to.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class EpubCancelListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;

    EpubCancelListener(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
