/*
 * Posted one second after a back press; it sends message 30, which LoginMessageHandler maps to
 * dismissExitDialog.
 */
package com.torberix;

final class LoginDelayedExitRunnable implements Runnable {

    private final LoginMainActivity activity;

    LoginDelayedExitRunnable(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.sendHandlerMessage(30, "");
    }
}
