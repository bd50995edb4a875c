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
        // Messages that arrive after collection or exit are dropped.
        if (txtActivity == null || txtActivity.exiting) {
            return;
        }

        // A missing "msgid" reads as 0 and is handled as a message display.
        int msgType = msg.getData().getInt("msgid");
        String msgContent = msg.getData().getString("msg");

        switch (msgType) {
            case 0:
                // Closes the wait dialog if one is showing, then shows the text.
                txtActivity.closeProgressDialog();
                txtActivity.showToast(msgContent);
                break;
            case 2:
                txtActivity.showProgressDialog(msgContent);
                break;
            case 3:
                // 关闭等待对话框
                txtActivity.closeProgressDialog();
                break;
            case 11:
                txtActivity.exitReader();
                break;
            case 222:
                // the end of the book with auto paging: on to the next text
                txtActivity.loadChapterTask();
                break;
            case 555:
                // the top of the book with auto paging: back to the previous text
                txtActivity.reloadChapterTask();
                break;
            case 1026:
                // 重新排版页面,并关闭等待对话框
                if (txtActivity.bookView != null) {
                    txtActivity.bookView.makePage();
                }
                txtActivity.closeProgressDialog();
                break;
            default:
                break;
        }
    }
}
