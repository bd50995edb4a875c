/*
 * On dialog dismissal, recycles the activity's crop bitmap if it is still live and nulls the
 * field, so later code sees null rather than a recycled bitmap.
 */
package com.torberix.lbook;

import android.content.DialogInterface;

class DismissRecycleListener implements DialogInterface.OnDismissListener {

    final TxtBookActivity activity;

    DismissRecycleListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        if (activity.cropBitmap != null && !activity.cropBitmap.isRecycled()) {
            activity.cropBitmap.recycle();
            activity.cropBitmap = null;
        }
    }
}
