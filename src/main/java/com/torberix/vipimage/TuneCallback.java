package com.torberix.vipimage;

/**
 * Called when a page-turn animation has finished.
 */
public interface TuneCallback {

    void onTuneEnd();

}
