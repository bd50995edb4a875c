package com.torberix.lbook;

import com.torberix.vipimage.ProgressCallback;

/** 进度回调适配 */
class TxtBookCallbackAdapter implements ProgressCallback {
    final TxtBookActivity activity;

    TxtBookCallbackAdapter(TxtBookActivity act) {
        this.activity = act;
    }

    @Override
    public void onFinish() {
        activity.closeProgressDialog();
    }

    @Override
    public void onProgress(int percent) {
        // Each progress tick shows the speech panel and redraws; the percent value itself is not used.
        activity.showPanel();
        activity.bookView.postInvalidate();
    }
}
