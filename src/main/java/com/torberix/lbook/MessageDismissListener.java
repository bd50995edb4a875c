/*
 * Dialog button that cancels the dialog, then posts message 2 with the held text;
 * ExplorerMessageHandler answers code 2 with a parsing message and a site book import.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class MessageDismissListener implements DialogInterface.OnClickListener {
    final TxtExplorer explorer;
    final String message;

    MessageDismissListener(TxtExplorer explorer, String message) {
        this.explorer = explorer;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        explorer.postMessage(2, this.message);
    }
}
