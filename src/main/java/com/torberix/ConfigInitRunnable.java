/*
 * Runnable that loads the sites, then posts message code 0 with empty text once loading returns.
 */
package com.torberix;

class ConfigInitRunnable implements Runnable {

    private final ConfigUpdateActivity activity;

    ConfigInitRunnable(ConfigUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadSites();
        activity.postMessage(0, "");
    }
}
