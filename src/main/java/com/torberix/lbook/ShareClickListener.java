package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Shares the page picture saved at path with the text in the dialog.
 */
class ShareClickListener implements DialogInterface.OnClickListener {
    final TxtBookActivity activity;
    final EditText text;
    final String path;

    ShareClickListener(TxtBookActivity activity, EditText text, String path) {
        this.activity = activity;
        this.text = text;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read when the button is pressed, so edits made in the dialog are shared.
        activity.shareImage(text.getText().toString(), path);
    }
}
