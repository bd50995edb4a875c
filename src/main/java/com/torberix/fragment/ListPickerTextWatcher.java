/*
 * Re-filters the picker after every edit of the search text by passing the whole current text to
 * applyFilter. The other two callbacks only record the text or ignore the change.
 */
package com.torberix.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class ListPickerTextWatcher implements TextWatcher {
    final ListPickerDialog dialog;
    private CharSequence lastText;

    ListPickerTextWatcher (ListPickerDialog parent) {
        dialog = parent;
    }

    @Override
    public void afterTextChanged (Editable s) {
        dialog.applyFilter (s.toString());
    }

    @Override
    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {
        lastText = s;
    }
}
