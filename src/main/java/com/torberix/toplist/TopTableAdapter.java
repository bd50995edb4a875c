/*
 * ArrayAdapter that draws each ranked book as one line of text, styled by BookTopStyle. The
 * context must be an Activity, because getView casts it to get a layout inflater.
 */
package com.torberix.toplist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torberix.style.BookTopStyle;

import java.util.List;

public class TopTableAdapter extends ArrayAdapter {

	// 初始化相关的显示参数
	public TopTableAdapter(final Context c, final int textViewResourceId, final List items) {
		// Styles are loaded once per adapter, before any row is drawn, so that getView can apply
		// them.
		super(c, textViewResourceId, items);
		// 加载显示风格
		BookTopStyle.load(c);
	}

	// 返回视图
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		Activity tthis = (Activity) this.getContext();
		TopItem item = (TopItem) getItem(position);
		View view = convertView;
		NameViewHolder holder;
		// New rows are inflated and styled once, and their holder is stored as the view tag.
		// Recycled rows only read the holder back.
		if (view == null) {
			view = tthis.getLayoutInflater().inflate(2130968664, null);
			holder = new NameViewHolder();
			holder.nameView = (TextView) view.findViewById(2131558597);
			BookTopStyle.apply(getContext(), view, holder.nameView);
			view.setTag(holder);
		} else {
			holder = (NameViewHolder) view.getTag();
		}

		// 行序号
		String s = "";
		// For example, an item at position 4 with no order, named Foo, with 120 hits shows " [5]
		// Foo [120]".
		if (item.getOrder() != null) {
			s = " [" + item.getOrder() + "]  ";
		} else {
			s = " [" + (position + 1) + "]  ";
		}

		s += item.getBookname();

		// The hit count is appended only when the item has one, so the line then ends at the name.
		if (item.getHits() != null) {
			s += " [" + item.getHits() + "]";
		}

		holder.nameView.setText(s);

		return view;
	}
}
