/*
 * A tap stores the string at that position of filteredItems, which matches the rows on screen, in
 * selected and closes the picker.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class ListPickerItemClickListener implements AdapterView.OnItemClickListener {
    final ListPickerDialog dialog;

    ListPickerItemClickListener (ListPickerDialog parent) {
        dialog = parent;
    }

    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
        dialog.selected = (String) dialog.filteredItems[position];
        dialog.cancel();
    }
}
