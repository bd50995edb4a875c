package com.torberix.style;

import android.view.View;

class RemoveItemListener implements View.OnClickListener {
    final StyleAdapter adapter;

    RemoveItemListener(StyleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position that StyleAdapter.getView stored, read back through its
        // text form.
        int removeIndex = Integer.parseInt(v.getTag().toString());
        StyleItem item = (StyleItem) adapter.items.remove(removeIndex);
        if(item != null) adapter.activity.selectStyle(item);
        adapter.notifyDataSetChanged();
    }
}
