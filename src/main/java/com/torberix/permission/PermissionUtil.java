/*
 * Static runtime permission helpers that treat devices below API 23 as already granting
 * everything, so requests there are skipped.
 */
package com.torberix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtil {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below M nothing is requested, so no result callback ever arrives; PermissionHelper never
        // reaches this there because the denied list is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            activity.requestPermissions(permissions, requestCode);
    }

    public static boolean hasPermission(Context context, String permission) {
         return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> deniedArray = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedArray.add(permission);
                }
            }
            // Returns null rather than an empty array when all are granted, keeping the input
            // order of the denied ones; callers must null-check.
            if (deniedArray.size() > 0) {
                return deniedArray.toArray(new String[deniedArray.size()]);
            }
        }
        return null;
    }
}
