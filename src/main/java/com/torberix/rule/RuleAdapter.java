/*
 * Feeds a list of SiteItem entries to a list view, one row each, showing the site name and
 * version, the site index, and a check box that appears only for installed entries. Each row's
 * child views are looked up and styled once, then cached in a ViewHolder kept as the view's tag,
 * so a recycled row only needs refilling. The list is stored as given, not copied, so changes to
 * it show once the adapter is notified.
 */
package com.torberix.rule;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torberix.R;
import com.torberix.style.CommonStyle;

import java.util.List;

public class RuleAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
	private List items;
	private boolean checkMode = false;

	public RuleAdapter (LayoutInflater inflater, List items)
	{
		this.inflater = inflater;
		this.items = items;
		
		CommonStyle.load(inflater.getContext());
	}
	
	public SiteItem getRuleItem (int index)
	{
		// An index at or past the end yields null rather than an exception.
		if (index < items.size())
			return (SiteItem)items.get(index);
		
		return null;
	}
	
	@Override
    public int getCount ()
	{
		return items.size();
	}

	@Override
    public Object getItem (int index)
	{
		return this.getRuleItem(index);
	}

	@Override
    public long getItemId (int id)
	{
		// Positions double as ids, and out-of-range positions map to -1.
		if (id < items.size())
			return id;
		
		return -1;
	}
	
	/**
	 * 必须完全刷新
	 */
	@Override
    public View getView (int position, View convertView, ViewGroup parent)
	{
		SiteItem item = (SiteItem)items.get(position);
		
		View view = convertView;
		
		if (convertView == null || convertView.getId() != R.layout.rulerowlayout)
		{
			view = this.inflater.inflate(R.layout.rulerowlayout, parent, false);
		}
		
		ViewHolder vh = (ViewHolder)view.getTag();
		
		if (vh == null)
		{
			vh = new ViewHolder(this);
			vh.checkBox = (CheckBox)view.findViewById(R.id.checkBox);
			vh.titleView = (TextView)view.findViewById(R.id.title);
			vh.indexView = (TextView)view.findViewById(R.id.index);
			
			// The box only shows item.checked; with clicking turned off, taps reach the list row
			// instead.
			vh.checkBox.setClickable(false);
			
			CommonStyle.applyBackground(view);
			CommonStyle.applyTextColor(vh.titleView);
			CommonStyle.applyBackground(vh.checkBox);
			CommonStyle.applyTextColor(vh.indexView);
			
			view.setTag(vh);
		}
		
		// A null entry leaves a recycled row showing its previous content.
		if (item != null)
		{
			vh.checkBox.setChecked(item.checked);
			
			vh.titleView.setText(item.site.sitename + "    " + item.site.version);
			vh.indexView.setText(item.site.siteindex);

			if (item.installed)
			{
				vh.checkBox.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.checkBox.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

}
