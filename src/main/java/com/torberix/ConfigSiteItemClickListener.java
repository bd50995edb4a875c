/*
 * Lets a tap anywhere on a site row flip that row's check box and copy the new state into the
 * matching site's inuse field. The holder comes from the row's view tag, and rows without one are
 * ignored. After a change, the activity is marked modified and its selected count is refreshed.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.SiteViewHolder;

class ConfigSiteItemClickListener implements AdapterView.OnItemClickListener {

    private final ConfigUpdateActivity activity;

    ConfigSiteItemClickListener(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            SiteViewHolder holder = (SiteViewHolder) view.getTag();
            if (holder != null) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                // The position indexes the activity's sites list directly, so that list must be in
                // the same order as the adapter's rows.
                SiteInfo siteInfo = (SiteInfo) activity.sites.get(position);
                if (siteInfo != null) {
                    siteInfo.inuse = holder.checkBox.isChecked();
                    activity.modified = true;
                    activity.refreshSelectedCount();
                }
            }
        } catch (Exception e) {
        }
    }
}
