/*
 * Click handler that sets the activity's pendingAction to 0 and then shows the login dialog.
 */
package com.torberix;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final BakupActivity activity;

    ResetClickListener(BakupActivity a){
        activity = a;
    }
    public void onClick(View v) {
        activity.pendingAction = 0;
        activity.showLoginDialog();

    }
}
