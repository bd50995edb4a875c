/*
 * Adapter that renders each RootItem of a list owned by the caller as a row showing a count, a
 * modification time, two sizes and its path. Rows are reused through an ItemViewHolder kept in the
 * view tag, so lookups and styling happen once per inflated view. The list is read in place, so
 * the owner must call notifyDataSetChanged after changing it.
 */
package com.torberix.config;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.style.CommonStyle;

import java.util.List;

public class RootInfoAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean dirty = false;
	
	private List rootItems;

	public class ItemViewHolder {
		public LinearLayout container;
		public TextView infoText;
		public TextView sizeText;
		public TextView actionText;
		final RootInfoAdapter adapter;

		public ItemViewHolder(RootInfoAdapter adapter) {
			this.adapter = adapter;
		}
	}

	/**
	 * CommonStyle.load runs once here, before getView styles any row.
	 */
	public RootInfoAdapter(LayoutInflater _inflater, List _items) {
		inflater = _inflater;
		rootItems = _items;
		CommonStyle.load(inflater.getContext());
	}

	/**
	 * Positions at or past the end give null rather than throwing.
	 */
	public RootItem getItemAt(int position) {
		if (position < rootItems.size()) {
			return (RootItem)rootItems.get(position);
		}
		
		return null;
	}
	
	@Override
	public int getCount() {
		return rootItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * The id is the position itself, or -1 past the end.
	 */
	@Override
	public long getItemId(int position) {
		if (position < rootItems.size()) {
			return position;
		}
		
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RootItem ri = (RootItem)rootItems.get(position);
		View itemView = null;
		
		// A supplied view is reused only when its id matches the layout; otherwise a new row is
		// inflated.
		if ((convertView != null) && (convertView.getId() == R.layout.root_info)) {
			itemView = convertView;
		} else {
		
			itemView = inflater.inflate(R.layout.root_info, parent, false);
		}

		// Only a freshly inflated view has no tag, so view lookups and CommonStyle colours are
		// applied once per view and kept when it is reused.
		ItemViewHolder holder = (ItemViewHolder)itemView.getTag();
		if (holder == null) {
			holder = new ItemViewHolder(this);
			holder.container = (LinearLayout)itemView.findViewById(R.id.root_container);
			holder.infoText = (TextView)itemView.findViewById(R.id.tv_rootinfo);
			holder.sizeText = (TextView)itemView.findViewById(R.id.tv_rootsize);
			holder.actionText = (TextView)itemView.findViewById(R.id.tv_rootaction);
			itemView.setTag(holder);
			
			CommonStyle.applyBackground(itemView);
			CommonStyle.applyTextColor(holder.infoText);
			CommonStyle.applyTextColor(holder.sizeText);
			CommonStyle.applyTextColor(holder.actionText);
		}
		
		if (ri != null) {
			// In android.text.format.DateFormat, kk gives hours 1 to 24.
			String modifiedString = (DateFormat.format("yyyy-MM-dd kk:mm", ri.lastModified)).toString();
			holder.infoText.setText(AareadApp.getResourceString(R.string.root_item_cnt) + ri.bookCount + "  " +
										AareadApp.getResourceString(R.string.root_last_modified) + modifiedString);
			// Values are printed as stored with an "M" suffix, with no unit conversion here;
			// allSpace 2048 shows as "2048M".
			holder.sizeText.setText(AareadApp.getResourceString(R.string.root_total_size) + ri.allSpace + "M  " +
									AareadApp.getResourceString(R.string.root_used_size)  + ri.freeSpace + "M");
			if (ri.isDefault) {
				// The default row is enabled only while the apppath preference in aareaderconfig
				// is empty or missing.
				String appPath = inflater.getContext().getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getString("apppath", "");
				if ((appPath == null) || (appPath.length() == 0)) {
					holder.container.setEnabled(true);
				} else {
					holder.container.setEnabled(false);
				}
				
				holder.actionText.setText(AareadApp.getResourceString(R.string.root_using) + ri.path);
			} else {
				holder.container.setEnabled(true);
				holder.actionText.setText(AareadApp.getResourceString(R.string.root_substitute) + ri.path);
			}
		}

		return itemView;
	}
}
