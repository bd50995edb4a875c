package com.torberix.style;

import android.view.View;

/**
 * Opens the explorer's sort dialog when clicked.
 */
class SortClickListener implements View.OnClickListener {
    final StyleExplorer explorer;

    SortClickListener(StyleExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        explorer.showSortDialog();
    }
}
