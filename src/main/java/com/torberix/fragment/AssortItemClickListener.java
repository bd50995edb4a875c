/*
 * Makes the tapped row's position the shelf's current assort, then cancels the owning dialog.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

class AssortItemClickListener implements AdapterView.OnItemClickListener {
    final AssortDialog owner;

    AssortItemClickListener(AssortDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        this.owner.bookShelf.setCurrent(arg2);
        this.owner.cancel();
    }
}
