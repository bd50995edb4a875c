/*
 * Click listener that opens the explorer's sort dialog each time the button is pressed.
 */
package com.torberix.lbook;

import android.view.View;

class SortButtonListener implements View.OnClickListener {
    final TxtExplorer explorer;

    SortButtonListener(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        explorer.showSortDialog();
    }
}
