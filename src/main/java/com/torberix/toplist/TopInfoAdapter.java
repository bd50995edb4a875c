/*
 * Adapter for the sites screen: each group is a TopList with exactly one child, a grid whose cells
 * come from a new TopInfoChildAdapter for that site. lists starts as the same object as backData,
 * getFilter returns a TopInfoFilter over this adapter, and all counts and lookups read lists.
 */
package com.torberix.toplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torberix.R;

import java.util.ArrayList;

/**
 * The sites (TopList) as groups; each group's one child is a grid of its top lists. lists is what
 * shows, backData all sites, which the filter narrows by name or site.
 */
public class TopInfoAdapter extends BaseExpandableListAdapter implements Filterable {
	final Context context;
	ArrayList lists;
	final ArrayList backData;

	public TopInfoAdapter(Context context, ArrayList lists) {
		this.context = context;
		this.lists = lists;
		this.backData = lists;
	}

	@Override
	public int getGroupCount() {
		return lists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The single child is the group's own TopList, which getChildView uses to build the grid's
		// adapter.
		return lists.get(groupPosition);
	}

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
		NameViewHolder holder;
		// Rows are recycled: a new view gets a holder stored in its tag and a reused view gets
		// that holder back, so findViewById runs once per view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.top_group_item, null);
			holder = new NameViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.top_group_name);
			convertView.setTag(holder);
		} else {
			holder = (NameViewHolder) convertView.getTag();
		}
		holder.nameView.setText(((TopList) getGroup(groupPosition)).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.top_child_grid, null);
			holder = new GridViewHolder(this);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.top_child_grid);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// A fresh grid adapter is set on every bind, so a recycled child view never keeps the
		// previous site's buttons.
		holder.gridView.setAdapter(new TopInfoChildAdapter(context, (TopList) getChild(groupPosition, childPosition)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Filter getFilter() {
		// Returns a new filter object on every call.
		return new TopInfoFilter(this);
	}
}
