/*
 * Runs the permission flow under Robolectric. A request made from a plain activity starts a
 * RequestActivity, and its fragment asks the system for one permission at a time. The results go
 * either to a PermissionCallback or to the target's methods that are annotated with OnAllGranted
 * for the matching request code. The events list records everything the callback hears, so each
 * test can check the exact count and wording of the reports.
 */
package com.pelveto.lib.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelveto.lib.permission.annotation.OnAllGranted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Filled only by callback. JUnit 4 makes a new test instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onAllGranted() {
            events.add("all granted");
        }

        @Override
        public void onResult(String permission, boolean granted) {
            events.add(permission + " " + granted);
        }
    };

    /**
     * The two methods list different request codes. Only granted lists 7, the code that request
     * uses, so only it may run.
     */
    public static class Target {
        final List<String> calls = new ArrayList<>();

        @OnAllGranted(requestCodes = {3})
        public void other() {
            calls.add("other");
        }

        @OnAllGranted(requestCodes = {5, 7})
        public void granted() {
            calls.add("granted");
        }
    }

    /** Starts the request from a plain activity and brings up the RequestActivity it opens. */
    private ActivityController<RequestActivity> request(Object listener, String... permissions) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7 is the value the Target annotations are matched against.
        PermissionHelper.request(caller, listener, 7, permissions, null, false);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), started.getComponent().getClassName());
        // The helper itself only starts RequestActivity. That activity has to be built with the
        // same intent, or no permission is ever asked.
        return Robolectric.buildActivity(RequestActivity.class, started).setup();
    }

    private static String[] requested(Activity activity) {
        // Robolectric records a permission request as an activity started for result. Each call
        // takes the next recorded request, so calls made one after another see the asks in the
        // order they were made.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    @Test
    public void asksInOrderAndReportsGrantedAndDenied() {
        ActivityController<RequestActivity> controller = request(callback, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RequestActivity activity = controller.get();
        RequestFragment fragment = (RequestFragment) activity.getFragmentManager().findFragmentByTag("REQUEST_FRAGMENT");
        // Only CAMERA goes out first, which shows that permissions are asked one at a time and in
        // the order given.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, requested(activity));

        // The permission is granted in the shadow application as well, so the system check agrees
        // with the result handed to the fragment.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, requested(activity));
        // A granted permission is not reported while permissions are still left to ask.
        assertTrue(events.isEmpty());

        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // Exactly one event, the denial. The CAMERA grant produced no onResult, and onAllGranted
        // did not fire because one permission was refused.
        assertEquals(1, events.size());
        assertEquals(Manifest.permission.RECORD_AUDIO + " false", events.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedAlreadyReachesOnlyTheAnnotatedMethodOfTheRequestCode() {
        // The permission is granted before the request, so the flow has nothing to ask and must go
        // straight to the annotated method.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Target target = new Target();
        RequestActivity activity = request(target, Manifest.permission.CAMERA).get();
        // Only granted ran. The method other lists code 3, and that does not match 7.
        assertEquals(1, target.calls.size());
        assertEquals("granted", target.calls.get(0));
        assertTrue(activity.isFinishing());
    }
}
