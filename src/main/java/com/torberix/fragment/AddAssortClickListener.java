/*
 * Opens the owning AssortDialog's add-assort name prompt each time the view it is attached to is
 * clicked.
 */
package com.torberix.fragment;

import android.view.View;

class AddAssortClickListener implements android.view.View.OnClickListener {
    final AssortDialog owner;

    AddAssortClickListener(AssortDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        this.owner.showAddDialog();
    }
}
