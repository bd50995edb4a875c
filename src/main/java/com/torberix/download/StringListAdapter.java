/*
 * Adapts the StringPopupMenu's items list to rows of the pop_item layout. It reads the list
 * through the owner, so items added later appear after notifyDataSetChanged. Recycled rows reuse
 * the TextView kept in a StringViewHolder tag.
 */
package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.R;

final class StringListAdapter extends BaseAdapter {
	final StringPopupMenu owner;
	StringListAdapter(StringPopupMenu owner){
	this.owner = owner;
	}
	
	public int getCount() {
		return owner.items.size();
	}

	public Object getItem(int position) {
		return owner.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view2 ;
		StringViewHolder holder;
		if (convertView == null) {
			view2 = LayoutInflater
			.from(owner.context)
			.inflate(
					R.layout.pop_item, null);
			holder = new StringViewHolder(this);
			view2.setTag(holder);
			holder.textView = (TextView) view2
					.findViewById(R.id.PopItemName);
		} else {
			view2 = convertView;
			holder = (StringViewHolder) convertView.getTag();
		}
		// Items are cast to CharSequence; StringPopupMenu adds only strings.
		holder.textView.setText((CharSequence)owner.items.get(position));
		return view2;
	}
	

}
