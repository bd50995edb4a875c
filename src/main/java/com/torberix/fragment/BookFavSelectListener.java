/*
 * Keeps the fragment's selectedPosition in step with keyboard or trackball selection and marks the
 * selected row's view. Clearing the selection leaves the last recorded position in place.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class BookFavSelectListener implements AdapterView.OnItemSelectedListener {
    final BookFavFragement fragment;

    BookFavSelectListener(BookFavFragement fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        arg1.setSelected(true);
        fragment.selectedPosition = arg2;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
