/*
 * Removes the row whose index is parsed from the clicked view's tag from the adapter's items and
 * refreshes the list at once, with no confirmation step.
 */
package com.torberix.his;

import android.view.View;

class OldFavRemoveListener implements View.OnClickListener {

    final OldBookFavAdapter adapter;

    OldFavRemoveListener(final OldBookFavAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v)
    {
        final int pos = Integer.parseInt(v.getTag().toString());
        adapter.items.remove(pos);
        adapter.notifyDataSetChanged();
    }
}
