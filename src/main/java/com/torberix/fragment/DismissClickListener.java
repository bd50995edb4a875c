/*
 * Cancels the owning AssortDialog when its return button is clicked.
 */
package com.torberix.fragment;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {
    final AssortDialog owner;

    DismissClickListener(AssortDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View arg0) {
        this.owner.cancel();
    }
}
