/*
 * Calls finish on the explorer activity for any click on its view.
 */
package com.torberix.lbook;

import android.view.View;

class ExplorerCloseListener implements View.OnClickListener {
    final TxtExplorer explorer;

    ExplorerCloseListener(TxtExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        explorer.finish();
    }
}
