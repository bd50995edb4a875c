/*
 * Click handler for a page-skip dialog. It cancels the dialog, clears the activity's
 * download-check flag and then skips to the position fixed when the listener was built.
 */
package com.torberix.vipimage;

import android.app.AlertDialog;
import android.view.View;

class SkipPageDialogClickListener implements View.OnClickListener {

    final VipImageActivity activity;
    final AlertDialog dialog;
    final int position;

    SkipPageDialogClickListener(VipImageActivity activity, AlertDialog dialog, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        // ischeckdownload is cleared before skipPage runs, so the skip sees the flag already
        // false.
        activity.ischeckdownload = false;
        activity.skipPage(position);
        
    }
    
}
