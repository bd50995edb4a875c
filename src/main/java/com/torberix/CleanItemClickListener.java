/*
 * Toggles a site row when it is tapped: flips the row holder's checkbox, copies the new state into
 * the matching SiteInfo's inuse flag, and refreshes the activity's selected count.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

class CleanItemClickListener implements AdapterView.OnItemClickListener {
	final CleanActivity a;

	CleanItemClickListener(CleanActivity a) {
		this.a = a;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			SiteViewHolder holder = (SiteViewHolder) view.getTag();
			if (holder != null) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				// The position indexes a.sites directly, so the list must stay in the same order
				// as the adapter rows; rows without a holder tag and any exception are ignored.
				SiteInfo site = (SiteInfo) a.sites.get(position);
				if (site != null) {
					site.inuse = holder.checkBox.isChecked();
					a.refreshSelectedCount();
				}
			}
		}

		catch (Exception ex) {

		}
	}
}
