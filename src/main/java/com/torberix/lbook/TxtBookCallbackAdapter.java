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
        activity.hideProgress();
    }

    @Override
    public void onProgress(int percent) {
        // Each progress tick sets play state 3 and redraws; the percent value itself is not used.
        activity.setPlayState(3);
        activity.refreshView();
    }
}
