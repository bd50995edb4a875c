/*
 * Button handler for a prompt in the chapter screen. It sends message 999 with empty text to the
 * activity, then dismisses the dialog.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.view.View;

class ChapterPromptClickListener implements View.OnClickListener {
    final ChapterActivity activity;
    final AlertDialog dialog;

    ChapterPromptClickListener(ChapterActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(View clickedView) {
        activity.sendMessage(999, "");
        dialog.dismiss();
    }
}
