/*
 * Reads an Integer index from the clicked view's tag and passes it to the adapter's
 * cacheConfig.setProgress, doing nothing while cacheConfig is null.
 */
package com.torberix.his;

import android.view.View;

class HisItemClickListener implements View.OnClickListener {

    final BookHisAdapter adapter;

    HisItemClickListener(final BookHisAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v)
    {
        int index = (Integer)v.getTag();
        if(adapter.cacheConfig != null) {
            adapter.cacheConfig.setProgress(index);
        }
    }

}
