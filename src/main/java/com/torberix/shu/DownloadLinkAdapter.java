/*
 * Adapts a book's DownloadLink list to grid cells labelled with format and size. A tap on a cell
 * passes that link to the DownloadSelectListener, which starts the download.
 */
package com.torberix.shu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.R;

import java.util.ArrayList;

/**
 * The download links of a book (DownloadLink) by format and size; a tap hands the link to the
 * listener.
 */
class DownloadLinkAdapter extends BaseAdapter {
	final Context context;
	final ArrayList links;
	/**
	 * Null until setDownloadSelectListener is called; taps before then do nothing.
	 */
	DownloadSelectListener listener;

	DownloadLinkAdapter(Context context, ArrayList links) {
		this.context = context;
		this.links = links;
	}

	void setDownloadSelectListener(DownloadSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int position) {
		return links.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New cells use the same layout as the store grid. Recycled ones are reused and get a
		// fresh click listener bound to this position's link.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.shu_grid_item, null);
		final DownloadLink link = (DownloadLink) getItem(position);
		((TextView) convertView.findViewById(R.id.shu_grid_name)).setText(link.format + " " + link.size);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.startDownload(link);
			}
		});
		return convertView;
	}
}
