/*
 * Narrows the adapter's site list to entries whose name or address contains the typed keyword,
 * then makes that the list the adapter shows. Android runs performFiltering off the UI thread,
 * reading allSites, and publishResults on the UI thread, which replaces sites and notifies views.
 */
package com.torberix.download;

import android.text.TextUtils;
import android.widget.Filter;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.util.Logger;

import java.util.ArrayList;
import java.util.List;

class SiteFilter extends Filter {

	final SiteListAdapter adapter;

	SiteFilter(SiteListAdapter self) {
		adapter = self;
	}

	@Override
	protected FilterResults performFiltering(CharSequence arg0) {

		List filtered;
		FilterResults results = new FilterResults();
		if (TextUtils.isEmpty(arg0)) {
			Logger.log("过滤的关键字为空的时候");
			// An empty keyword passes on allSites itself, so sites and allSites then refer to one
			// list.
			filtered = this.adapter.allSites;
		} else {
			filtered = new ArrayList();
			for (SiteInfo item : (List<SiteInfo>) this.adapter.allSites) {
				// Case-sensitive substring test on either field.
				if (item.getName().contains(arg0)
						|| item.getAddress().contains(arg0)) {
					Logger.log("performFiltering:" + item.getName());
					filtered.add(item);
				}
			}		
		}
		results.values = filtered;
		results.count = filtered.size();

		return results;
	}
		
	@Override
	protected void publishResults(CharSequence arg0, FilterResults arg1) {

		adapter.sites = (List) arg1.values;

		if (arg1.count > 0) {
			adapter.notifyDataSetChanged();
			Logger.log("publishResults:notifyDataSetChanged");
		} else {
			// Zero matches invalidate the adapter before the change notice.
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			Logger.log("publishResults:notifyDataSetInvalidated");

		}

	}

}
