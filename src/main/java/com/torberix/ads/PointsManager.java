/*
 * Runs the flow that shows the user's combined ad points and whether ads are hidden. queryPoints
 * posts id 5 so PointsHandler opens the result dialog, then asks AppConnectHelper's client for
 * points; PointsUpdateListener answers with id 1 to rewrite that dialog's text and stores the
 * show-ad preference. The dialog's buttons route back here: allow_permission opens a confirm
 * dialog, query_score repeats queryPoints, and later_on calls notifyFinished. The handler and the
 * dialog field are shared with those listeners, and the handler binds to the Looper of the thread
 * that constructs this object.
 */
package com.torberix.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.waps.UpdatePointsListener;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;

public class PointsManager {
    Context context = null;
    private Boolean showAd = true;

    /**
     * Used by PointsHandler id 1; it wraps two string resources around 180, the same total at
     * which PointsUpdateListener starts hiding ads.
     */
    String pointsPrefix = AareadApp.getResourceString(R.string.ad_will_hide_for_3_days) + 180 + AareadApp.getResourceString(R.string.score_count_or_more) + "\n\n";
    /**
     * Default suffix; showResultDialog overwrites it once a future expiry is stored, and the new
     * text then stays for later id 1 updates too.
     */
    String pointsSuffix = "\n\n" + "\u5b8c\u6574\u89c2\u770b\u89c6\u9891\u5e7f\u544a\u540e\uff0c\u53ef\u4ee5\u572824\u5c0f\u65f6\u5185\u9690\u85cf\u5e7f\u544a";
    /**
     * Latest result dialog; PointsHandler rewrites or dismisses it, and each showResultDialog call
     * replaces the reference.
     */
    AlertDialog dialog;

    /**
     * Created with the object, so it is tied to the constructing thread's Looper; a thread without
     * one makes construction throw.
     */
    Handler handler = new PointsHandler(this);
    UpdatePointsListener pointsListener = new PointsUpdateListener(this);

    /**
     * Does nothing when no callback was supplied.
     */
    final void notifyFinished() {
        if (callback != null) {
            callback.onFinished();
        }
    }

    private PointsCallback callback;

    public PointsManager(Context ctx, boolean showAd, PointsCallback callback) {
        context = ctx;
        this.showAd = showAd;
        this.callback = callback;
    }

    //显示对话框
    void showResultDialog(String message) {
        long current = System.currentTimeMillis();
        long expire = BookFileUtil.readExpireTime();
        boolean hasHide = false;
        // An expiry equal to now still counts as hidden; the suffix then shows the expiry as date
        // plus hour:minute, and the later_on button is left off.
        if (expire >= current) {
            hasHide = true;
            pointsSuffix = "\n\n\n" + "\u5df2\u7ecf\u6210\u529f\u89e3\u9501\u5e7f\u544a\u9690\u85cf\u5230" + BookTool.timeFormat("%F %H:%M", expire);
        }

        // The title is empty, and the message is the given text followed by the current suffix.
        dialog = new AlertDialog.Builder(context).setTitle("").setMessage(message + pointsSuffix).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AareadApp.getResourceString(R.string.allow_permission), new PermissionClickListener(this));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, AareadApp.getResourceString(R.string.query_score), new QueryClickListener(this));
        if (!hasHide)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AareadApp.getResourceString(R.string.later_on), new LaterClickListener(this));
        // Any exception from showing is swallowed, so the call then simply displays nothing.
        try {
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (java.lang.Exception e) {
        }
    }

    //对话框
    final void showConfirmDialog(String title, String message, boolean showSettings) {
        // Kept in a local rather than the dialog field, so PointsHandler never touches it; with
        // cancel and outside touch off, only OK closes it.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(AareadApp.getResourceString(R.string.ok), new ConfirmClickListener(this, showSettings)).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    void saveShowAdPref(boolean showad) {
        // Writes key "isshowad" in the private "aareaderconfig" preferences; commit() writes
        // synchronously on the calling thread.
        SharedPreferences.Editor editor = context.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isshowad", showad);
        editor.commit();
    }

    //发送消息到主界面
    static void sendMessage(Handler handler, int msgid, String msg) {
        // A null handler drops the message, and any failure while posting is swallowed; the "msg"
        // and "msgid" keys match what both handlers read.
        if (handler != null)
            try {
                Message message = handler.obtainMessage();
                Bundle data = new Bundle();
                data.putString("msg", msg);
                data.putInt("msgid", msgid);
                message.setData(data);
                handler.sendMessage(message);
            } catch (Exception e) {
            }
    }

    public void queryPoints() {
        // Queued before the request, so the result dialog exists before the listener's id 1 reply,
        // which lands later in the same handler queue.
        sendMessage(handler, 5, AareadApp.getResourceString(R.string.waiting_query_score));
        try {
            AppConnectHelper.getAppConnect(context.getApplicationContext()).getPoints(pointsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
