package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Keeps a bookmark at the current page under the edited text; the text given at construction is
 * the suggestion the dialog started with.
 */
class ApplyTextListener implements DialogInterface.OnClickListener {

    final TxtBookActivity activity;
    final EditText input;
    final String text;

    ApplyTextListener(TxtBookActivity activity, EditText input, String text) {
        super();
        this.activity = activity;
        this.input = input;
        this.text = text;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.saveHistory(input.getText().toString());
    }
}
