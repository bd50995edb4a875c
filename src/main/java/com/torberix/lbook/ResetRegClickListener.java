/*
 * Click handler that fills the text field with the parser's default expression, replacing whatever
 * was typed, without touching any dialog.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.EditText;

class ResetRegClickListener implements View.OnClickListener {
    final ChapterExplorerActivity activity;
    final EditText textInput;

    ResetRegClickListener(final ChapterExplorerActivity activity,
                          final EditText textInput) {
        this.activity = activity;
        this.textInput = textInput;
    }

    public void onClick(View v) {
        textInput.setText(activity.parser.getDefaultReg());
    }

}
