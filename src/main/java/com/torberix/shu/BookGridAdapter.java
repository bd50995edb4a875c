/*
 * Adapts a list of JSON store entries to grid cells showing each entry's "name". A tap passes the
 * entry and this grid's type number to a listener set after construction, so several grids can
 * share one listener.
 */
package com.torberix.shu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.util.json.JsonObject;

import java.util.ArrayList;

/**
 * A grid of store entries (JsonObject) by their "name"; a tap goes to the listener with this
 * grid's type.
 */
class BookGridAdapter extends BaseAdapter {
	final Context context;
	final ArrayList items;
	SearchItemClickListener listener;
	/**
	 * Stays zero until setItemClickListener is called; it is handed back with every tap.
	 */
	int type;

	BookGridAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	void setItemClickListener(SearchItemClickListener listener, int type) {
		this.listener = listener;
		this.type = type;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new cells are inflated. Recycled cells keep their view but get a fresh click
		// listener, so they report the entry now bound to them.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.shu_grid_item, null);
		final JsonObject book = (JsonObject) getItem(position);
		((TextView) convertView.findViewById(R.id.shu_grid_name)).setText(book.optString("name", ""));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before setItemClickListener are ignored.
				if (listener != null)
					listener.onItemClick(book, type);
			}
		});
		return convertView;
	}
}
