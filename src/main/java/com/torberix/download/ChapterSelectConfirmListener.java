/*
 * Confirm button handler that closes the dialog, marking it confirmed only if at least one chapter
 * is checked.
 */
package com.torberix.download;

import android.view.View;

class ChapterSelectConfirmListener implements View.OnClickListener {
    final ChapterSelectDialog dialog;

    ChapterSelectConfirmListener(ChapterSelectDialog chapterSelectDialog) {
        this.dialog = chapterSelectDialog;
    }

    @Override
    public void onClick(View clickedView) {
        dialog.confirmSelection();
    }
}
