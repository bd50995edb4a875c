/*
 * Forwards the checkbox's new state to the dialog, which sets every chapter's finished flag to
 * match and updates its labels.
 */
package com.torberix.download;

import android.widget.CompoundButton;

class ChapterSelectAllListener implements CompoundButton.OnCheckedChangeListener {
    final ChapterSelectDialog dialog;

    ChapterSelectAllListener(ChapterSelectDialog chapterSelectDialog) {
        this.dialog = chapterSelectDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton clickedButton, boolean isChecked) {
        dialog.setAllChecked(isChecked);
    }
}
