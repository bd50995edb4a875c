/*
 * Shows or hides a history row's tool area using the view holder stored in the clicked view's tag,
 * changing no icon, then tells the adapter in one call whether that row's book is now expanded.
 */
package com.torberix.his;

import android.view.View;

class HisExpandToggleListener implements View.OnClickListener {

    final BookHisAdapter adapter;

    HisExpandToggleListener(final BookHisAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        final BookHisAdapter.BookHisAdapterViewHolder holder = (BookHisAdapter.BookHisAdapterViewHolder)v.getTag();
        int visibility = holder.toolsLayout.getVisibility();
        boolean checked;
        // Only GONE counts as hidden; an area that is INVISIBLE is treated as shown and gets
        // collapsed.
        if(visibility == View.GONE) {
            holder.toolsLayout.setVisibility(View.VISIBLE);
            checked = true;
        } else {
            holder.toolsLayout.setVisibility(View.GONE);
            checked = false;
        }
        adapter.setCheckedItem(holder.book, checked);
    }

}
