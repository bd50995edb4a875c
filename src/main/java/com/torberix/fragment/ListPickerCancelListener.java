/*
 * Cancel closes the picker with selected reset to null, so a reader of the result can tell that
 * nothing was picked.
 */
package com.torberix.fragment;

import android.view.View;

class ListPickerCancelListener implements View.OnClickListener {
    final ListPickerDialog dialog;

    ListPickerCancelListener (ListPickerDialog parent) {
        dialog = parent;
    }

    @Override
    public void onClick (View view) {
        dialog.selected = null;
        dialog.cancel();
    }
}
