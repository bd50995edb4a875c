/*
 * Passes the clicked view's String tag to the adapter's cacheConfig.setTitle, and does nothing
 * while cacheConfig is null.
 */
package com.torberix.his;

import android.view.View;

class HisTagClickListener implements View.OnClickListener {

    final BookHisAdapter adapter;

    HisTagClickListener(final BookHisAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        String tag = (String)v.getTag();
        if(adapter.cacheConfig != null) {
            adapter.cacheConfig.setTitle(tag);
        }
    }

}
