/*
 * Close button of the chapter list: clears the selection and dismisses, so the caller sees no
 * chapter chosen.
 */
package com.torberix.lbook;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ChapterListDialog dialog;

    DismissClickListener(ChapterListDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.resetAndDismiss();
    }
}
