/*
 * Saves a page-turn mode named by the clicked view's tag, closing the open menu first with the
 * pending flag set; the view must carry a non-null tag.
 */
package com.torberix.lbook;

import android.view.View;

class MenuTagClickListener implements View.OnClickListener {

    final TxtBookActivity activity;

    MenuTagClickListener(TxtBookActivity activity) {
        super();
        this.activity = activity;
    }

    public void onClick(View v) {
        if (activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.setMenuPending(true);
            activity.dismissMenu();
        }
        activity.saveTunPageMode(v.getTag().toString());
    }
}
