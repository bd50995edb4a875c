/*
 * Requests the permissions one at a time, in array order, and uses each array index as its request
 * code. onActivityCreated reads the arguments and asks for the first permission not yet granted.
 * Each system result either moves on to the next missing permission or goes to handleDenied. A
 * denial can show a rationale dialog whose OK button requests the permission again; otherwise it
 * reports one result through PermissionHelper.dispatchResult and finishes, leaving later
 * permissions unrequested. When nothing is missing, PermissionHelper.dispatchAllGranted is called
 * instead.
 */
package com.pelveto.lib.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;

import com.torberix.R;

public class RequestFragment extends Fragment {

    private String[] explanations;//申请被拒绝后的提示请求语
    private String[] permissions;//需要申请的所有权限
    private boolean finishActivity;//是否需要在获得权限回调或权限被用户拒绝后关闭运行此Fragment的Activity
    private boolean retry;//申请被拒绝后是否需要提示用户
    //每个索引对应的dialog是否显示过,仅在false时(已经显示过),不再重复提示用户
    private SparseBooleanArray dialogShown = new SparseBooleanArray();


    /**
     * 找出第一个没有被允许的权限
     *
     * @return 返回其索引, 如果全部允许了则返回-1
     */
    private int indexOfFirstDenied(String[] permissions) {
        // Rechecks every entry on each call, so permissions granted earlier are skipped; with
        // [CAMERA, SMS] and only CAMERA granted, this returns 1.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (!isGranted(permission))
                return i;
        }
        return -1;
    }

    /**
     * 构造一个RequestFragment.需保证Bundle包含必须的键: "explain","retry","new_activity","permissions"
     */
    public static RequestFragment newInstance(Bundle args) {
        RequestFragment fragment = new RequestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 从参数Bundle中读取关键信息
     */
    private void readArguments() {
        Bundle args = getArguments();
        // May be null; the code indexes it by permission index, so when present it must be at
        // least as long as permissions.
        explanations = args.getStringArray("explain");
        retry = args.getBoolean("retry");
        // Defaults to true when the key is missing, which is the case for requests started by
        // PermissionHelper.
        finishActivity = args.getBoolean("new_activity", true);
        permissions = args.getStringArray("permissions");
    }

    /**
     * 处理某个权限被拒绝
     */
    private void handleDenied(int index) {
        // A false answer after a denial means the system will not show the prompt again, so the
        // result reports that the permission cannot be requested again.
        if (getActivity().shouldShowRequestPermissionRationale(permissions[index])) {//用户拒绝了权限而不是系统
            // get(index, true) stays true until showRationale stores false, so this path shows the
            // dialog at most once per index.
            if (retry && explanations != null && !TextUtils.isEmpty(explanations[index])
                    && dialogShown.get(index, true))
                this.showRationale(explanations[index], permissions[index], index);
            else
                this.notifyResult(permissions[index], true);
        } else
            this.notifyResult(permissions[index], false);
    }

    /**
     * 请求某个权限
     *
     * @param permission  权限
     * @param requestCode 请求回调码,和索引一致.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void requestPermission(String permission, int requestCode) {
        // Passing the index as the code lets onRequestPermissionsResult look the permission up in
        // this.permissions.
        this.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * 提示用户请求的权限
     *
     * @param explanation 提示语
     * @param permission  权限
     * @param requestCode 请求回调码,和索引一致.
     */
    private void showRationale(String explanation, String permission, int requestCode) {
        // Marked before the dialog appears, so a second denial of the same index reports a result
        // instead of looping.
        dialogShown.put(requestCode, false);
        new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.Base_V7_Theme_AppCompat_Light_Dialog))
                .setMessage(explanation)
                .setPositiveButton(R.string.ok, new RationaleClickListener(this, permission, requestCode))
                .show().setCancelable(false);
    }

    /**
     * 通知回调,某个权限被拒绝
     *
     * @param permission 权限
     * @param granted    是否仍可再次请求该权限
     */
    private void notifyResult(String permission, boolean granted) {
        PermissionHelper.dispatchResult(permission, granted);
        // Any single denial ends the whole request.
        clearAndFinish();
    }

    /**
     * 某个权限是否被允许
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this.getActivity(),
                permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求下个权限,如果全部允许则通知回调
     */
    private void requestNextPermission() {
        int index = indexOfFirstDenied(permissions);
        if (index != -1) {
            // Before the first request, the rationale is shown whenever the system asks for it and
            // an explanation exists, whatever the retry flag, and without checking dialogShown.
            if (this.getActivity().shouldShowRequestPermissionRationale(permissions[index]) &&
                    explanations != null && !TextUtils.isEmpty(explanations[index]))
                this.showRationale(explanations[index], permissions[index], index);
            else
                this.requestPermission(permissions[index], index);
        } else
            this.notifyAllGranted();
    }

    /**
     * 通知回调,请求权限并得到用户允许
     */
    private void notifyAllGranted() {
        PermissionHelper.dispatchAllGranted();
        this.clearAndFinish();
    }

    /**
     * 清除本实例的一些状态
     */
    private void clearAndFinish() {
        this.dialogShown.clear();
        if (finishActivity)
            this.getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.readArguments();
        this.requestNextPermission();
    }

    //请求权限的回调方法
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decides from a fresh permission check on this fragment's own array rather than from
        // grantResults.
        if (isGranted(this.permissions[requestCode]))//如果此权限被允许
            requestNextPermission();//请求剩下的权限,如果全部允许则通知回调
        else
            handleDenied(requestCode);//处理这个被拒绝的权限
    }

}
