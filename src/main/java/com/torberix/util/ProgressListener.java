/*
 * Callback that receives the running count of bytes written and the total length expected.
 */
package com.torberix.util;

public abstract interface ProgressListener {
    public void onProgress(long transferred, long total);
}
