/*
 * Dialog button that cancels the dialog and then posts message 3 with the held text, which
 * ExplorerMessageHandler routes to returnTxtResult.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class ErrorOkListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final String message;

    ErrorOkListener(TxtExplorer explorer, String message) {
        this.explorer = explorer;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.explorer.postMessage(3, this.message);
    }
}
