/*
 * Grid adapter over one site's TopInfo list, with one button per entry labelled with the entry's
 * name; each button's click goes to a ChildItemClickListener built from this adapter, the position
 * and the entry. showBookDiscoveryInputDialog and startTopActivity lead elsewhere: the first opens
 * the book search screen with a typed name, and the second opens TopTableActivity for a named list
 * of this site.
 */
package com.torberix.toplist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.torberix.R;
import com.torberix.download.BookSearchActivity;

/**
 * The top lists of one site as buttons: the first searches the sites for a name typed in, the
 * others open their list page by page.
 */
class TopInfoChildAdapter extends BaseAdapter {
	final Context context;
	final TopList site;

	TopInfoChildAdapter(Context context, TopList site) {
		this.context = context;
		this.site = site;
	}

	@Override
	public int getCount() {
		return site.getInfos().size();
	}

	@Override
	public Object getItem(int position) {
		return site.getInfos().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ButtonViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.top_child_item, null);
			holder = new ButtonViewHolder();
			holder.button = (Button) convertView.findViewById(R.id.top_child_button);
			convertView.setTag(holder);
		} else {
			holder = (ButtonViewHolder) convertView.getTag();
		}
		TopInfo info = (TopInfo) getItem(position);
		holder.button.setText(info.getName());
		// Set on every bind because the button may be recycled from another position.
		holder.button.setOnClickListener(new ChildItemClickListener(this, position, info));
		return convertView;
	}

	final void showBookDiscoveryInputDialog() {
		final EditText nameText = new EditText(context);
		// The typed text is read only when the search button is tapped, and an empty name is
		// passed on unchanged; the cancel button just closes the dialog.
		new AlertDialog.Builder(context).setTitle("请输入书名").setView(nameText)
				.setOnKeyListener(new DialogBackKeyListener(this))
				.setPositiveButton("搜索", (dialog, which) -> openSearch(nameText.getText().toString()))
				.setNegativeButton("取消", null).show();
	}

	private void openSearch(String name) {
		Intent intent = new Intent(context, BookSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchName", name);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	final void startTopActivity(String topName) {
		Intent intent = new Intent(context, TopTableActivity.class);
		Bundle bundle = new Bundle();
		// SiteName and TopName are the extra keys TopTableActivity receives, and both hold names
		// rather than positions.
		bundle.putString("SiteName", site.getName());
		bundle.putString("TopName", topName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
