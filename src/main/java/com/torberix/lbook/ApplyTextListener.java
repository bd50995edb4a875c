package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Passes the edited text together with the text given at construction to the activity.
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
        TxtBookActivity.access$6300(activity, input.getText().toString(), text);
    }
}
