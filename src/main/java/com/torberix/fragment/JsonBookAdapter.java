/*
 * Adapter that keeps no list of its own and reads every row through BookShelf from the JSON root.
 * The count, items and labels all come from source calls on each request. Rows reuse inflated
 * views through JsonViewHolder.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.util.json.JsonObject;

public class JsonBookAdapter extends BaseAdapter {
    Activity activity;
    private BookShelf source;
    private JsonObject jsonRoot;

    public JsonBookAdapter(Context context, BookShelf source,
                           JsonObject jsonRoot) {
        this.activity = (Activity) context;
        this.source = source;
        this.jsonRoot = jsonRoot;
    }

    /**
     * Called again on every getItem and getView, so each row look-up goes back through BookShelf.
     */
    public JsonObject getJsonItem(int position) {
        JsonObject item = this.source.getBookEntry(jsonRoot, position);
        return item;
    }

    @Override
    public int getCount() {
        // The row count is recomputed from jsonRoot on each call.
        return this.source.getBookCount(jsonRoot);
    }

    @Override
    public Object getItem(int position) {
        return getJsonItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JsonObject jsonItem = getJsonItem(position);
        JsonViewHolder holder;
        // Unlike BooklistAdapter, no CommonStyle is applied, so rows keep the layout's own
        // styling.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(
                    2130968588, null);
            holder = new JsonViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(2131558508);
            convertView.setTag(holder);
        } else {
            holder = (JsonViewHolder) convertView.getTag();
        }
        // Each row shows the assort name taken from its JSON entry.
        holder.textView.setText(source.getAssortName(jsonItem));
        return convertView;
    }
}
