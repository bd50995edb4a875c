/*
 * Toggles a site in ConfigSearchActivity's list when its row is tapped, using the SiteViewHolder
 * stored as the row view's tag. The checkbox is flipped and its new state copied into the site's
 * inuse flag. Then the selected count is refreshed and the activity is marked as changed.
 */
package com.torberix.download;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.download.booksite.SiteInfo;

class SiteItemClickListener implements AdapterView.OnItemClickListener
{
    final ConfigSearchActivity activity;
    
    SiteItemClickListener(final ConfigSearchActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onItemClick(final AdapterView adapterView, final View view, final int n, final long n2) {
        // Any exception, such as a tag of another type, is swallowed without a trace.
        try {
            final SiteViewHolder siteViewHolder = (SiteViewHolder)view.getTag();
            // Rows without a holder tag are ignored. A holder without a site still has its
            // checkbox flipped, but no data or count changes.
            if (siteViewHolder != null) {
                siteViewHolder.checkBox.setChecked(!siteViewHolder.checkBox.isChecked());
                final SiteInfo site = siteViewHolder.site;
                if (site != null) {
                    site.inuse = siteViewHolder.checkBox.isChecked();
                    this.activity.updateSelectedCount();
                    this.activity.selected = true;
                }
            }
        }
        catch (Exception ex) {}
    }
}
