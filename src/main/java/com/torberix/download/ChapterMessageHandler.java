/*
 * Turns messages from the chapter activity and its background work into UI updates on the
 * handler's looper thread. Each message's integer under "msgid" picks an action, and its string
 * under "msg" is the payload. Code 201 sets the static chapterChanged flag false and may show the
 * container. Code 202 sets the flag true, dismisses the loading dialog and hides the container.
 * Unknown codes, 200 and 888 do nothing.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;

import java.lang.ref.WeakReference;

class ChapterMessageHandler extends Handler {
    /**
     * Held weakly, so a queued message cannot keep a finished activity in memory.
     */
    WeakReference activityRef;

    ChapterMessageHandler(ChapterActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ChapterActivity activity = (ChapterActivity) this.activityRef.get();
        // Messages that arrive after the activity was collected, or after it began finishing, are
        // dropped.
        if (activity != null && !activity.isFinishing()) {
            try {
                int action = msg.getData().getInt("msgid");
                String payload = msg.getData().getString("msg");
                switch (action) {
                    case 1024:
                        activity.finishWithMover();
                        return;
                    case 2:
                        activity.setupChapterList();
                        return;
                    case 3:
                        activity.initChapters();
                        return;
                    case 200:
                        return;
                    case 201:
                        ChapterActivity.chapterChanged = false;
                        activity.tipView.setText(payload);
                        // The container is shown only while the loading dialog exists but is not
                        // showing.
                        if (activity.loadingDialog != null && !activity.loadingDialog.isShowing() && activity.containerView.getVisibility() != View.VISIBLE) {
                            activity.containerView.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    case 202:
                        ChapterActivity.chapterChanged = true;
                        if (activity.loadingDialog != null) {
                            activity.loadingDialog.dismiss();
                        }
                        activity.tipView.setText(payload);
                        // downloadPending is a static flag consumed here. The cover loads once and
                        // the flag is cleared, so a later 202 skips the cover until something sets
                        // the flag again.
                        if (ChapterActivity.downloadPending) {
                            ChapterActivity.downloadPending = false;
                            activity.loadCover();
                        }
                        if (activity.containerView.getVisibility() == View.VISIBLE) {
                            // The container is hidden once loading finishes.
                            activity.containerView.setVisibility(View.GONE);
                            return;
                        }
                        return;
                    case 203:
                        // Chapters are refreshed only when the payload names this activity's
                        // bookSavePath. Messages for other books are ignored.
                        if (payload != null && payload.compareTo(activity.bookSavePath) == 0) {
                            activity.refreshChapters();
                            return;
                        }
                        return;
                    case 204:
                        activity.showMessageDialog(AareadApp.getResourceString(2131362537), payload);
                        return;
                    case 205:
                        activity.tipView.setText(payload);
                        return;
                    case 302:
                        activity.showTip("");
                        return;
                    case 303:
                        activity.loadBookInfo();
                        return;
                    case 503:
                        if (payload != null) {
                            // The payload is parsed as JSON and applied only if its booksavepath
                            // field equals this activity's bookSavePath.
                            JsonObject json = new JsonObject(payload);
                            if (json.getString("booksavepath").compareTo(activity.bookSavePath) == 0) {
                                activity.applyChapterJson(json);
                                return;
                            }
                            return;
                        }
                        return;
                    case 888:
                        return;
                    case 999:
                        activity.clearCache();
                        return;
                    // Loads book info first, then opens the chapter being loaded.
                    case 1000:
                        activity.loadBookInfo();
                        activity.openLoadingChapter();
                        return;
                    default:
                        return;
                }
            } catch (Exception error) {
                // Any exception thrown inside a case is printed and that message is discarded.
                error.printStackTrace();
            }
        }
    }
}
