/*
 * Each selection copies the chosen site's address and loaded rules into the search screen.
 */
package com.torberix.download.a;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;

/**
 * Choosing a site loads its rules; searching is possible from then on.
 */
class SiteSelectedListener implements AdapterView.OnItemSelectedListener {
	final SearchActivity activity;

	SiteSelectedListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SiteInfo info = (SiteInfo) activity.siteList.get(position);
		activity.siteAddress = info.getAddress();
		activity.site = Sitemanager.loadClass(info);
		// When loadClass returns null the search button is disabled, so that site cannot be
		// searched; picking a site whose rules load enables it again.
		activity.searchButton.setEnabled(activity.site != null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
