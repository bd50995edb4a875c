package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Saves the edited text as the book name of its favorite record; the text given at
 * construction is the suggestion the dialog started with.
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
        String name = input.getText().toString().trim();
        if (name.length() > 0) {
            activity.record.name = name;
            activity.saveFavorite(false);
        }
    }
}
