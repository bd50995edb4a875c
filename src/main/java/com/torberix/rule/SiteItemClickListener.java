/*
 * Handles a tap on a site row. The index is always stored as the activity's selectedIndex. A row
 * without a ViewHolder tag stops there; otherwise the downloaded tab flips the row checkbox, and
 * the other tab opens the download prompt for that site.
 */
package com.torberix.rule;

import android.view.View;
import android.widget.AdapterView;

class SiteItemClickListener implements AdapterView.OnItemClickListener {

	final ConfigRuleActivity activity;

	SiteItemClickListener(ConfigRuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index,
			long arg3) {
		activity.selectedIndex = index;
		try {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder == null)
				return;

			if (activity.showDownloaded) {
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				SiteItem item = (SiteItem) activity.downloadedSites
						.get(index);
				if (item == null) {
					return;
				}
				// Only installed items take the new checkbox state and update the selection count,
				// even though the box flips for every row.
				if (item.installed) {
					item.checked = holder.checkBox.isChecked();
					activity.refreshSelectionCount();
				}
			} else {
				SiteItem item = (SiteItem) activity.undownloadedSites
						.get(index);
				activity.showDownloadDialog(item);
			}
		} catch (Exception ex) {
		}
	}
}
