/*
 * Toggles a history row's tool area from its expand button, whose tag holds the row's view holder:
 * the area is shown or hidden, the icon switches between fold and unfold, and the adapter records
 * the row's book as expanded or not.
 */
package com.torberix.his;

import android.view.View;
import android.widget.ImageButton;

import com.torberix.R;

class HisExpandClickListener implements View.OnClickListener {

    final BookHisAdapter adapter;

    HisExpandClickListener(final BookHisAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        final BookHisAdapter.BookHisAdapterViewHolder holder = (BookHisAdapter.BookHisAdapterViewHolder)v.getTag();
        if(holder.toolsLayout.getVisibility() == View.GONE) {
            holder.toolsLayout.setVisibility(View.VISIBLE);
            ((ImageButton)v).setImageResource(R.drawable.fold);
            adapter.setCheckedItem(holder.book, true);
        } else {
            holder.toolsLayout.setVisibility(View.GONE);
            ((ImageButton)v).setImageResource(R.drawable.unfold);
            adapter.setCheckedItem(holder.book, false);
        }
    }

}
