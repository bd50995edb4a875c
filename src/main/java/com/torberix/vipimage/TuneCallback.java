package com.torberix.vipimage;

/**
 * Its only member is recycle().
 */
public interface TuneCallback {

    void recycle();

}
