/*
 * Dispatches messages for the login activity; each message carries an int "msgid" and a string
 * "msg" in its data bundle. Codes -9 and 204 show the text in an error dialog. Code 302 hides
 * progress with the text, and 888 is dropped. The switch handles the remaining known codes, and
 * any other code does nothing.
 */
package com.torberix;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torberix.vipimage.AppSettings;

import java.lang.ref.WeakReference;

class LoginMessageHandler extends Handler {

    /**
     * The activity is held weakly, so queued messages do not keep it reachable.
     */
    private final WeakReference activityRef;

    LoginMessageHandler(LoginMainActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        LoginMainActivity activity = (LoginMainActivity) activityRef.get();
        try {
            int id = msg.getData().getInt("msgid");
            String text = msg.getData().getString("msg");
            // For example, id 204 takes the else branch and shows the error dialog. Id 302 hides
            // progress and returns. Id 201 passes both checks and reaches the switch, which calls
            // showProgress.
            if ((id != -9) && (id != 204)) {
                if (id == 302) {
                    activity.hideProgress(text);
                    return;
                } else if (id == 888) {
                    return;
                }
            } else {
                activity.showMessage(AareadApp.getResourceString(R.string.title_error), text);
                return;
            }
            switch (id) {
                case 27:
                    activity.stopAppService();
                    break;
                case 28:
                    // The new-rule image is visible only in online mode; otherwise GONE also
                    // removes it from the layout.
                    if (AppSettings.onlineMode) {
                        activity.newRuleImage.setVisibility(View.VISIBLE);
                    } else {
                        activity.newRuleImage.setVisibility(View.GONE);
                    }
                    break;
                case 29:
                    activity.showRootSelect();
                    break;
                case 30:
                    activity.dismissExitDialog();
                    break;
                case 201:
                    activity.showProgress(text);
                    break;
                case 202:
                    activity.finishLoading(text);
                    break;
                case 205:
                    activity.loadingText.setText(text);
                    break;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
