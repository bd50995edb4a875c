package com.pelveto.lib.permission;

/**
 * 普通的接口回调
 */

public interface PermissionCallback {
    /**
     * 用户赋予权限
     */
    void onAllGranted();

    /**
     * 用户拒绝权限时，通知结果
     *
     * @param permission 权限
     * @param granted    是否仍可再次请求该权限
     */
    void onResult(String permission, boolean granted);
}
