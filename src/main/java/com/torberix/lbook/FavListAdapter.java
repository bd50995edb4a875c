/*
 * Binds FavoriteRecord entries to list rows that show the path, the date with the reading
 * percentage, and a delete button. Views are inflated and styled once, and the FavViewHolder kept
 * in the view tag lets reused rows skip lookups and styling. Each bind writes fresh text and a
 * fresh delete tag, because a reused view may have shown another position before.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.CommonStyle;

import java.util.List;

public class FavListAdapter extends ArrayAdapter {

    List items;

    public FavListAdapter(Context context, int resource, List entries) {
        super(context, resource, entries);
        // Keeps the same list object that was handed to ArrayAdapter, so this field and the
        // adapter see the same entries.
        items = entries;

        CommonStyle.load(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FavViewHolder holder;
        FavoriteRecord item = (FavoriteRecord) getItem(position);
        Activity activity = (Activity) getContext();

        if (convertView == null) {

            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.fav_item, null);

            holder = new FavViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.pathView = (TextView) convertView.findViewById(R.id.path);
            holder.timeView = (TextView) convertView.findViewById(R.id.timestamp);

            holder.deleteButton = (Button) convertView.findViewById(R.id.remove_btn);
            convertView.setTag(holder);

            // Styling runs only at inflation, so reused rows keep the colours and backgrounds they
            // were given here.
            CommonStyle.applyBackground(convertView);
            CommonStyle.applyTextColor(holder.nameView);
            CommonStyle.applyTextColor(holder.pathView);
            CommonStyle.applyTextColor(holder.timeView);
            CommonStyle.applyTextColor(holder.deleteButton);
            CommonStyle.applyButtonRemoveBackground(holder.deleteButton);
            CommonStyle.applyDividerBackground((View) convertView.findViewById(R.id.divider));


        } else {
            holder = (FavViewHolder) convertView.getTag();

        }
        holder.nameView.setText(item.path);
        // For a record with date "d" and progress "25.00", this shows "d    25.00% ".
        holder.pathView.setText(item.date + "    " + item.progress + "% ");

        holder.timeView.setText("");
        // The tag is rewritten on every bind so that, after reuse, the button carries its current
        // row position and not an earlier one.
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this));

        return (convertView);
    }


}
