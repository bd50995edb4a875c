/*
 * Drives one runtime permission request for a PermissionSource. requestPermissions asks only for
 * permissions still denied, or reports success at once. The activity must pass its
 * onRequestPermissionsResult through here so the source hears granted or denied.
 */
package com.torberix.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionHelper {
    private Activity mActivity;
    private PermissionSource mPermissionSource;

    public PermissionHelper(Activity activity, PermissionSource permissionSource)
    {
        mActivity = activity;
        mPermissionSource = permissionSource;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionSource.getPermissions());
        // getDeniedPermissions returns null both below API 23 and when nothing is denied, so both
        // cases go straight to onGranted.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionSource.getRequestCode());
        } else {
            mPermissionSource.onGranted();
        }
    }

    /**
     * Returns true when the code matches, marking the result as consumed; false leaves it for the
     * caller's other handlers.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == mPermissionSource.getRequestCode()) {
            boolean allGranted = true;
            // An empty grantResults array leaves allGranted true, so it is reported as granted.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted)
                mPermissionSource.onGranted();
            else
                mPermissionSource.onDenied();
            return true;
        } else {
            return false;
        }
    }
}
