/*
 * Stores the long-pressed list position in the explorer's selectedPosition and returns false, so
 * the long press stays unconsumed.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

class MarkLongClickListener implements AdapterView.OnItemLongClickListener {
    final TxtMarkExplorer explorer;

    MarkLongClickListener(TxtMarkExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        this.explorer.selectedPosition = position;
        return false;
    }
}
