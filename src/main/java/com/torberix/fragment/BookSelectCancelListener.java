/*
 * Closes the book selection dialog when its cancel button is tapped; moves already made in it stay
 * applied.
 */
package com.torberix.fragment;

import android.view.View;

class BookSelectCancelListener implements View.OnClickListener {
    final BookSelectDialog dialog;

    BookSelectCancelListener (BookSelectDialog parent) {
        dialog = parent;
    }

    @Override
    public void onClick (View view) {
        dialog.cancel();
    }
}
