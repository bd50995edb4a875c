/*
 * Service callback that forwards each task update's id and text to the activity's
 * sendHandlerMessage; error callbacks do not reach the activity.
 */
package com.torberix;

import com.torberix.download.service.TaskCallbackStub;

class LoginServiceCallback extends TaskCallbackStub {

    private final LoginMainActivity activity;

    LoginServiceCallback(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskUpdate(int id, String msg) {
        activity.sendHandlerMessage(id, msg);
    }

    @Override
    public void onTaskError(int id, String msg) {
    }
}
