/*
 * Edit-button click handler. The view tag holds the assort index as text; that assort is loaded
 * into the adapter's select dialog with the current edit mode, and a cancel listener is attached
 * to redraw the list.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.torberix.util.json.JsonObject;

class ItemEditClickListener implements View.OnClickListener {

    final HistoryListAdapter owner;

    ItemEditClickListener(HistoryListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int assortIndex = Integer.parseInt(v.getTag().toString());
        JsonObject assort = this.owner.data.getAssort(assortIndex);
        this.owner.selectDialog.loadData(this.owner.data, assort,
                this.owner.editMode);
        DialogInterface.OnCancelListener cl = new ItemEditCancelListener(this);
        this.owner.selectDialog.setOnCancelListener(cl);
    }
}
