/*
 * Button handler that dismisses its dialog first and then opens the book search from the chapter
 * activity.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class DismissAndRunListener implements View.OnClickListener {
    final ChapterActivity activity;
    final AlertDialog dialog;

    DismissAndRunListener(ChapterActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View clickedView) {
        dialog.dismiss();
        activity.openBookSearch();
    }
}
