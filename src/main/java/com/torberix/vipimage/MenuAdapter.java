/*
 * List adapter that shows each IconLabel as one TextView row with its icon drawn above the label.
 * Items are cast to IconLabel on access, so the list must hold only IconLabel objects. Positions
 * past the end give a null entry and the id -1.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.IconLabel;
import com.torberix.R;
import com.torberix.style.ReadStyle;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List items;
    private Context context;

    public MenuAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public IconLabel getEntry(int i) {
        return i < items.size() ? (IconLabel) items.get(i) : null;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return getEntry(i);
    }

    public long getItemId(int i) {
        return i < items.size() ? i : -1;
    }

    public View getView(int i, View view, ViewGroup parent) {
        final IconLabel iconLabel = getEntry(i);

        TextView item;

        // Only freshly inflated rows get the ReadStyle text colour; recycled rows were styled when
        // they were first inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.menu_entry, null);
            item = (TextView) view.findViewById(R.id.menu_item_name);
            ReadStyle.applyTextColor(item);
        } else {
            item = (TextView) view.findViewById(R.id.menu_item_name);
        }
        Drawable icon = iconLabel.icon;
        CharSequence label = iconLabel.label;
        // The icon goes in the top slot at its intrinsic size.
        item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        if (label != null) {
            item.setText(label);
        }

        // The row's TextView keeps its IconLabel as its tag.
        item.setTag(iconLabel);

        return view;
    }

}
