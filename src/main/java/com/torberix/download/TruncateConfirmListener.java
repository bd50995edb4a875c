/*
 * Confirm handler for a truncate dialog. It cancels the dialog, shows the owner's progress UI for
 * the given context, then starts the owner's "truncate" task.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;

class TruncateConfirmListener implements DialogInterface.OnClickListener
{
    final BookDownloader owner;
    final Context context;
    
    TruncateConfirmListener(BookDownloader owner, Context context) {
        super();
        this.owner = owner;
        this.context = context;
    }
    
    public void onClick(final DialogInterface dialog, final int n) {
        dialog.cancel();
        // Progress is shown before the task starts, so it is already up when the work begins.
        this.owner.showProgress(this.context);
        this.owner.startTask("truncate");
    }
}
