/*
 * Click handler that submits the activity's search, the same action EditorDoneListener runs from
 * the keyboard.
 */
package com.torberix.lbook;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    CloseClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.submitSearch();
    }
}
