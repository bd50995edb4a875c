/*
 * Dialog button handler that cancels the dialog and opens the system wireless settings screen with
 * the android.settings.WIRELESS_SETTINGS intent action.
 */
package com.torberix.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener
{
    final Context context;
    
    WirelessSettingsListener(final Context context) {
        super();
        this.context = context;
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.cancel();
        this.context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }
}
