/*
 * List adapter over ListItem rows for a book shelf. The constructor fills items from BookShelf:
 * collectMissing with the JSON source when isActive is set, collectUnassorted otherwise. loadJson
 * passes the same list to collectListed. getView reuses inflated rows through BooklistViewHolder.
 */
package com.torberix.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.readbook.ListItem;
import com.torberix.style.CommonStyle;
import com.torberix.util.json.JsonObject;

import java.util.ArrayList;

public class BooklistAdapter extends BaseAdapter {
	/**
	 * Raw list of ListItem; adapter positions are indices into it.
	 */
	private ArrayList items = new ArrayList();
	Activity activity;
	private BookShelf source;
	private JsonObject jsonSource;

	public BooklistAdapter(Context context, BookShelf source,
			JsonObject jsonSource, boolean isActive) {
		// Loads shared styles before any row is styled in getView.
		CommonStyle.load(context);
		this.activity = (Activity) context;
		this.source = source;
		this.jsonSource = jsonSource;
		// The row set is chosen once here; a different mode needs a new adapter.
		if (isActive)
			this.source.collectMissing(this.jsonSource, this.items);
		else
			this.source.collectUnassorted(this.items);
	}

	public ListItem getListItem(int position) {
		ListItem item = (ListItem) items.get(position);
		return item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getListItem(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = getListItem(position);

		BooklistViewHolder holder;
		// Inflates and styles a row only when no recycled view is offered; recycled rows keep
		// their styling and holder.
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					2130968588, null);
			holder = new BooklistViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(2131558508);
			CommonStyle.applyBackground(convertView);
			CommonStyle.applyTextColor(holder.textView);
			convertView.setTag(holder);
		} else {
			holder = (BooklistViewHolder) convertView.getTag();
		}

		// Rows with index 2 show the book's name; all others show the item title.
		if(item.index == 2) {
			holder.textView.setText(item.bookInfo.name);
		}else {
			holder.textView.setText(item.title);
		}
		return convertView;
	}

	public void loadJson(JsonObject json) {
		this.source.collectListed(json, items);
	}

	/**
	 * Removes and returns the row, shifting every later position down by one.
	 */
	public ListItem removeItem(int position) {
		return (ListItem) this.items.remove(position);
	}
}
