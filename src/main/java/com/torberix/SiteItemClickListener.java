/*
 * Handles row clicks of RemoveActivity's site list, whose row views carry a SiteViewHolder as
 * their tag.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

/**
 * Flips the row's checkbox and copies it into the site's in-use flag.
 */
class SiteItemClickListener implements AdapterView.OnItemClickListener {
	final RemoveActivity a;

	SiteItemClickListener(RemoveActivity a) {
		this.a = a;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		SiteViewHolder holder = (SiteViewHolder) view.getTag();
		// A row without a holder tag is ignored.
		if (holder != null) {
			holder.checkBox.setChecked(!holder.checkBox.isChecked());
			// position indexes siteList directly, so the list rows must be in siteList's order.
			SiteInfo site = a.siteList.get(position);
			site.inuse = holder.checkBox.isChecked();
			// The selected count is refreshed after every flip.
			a.updateSelectedCount();
		}
	}
}
