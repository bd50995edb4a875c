/*
 * Dialog button listener that just cancels the dialog whose button was pressed, leaving the
 * fragment untouched.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class BookFavCancelListener implements android.content.DialogInterface.OnClickListener {
    final BookFavFragement fragment;

    BookFavCancelListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.cancel();
    }
}
