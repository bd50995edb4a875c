/*
 * Clears the search input's hint while the input has focus and restores the given hint when focus
 * leaves, so the hint is hidden during editing.
 */
package com.torberix.download;

import android.view.View;

class HintFocusListener implements View.OnFocusChangeListener
{
    final BookSearchActivity activity;
    final String hint;
    
    HintFocusListener(final BookSearchActivity activity, final String hint) {
        super();
        this.activity = activity;
        this.hint = hint;
    }
    
    public void onFocusChange(final View view, final boolean b) {
        if (b) {
            this.activity.searchInput.setHint((CharSequence)"");
        }
        else {
            this.activity.searchInput.setHint((CharSequence)this.hint);
        }
    }
}
