/*
 * OK button of the search dialog: it closes the dialog, copies the trimmed query into the
 * activity's search input and submits it.
 */
package com.torberix.lbook;

import android.content.DialogInterface;
import android.widget.EditText;

/** 对话框确认按钮 */
class SearchDialogOkListener implements DialogInterface.OnClickListener {
    final TxtBookActivity activity;
    final EditText editText;

    SearchDialogOkListener(TxtBookActivity act, EditText et) {
        this.activity = act;
        this.editText = et;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // Trimming turns "  word " into "word"; blank input is still submitted as an empty string.
        String query = editText.getText().toString().trim();
        activity.searchInput.setText(query);
        activity.submitSearch();
    }
}
