/*
 * Tracks one pending permission request in static fields and routes its outcome back to the
 * caller. request stores the listener and code, then starts RequestActivity with the permissions,
 * explanations and retry flag as intent extras. RequestFragment later calls dispatchAllGranted or
 * dispatchResult, each at most once per request. These go either straight to a PermissionCallback
 * or, by reflection, to the first matching annotated public method of another listener, and then
 * clear all three fields. Because the fields are static, a second request made before the first
 * one finishes replaces its listener and code.
 */
package com.pelveto.lib.permission;

import android.app.Activity;
import android.content.Intent;

import com.pelveto.lib.permission.annotation.OnAllGranted;
import com.pelveto.lib.permission.annotation.OnResult;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class PermissionHelper {
    private static PermissionCallback callback;
    private static Object target;
    private static int requestCode;

    /**
     * Registers the listener for requestCode and asks for the permissions in order from a new
     * RequestActivity. A PermissionCallback is called directly; any other listener through its
     * methods annotated with OnAllGranted and OnResult.
     *
     * @param explanations 被拒绝后再次请求前的提示语,与permissions一一对应,可为null
     * @param retry        被拒绝后是否提示并再次请求
     */
    public static void request(Activity activity, Object listener, int code, String[] permissions,
                               String[] explanations, boolean retry) {
        // A PermissionCallback takes priority in dispatch because callback is checked before
        // target, and the request code is then not used to choose a method.
        if (listener instanceof PermissionCallback)
            callback = (PermissionCallback) listener;
        else
            target = listener;
        // Only the annotation path uses this code, for example a method with requestCodes {1, 2}
        // matches a request made with code 2.
        requestCode = code;
        // No "new_activity" extra is put, so RequestFragment uses its default of true and finishes
        // this new activity once it has a result.
        activity.startActivity(new Intent(activity, RequestActivity.class)
                .putExtra("permissions", permissions)
                .putExtra("explain", explanations)
                .putExtra("retry", retry));
    }

    /**
     * 通知回调类用户赋予权限
     */
    static void dispatchAllGranted() {
        if (callback != null) {
            callback.onAllGranted();
            callback = null;
        } else if (target != null) {
            // getDeclaredMethods covers only the target's own class and not inherited methods, and
            // its order is unspecified, so when several methods match, the break means only one of
            // them runs.
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (Modifier.isPublic(method.getModifiers())) {
                    final OnAllGranted onAllGranted = method.getAnnotation(OnAllGranted.class);
                    if (onAllGranted != null && containsCode(onAllGranted.requestCodes(), requestCode)) {
                        try {
                            // Invoked with no arguments, so an @OnAllGranted method must take
                            // none; a wrong signature or an exception thrown inside the method is
                            // caught and only printed.
                            method.invoke(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        // Clearing the fields means a later dispatch with no new request reaches nobody.
        reset();
    }

    /**
     * 通知回调类用户拒绝权限
     *
     * @param permission 权限
     * @param granted    是否仍可再次请求该权限
     */
    static void dispatchResult(String permission, boolean granted) {
        if (callback != null)
            callback.onResult(permission, granted);
        else if (target != null) {
            for (Method method : target.getClass().getDeclaredMethods()) {
                if (Modifier.isPublic(method.getModifiers())) {
                    final OnResult onResult = method.getAnnotation(OnResult.class);
                    if (onResult != null && containsCode(onResult.requestCodes(), requestCode)) {
                        try {
                            // An @OnResult method must accept a String and a boolean; the boolean
                            // is boxed when it is passed through invoke.
                            method.invoke(target, permission, granted);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        reset();
    }

    /**
     * 请求码(requestCode)是否包含在注解构造体中(requestCodes)
     *
     * @param requestCodes 一个注解构造体
     * @param requestCode  请求码
     * @return 是否包含
     */
    private static boolean containsCode(int[] requestCodes, int requestCode) {
        // Linear scan, so an empty requestCodes array never matches any code.
        for (int code : requestCodes)
            if (code == requestCode)
                return true;
        return false;
    }

    /**
     * 重置成员变量
     */
    private static void reset() {
        callback = null;
        target = null;
        requestCode = 0;
    }
}
