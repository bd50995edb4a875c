/*
 * Toggles a site's selection when its row is tapped. It flips the row's checkbox, copies the new
 * state into the matching SiteInfo.inuse, and asks the activity to recount the selected sites.
 */
package com.torberix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.torberix.download.SiteViewHolder;
import com.torberix.download.booksite.SiteInfo;

class SiteItemClickListener2 implements AdapterView.OnItemClickListener {

    final BakupActivity activity;

    SiteItemClickListener2(BakupActivity a){
        activity = a;
    }
    public void onItemClick(AdapterView arg0,View view, int position, long id) {
        // Any exception is swallowed here, including an out-of-range position in siteList or a tag
        // of another type.
        try {
            // The row view's tag carries its SiteViewHolder; a row without one is skipped.
            SiteViewHolder holder = (SiteViewHolder)view.getTag();
            if (holder != null) {
                final CheckBox checkBox = holder.checkBox;
                checkBox.setChecked((!checkBox.isChecked()));
                // The position indexes siteList directly, so the list must stay in the same order
                // as the adapter rows.
                SiteInfo site = (SiteInfo) activity.siteList.get(position);
                if (site != null) {
                    site.inuse = checkBox.isChecked();
                    activity.updateSelectedCount();
                }
            }
        }catch(Exception e){}
    }
}
