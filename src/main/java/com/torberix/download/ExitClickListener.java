/*
 * Sends message 1024 with the text "exit" to the chapter activity when the view is clicked.
 */
package com.torberix.download;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final ChapterActivity activity;

    ExitClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View clickedView) {
        activity.sendMessage(1024, "exit");
    }
}
