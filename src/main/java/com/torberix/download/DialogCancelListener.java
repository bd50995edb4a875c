/*
 * Dialog button handler that only cancels the dialog it belongs to and takes no other action.
 */
package com.torberix.download;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
    }
}
