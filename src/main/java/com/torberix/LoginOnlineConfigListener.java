/*
 * When online configuration data arrives, reads the "showspflash" parameter and stores it as a
 * boolean in the "aareaderconfig" preferences. The stored value is true only for the string "1". A
 * null payload is skipped, and any exception is caught.
 */
package com.torberix;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

class LoginOnlineConfigListener implements UmengOnlineConfigureListener {

    private final LoginMainActivity activity;

    LoginOnlineConfigListener(LoginMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataReceived(JSONObject data) {
        if (data != null) {
            try {
                String value = MobclickAgent.getConfigParams(activity, "showspflash");
                // Mode 0 is private access, and commit writes the change synchronously.
                activity.getSharedPreferences("aareaderconfig", 0).edit().putBoolean("showspflash", value.equals("1")).commit();
            } catch (Exception ex) {
            }
        }
    }
}
