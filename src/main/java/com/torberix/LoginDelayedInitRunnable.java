/*
 * Waits 1700 ms, then calls checkRuleUpdate. A failed sleep is printed and the check still runs. A
 * failing check is printed as well.
 */
package com.torberix;

class LoginDelayedInitRunnable implements Runnable {

    private final LoginMainActivity activity;

    LoginDelayedInitRunnable(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1700L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            activity.checkRuleUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
