/*
 * Closes ConfigSearchActivity. It first saves siteConfigs through BookFileUtil.saveSiteRules, but
 * only when the selected flag shows a site was toggled. If saving throws, the exception is printed
 * and finish is skipped, so the screen stays open.
 */
package com.torberix.download;

import android.view.View;

class ConfirmCloseListener implements View.OnClickListener
{
    final ConfigSearchActivity activity;
    
    ConfirmCloseListener(final ConfigSearchActivity activity) {
        super();
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        try {
            if (this.activity.selected) {
                BookFileUtil.saveSiteRules(this.activity.siteConfigs);
            }
            this.activity.finish();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
