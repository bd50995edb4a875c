/*
 * Runs when the activity's menu dialog closes. If no chapter changed, it shows the container again
 * and a no-change toast. In every case it clears the global menu-showing flag.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.R;

// 从 ChapterActivity 中独立出来的取消监听器
class ChapterMenuDismissListener implements DialogInterface.OnDismissListener {
    final ChapterActivity activity;

    ChapterMenuDismissListener(ChapterActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        if (!ChapterActivity.chapterChanged) {
            if (activity.containerView.getVisibility() == View.GONE)
                activity.containerView.setVisibility(View.VISIBLE);
            Toast.makeText(activity.getApplicationContext(), AareadApp.getResourceString(R.string.label_no_change),
                    Toast.LENGTH_SHORT).show();
        }
        // Cleared on every dismiss, whether or not anything changed, so the flag does not outlive
        // the dialog.
        com.torberix.vipimage.AppSettings.menuShowing = false;
    }
}
