/*
 * List adapter showing ReadPosition entries, one row each, as "index [percent%] path". The
 * percentage is the entry's position divided by the total given at construction, times 100, with
 * two decimals. Rows reuse their view and its ViewHolder; getItem and getItemId return
 * placeholders, so the items are reached only through getView.
 */
package com.torberix.lbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberix.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProgressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList items;

	public ProgressAdapter(Context context, ArrayList items,long total) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.total = total;
	}
	/**
	 * Divisor for every row's percentage.
	 */
	private long total = 0;
	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	protected DecimalFormat df = new java.text.DecimalFormat("###0.00");
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.file_browse_item, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.favorite_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReadPosition pos = (ReadPosition) items.get(position);
		if (pos != null){
	         // Example: position 250, total 1000 at list index 2 shows "3 [25.00%]  " followed by
	         // the path.
	         double percent = pos.position;
	         percent /= total;
	         percent *= 100;
			holder.text.setText( (position + 1) + " [" + df.format(percent) + "%]  " + pos.path);
		}
		return convertView;
	}

}
