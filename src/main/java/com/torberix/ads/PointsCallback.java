/*
 * Implemented by a PointsManager owner; it runs when the user picks the later_on button.
 */
package com.torberix.ads;

public interface PointsCallback {
    void onFinished();
}
