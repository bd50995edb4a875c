package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 文本阅读活动的消息处理器
 */
class TxtBookHandler extends Handler {
    /**
     * Weak reference, so pending messages do not keep a finished activity alive.
     */
    private WeakReference activityRef;

    public TxtBookHandler(TxtBookActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // 获取活动引用,如果已被回收或已销毁则直接返回
        TxtBookActivity txtActivity = (TxtBookActivity) activityRef.get();
        // Messages that arrive after collection or destroy are dropped.
        if (txtActivity == null || txtActivity.destroyed) {
            return;
        }

        // A missing "msgid" reads as 0 and is handled as a message display.
        int msgType = msg.getData().getInt("msgid");
        String msgContent = msg.getData().getString("msg");

        switch (msgType) {
            case 0:
                // Closes the wait dialog if one is showing, then shows the text through
                // access$7600.
                if (txtActivity.waitDialog != null && txtActivity.waitDialog.isShowing()) {
                    txtActivity.waitDialog.cancel();
                }
                TxtBookActivity.access$7600(txtActivity, msgContent);
                break;
            case 2:
                TxtBookActivity.access$8000(txtActivity, msgContent);
                break;
            case 3:
                // 关闭等待对话框
                if (txtActivity.waitDialog == null || !txtActivity.waitDialog.isShowing()) {
                    return;
                }
                txtActivity.waitDialog.cancel();
                break;
            case 11:
                if (txtActivity.progressDialog != null && txtActivity.progressDialog.isShowing()) {
                    // needsReload is set only while the progress dialog is showing.
                    txtActivity.needsReload = true;
                    txtActivity.updateProgress();
                }
                // The overlay is hidden whether or not the progress dialog was showing.
                txtActivity.hideOverlay();
                break;
            case 222:
                txtActivity.showError();
                break;
            case 333:
                txtActivity.showLoading();
                break;
            case 444:
                txtActivity.closeBook();
                break;
            case 555:
                txtActivity.refreshPage();
                break;
            case 1025:
                txtActivity.showContent();
                break;
            case 1026:
                // 重新排版页面,必要时恢复,并关闭等待对话框
                if (txtActivity.reader != null) {
                    txtActivity.reader.makePage();
                }
                if (txtActivity.pendingRefresh) {
                    // The flag is cleared before resuming, so this runs once per request.
                    txtActivity.pendingRefresh = false;
                    txtActivity.resumeAutoPlay();
                }
                if (txtActivity.waitDialog == null || !txtActivity.waitDialog.isShowing()) {
                    return;
                }
                txtActivity.waitDialog.cancel();
                break;
            case 2048:
                // Reads "msg" again; it has the same value as msgContent.
                TxtBookActivity.access$7100(txtActivity, msg.getData().getString("msg"));
                break;
            default:
                break;
        }
    }
}
