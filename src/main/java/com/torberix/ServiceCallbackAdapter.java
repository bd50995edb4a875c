/*
 * Callback object the activity registers with the update service. Task update and task error
 * notifications both arrive here and are ignored, so nothing reaches the activity.
 */
package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

/**
 * 服务端状态回调通知
 */
class ServiceCallbackAdapter extends TaskCallbackStub {
    final BakupActivity activity;

    ServiceCallbackAdapter(BakupActivity a){
        activity = a;
    }

    @Override
    public void onTaskUpdate(int taskId, String show) {

    }

    @Override
    public void onTaskError(int taskId, String show) {

    }
}
