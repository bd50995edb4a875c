package com.torberix.lbook;

import android.view.View;

/**
 * Opens the file explorer to choose another book.
 */
class FileSelectClickListener implements View.OnClickListener {
    final TxtBookActivity activity;

    FileSelectClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openFileExplorer();
    }
}
