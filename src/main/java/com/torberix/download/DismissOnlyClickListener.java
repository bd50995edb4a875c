/*
 * Button handler whose click does nothing but dismiss the dialog it was built with.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class DismissOnlyClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    final AlertDialog dialog;

    DismissOnlyClickListener(ChapterActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View clickedView) {
        dialog.dismiss();
    }
}
