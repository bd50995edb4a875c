/*
 * Submits the activity's search from the keyboard, on a Done or Go action or an Enter key-down.
 */
package com.torberix.lbook;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorDoneListener implements TextView.OnEditorActionListener {

    final TxtBookActivity activity;

    EditorDoneListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false so default handling proceeds; event is null when the IME
        // sends the action itself.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_GO && (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
            return false;
        activity.submitSearch();
        return true;
    }
}
