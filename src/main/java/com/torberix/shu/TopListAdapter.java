/*
 * Feeds an expandable list from a shared list of TopListGroup objects: each group shows its name,
 * and each child is a JsonObject whose "name" field is shown, with an empty string when it has
 * none. A tap on a child row goes, with the row's group and entry, to the listener set through
 * setItemClickListener; while no listener is set, taps do nothing.
 */
package com.torberix.shu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.util.json.JsonObject;

import java.util.ArrayList;

/**
 * Rankings (or categories) as groups, their entries as children; a tap on an entry goes to the
 * item click listener.
 */
class TopListAdapter extends BaseExpandableListAdapter {
	final Context context;
	/**
	 * A raw list that is cast to TopListGroup on every read, so an element of any other type fails
	 * with a ClassCastException.
	 */
	final ArrayList groups;
	TopItemClickListener itemClickListener;

	TopListAdapter(Context context, ArrayList groups) {
		this.context = context;
		this.groups = groups;
	}

	void setItemClickListener(TopItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((TopListGroup) groups.get(groupPosition)).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((TopListGroup) groups.get(groupPosition)).children.get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
	 * surviving a change to the groups.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.shu_top_group, null);
		((TextView) convertView.findViewById(R.id.shu_top_name)).setText(((TopListGroup) getGroup(groupPosition)).name);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.shu_top_child, null);
		// Row views are recycled, so the click listener is replaced on every bind; it captures
		// this book and group position, so a reused row never reports the entry it showed before.
		final JsonObject book = (JsonObject) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.shu_top_name)).setText(book.optString("name", ""));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onTopItemClick((TopListGroup) getGroup(groupPosition), book);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
