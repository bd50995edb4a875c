/*
 * Click listener that calls finish on the TxtMarkExplorer whenever its view is tapped.
 */
package com.torberix.lbook;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final TxtMarkExplorer explorer;

    FinishClickListener(TxtMarkExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        this.explorer.finish();
    }
}
