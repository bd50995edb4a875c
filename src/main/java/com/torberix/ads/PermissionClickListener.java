/*
 * Handles the points dialog's allow_permission button by replacing it with a confirm dialog whose
 * text depends on the Android version.
 */
package com.torberix.ads;

import android.content.DialogInterface;
import android.os.Build;

class PermissionClickListener implements DialogInterface.OnClickListener {
    final PointsManager manager;

    PermissionClickListener(PointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // From SDK 28 up showSettings is false, so OK only closes; older versions pass true, so OK
        // also calls AdsManager.showOffers2.
        if (Build.VERSION.SDK_INT >= 28)
            manager.showConfirmDialog("\u6ce8\u610f", "\u6700\u65b0\u7248\u672candroid\u5df2\u7ecf\u4e0d\u652f\u6301\u79ef\u5206\uff01", false);
        else
            manager.showConfirmDialog("\u6ce8\u610f", "\u5c0f\u5fc3\u8bbe\u7f6e\u79ef\u5206\u5899\u5185\u4e0b\u8f7d\u7684\u5e94\u7528\u6743\u9650\uff0c\u63d0\u9632\u5b58\u5728\u5438\u8d39\u7528\u884c\u4e3a\uff01", true);
    }
}
