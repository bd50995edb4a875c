package com.torberix.style;

import android.view.View;

/**
 * Closes the style explorer when clicked.
 */
class FinishClickListener2 implements View.OnClickListener {
    final StyleExplorer explorer;

    FinishClickListener2(StyleExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void onClick(View v) {
        explorer.finish();
    }
}
