/*
 * Closes ConfigSearchActivity by calling finish() alone; ConfirmCloseListener is the path that
 * also writes siteConfigs.
 */
package com.torberix.download;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final ConfigSearchActivity activity;
    
    CloseClickListener(final ConfigSearchActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        this.activity.finish();
    }
}
