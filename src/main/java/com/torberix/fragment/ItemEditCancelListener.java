/*
 * When the selection dialog is cancelled, redraws the list of the history adapter that opened it.
 */
package com.torberix.fragment;

import android.content.DialogInterface;

class ItemEditCancelListener implements DialogInterface.OnCancelListener {

    final ItemEditClickListener owner;

    ItemEditCancelListener(ItemEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        this.owner.owner.notifyDataSetChanged();

    }
}
