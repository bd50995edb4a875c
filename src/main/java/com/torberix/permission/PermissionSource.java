/*
 * Supplies the permissions and request code that PermissionHelper uses, and receives its granted
 * or denied outcome.
 */
package com.torberix.permission;

public interface PermissionSource {
    String[] getPermissions();
    int getRequestCode();
    void onGranted();
    void onDenied();
}
