/*
 * Adapter that shows book sites as rows with a checkbox for whether each site is in use, plus its
 * name. It keeps allSites beside the displayed sites list; both start as the same list, and the
 * SiteFilter is created on the first getFilter call and gets the adapter so it can work on them.
 */
package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.style.CommonStyle;

import java.util.List;

public class SiteListAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	List sites;
	List allSites;
	SiteFilter filter;
	private boolean filtering = false;

	public SiteListAdapter(LayoutInflater inflater, List list) {
		this.inflater = inflater;
		this.sites = list;
		this.allSites = sites;
		CommonStyle.load(inflater.getContext());
	}

	/**
	 * Returns null, without throwing, for an index at or past the end of the displayed list.
	 */
	public SiteInfo getSite(int index) {
		if (index < sites.size())
			return (SiteInfo) sites.get(index);
		return null;
	}

	public boolean isFiltering() {
		return filtering;
	}

	@Override
	public int getCount() {

		return this.sites.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SiteFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int arg0) {
		return this.getSite(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Positions past the end report -1.
		if (arg0 < sites.size())
			return arg0;
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SiteInfo site = (SiteInfo) this.sites.get(position);
		if (view == null || view.getId() != R.layout.siteitem)
			view = this.inflater.inflate(R.layout.siteitem, parent, false);
		SiteViewHolder holder = (SiteViewHolder) view.getTag();
		// View lookup and styling run once per inflated row; later binds only refresh the
		// checkbox, the name and the held site.
		if (holder == null) {
			holder = new SiteViewHolder(this);
			holder.checkBox = (CheckBox) view.findViewById(R.id.site_check);
			holder.nameView = (TextView) view.findViewById(R.id.sitename_tv);
			holder.site = site;
			CommonStyle.applyBackground(view);
			CommonStyle.applyTextColor(holder.nameView);
			CommonStyle.applyTextColor(holder.checkBox);
			
			view.setTag(holder);
		}
		// A null entry leaves the row showing whatever it held before.
		if (site != null) {
			holder.checkBox.setChecked(site.isInuse());
			holder.nameView.setText(site.getName());
			holder.site = site;
		}
		return view;
	}

}
