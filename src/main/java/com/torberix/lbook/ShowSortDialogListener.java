/*
 * Click handler that opens the book import explorer's sort dialog and does nothing else.
 */
package com.torberix.lbook;

import android.view.View;

class ShowSortDialogListener implements View.OnClickListener {

    final BookImportExplorer explorer;

    ShowSortDialogListener(BookImportExplorer explorer) {
        super();
        this.explorer = explorer;
    }

    public void onClick(View v) {
        explorer.showSortDialog();
    }
}
