/*
 * Click handler that shows the activity's loading dialog and hides the container view behind it;
 * any failure is printed rather than thrown.
 */
package com.torberix.download;

import android.view.View;

// 从 ChapterActivity 中独立出来的显示菜单监听器
class ChapterMenuShowClickListener
        implements android.view.View.OnClickListener {
    final ChapterActivity activity;

    ChapterMenuShowClickListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        try {
            activity.loadingDialog.show();
            // ChapterMenuDismissListener shows the container again when nothing changed.
            if (activity.containerView.getVisibility() == View.VISIBLE)
                activity.containerView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
