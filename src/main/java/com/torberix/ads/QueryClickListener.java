/*
 * Handles the points dialog's query_score button: it cancels the dialog, then starts a new points
 * query that opens a fresh result dialog.
 */
package com.torberix.ads;

import android.content.DialogInterface;

class QueryClickListener implements DialogInterface.OnClickListener {
    final PointsManager manager;
    QueryClickListener(PointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        manager.queryPoints();
    }
}
