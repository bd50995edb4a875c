/*
 * Confirms a name dialog: the trimmed input, if not blank, becomes the record's name, then the
 * favorite is saved and the activity finishes when finishAfter is set.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

class BookNameSaveListener implements DialogInterface.OnClickListener {

    final TxtBookActivity activity;
    final EditText input;
    final boolean finishAfter;

    BookNameSaveListener(TxtBookActivity activity, EditText input, boolean finishAfter) {
        super();
        this.activity = activity;
        this.input = input;
        this.finishAfter = finishAfter;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String s = input.getText().toString().trim();
        // Blank or all-space input keeps the existing name rather than storing an empty one.
        if (s.length() > 0) {
            activity.record.name = s;
        }
        activity.saveFavorite(true);
        if (finishAfter)
            activity.finish();
    }
}
