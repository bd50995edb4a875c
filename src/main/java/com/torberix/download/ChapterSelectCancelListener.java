/*
 * Closes the chapter selection dialog with confirmed set to false, whichever chapters are checked.
 */
package com.torberix.download;

import android.view.View;

class ChapterSelectCancelListener implements View.OnClickListener {
    final ChapterSelectDialog dialog;

    ChapterSelectCancelListener(ChapterSelectDialog chapterSelectDialog) {
        this.dialog = chapterSelectDialog;
    }

    @Override
    public void onClick(View clickedView) {
        dialog.closeWithResult(false);
    }
}
