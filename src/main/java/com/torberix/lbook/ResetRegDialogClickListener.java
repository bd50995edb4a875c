/*
 * Dialog button handler that first cancels the dialog and then writes the parser's default
 * expression into the text field, so the field holds the default afterwards.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

class ResetRegDialogClickListener implements
        DialogInterface.OnClickListener {
    final ChapterExplorerActivity activity;
    final EditText textInput;

    ResetRegDialogClickListener(final ChapterExplorerActivity activity,
                                final EditText textInput) {
        this.activity = activity;
        this.textInput = textInput;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        textInput.setText(activity.parser.getDefaultReg());
    }
}
