/*
 * View click handler for a custom dialog button; it cancels the dialog passed in at construction,
 * which fires that dialog's cancel listener.
 */
package com.torberix;

import android.app.AlertDialog;
import android.view.View;

class MainDialogCancelListener implements View.OnClickListener {

    private final MainActivity activity;
    private final AlertDialog dialog;

    MainDialogCancelListener(MainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
