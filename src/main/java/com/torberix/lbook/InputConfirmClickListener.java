/*
 * Confirm button of the input dialog: it cancels the dialog, then passes the trimmed contents of
 * the text field to the activity's jumpToChapter.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

class InputConfirmClickListener implements DialogInterface.OnClickListener {
    final ChapterExplorerActivity activity;
    final EditText textInput;

    InputConfirmClickListener(final ChapterExplorerActivity activity,
                              final EditText textInput) {
        this.activity = activity;
        this.textInput = textInput;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // Input made only of spaces reaches jumpToChapter as an empty string.
        final String reg = textInput.getText().toString().trim();
        activity.jumpToChapter(reg);
    }
}
