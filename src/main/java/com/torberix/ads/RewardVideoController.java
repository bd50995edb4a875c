/*
 * Loads a GDT reward video and shows the dialog around it. loadVideo creates the RewardVideoAD and
 * starts loading only when the onlinevideogdt rate is above zero. Status updates go to
 * ProgressHandler as Bundle messages carrying msgid and msg. showUnlockDialog reports whether ad
 * hiding is already unlocked, based on BookFileUtil.readExpireTime, and showVideoIfReady checks
 * whether the loaded ad has already been shown or has expired.
 */
package com.torberix.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.umeng.analytics.MobclickAgent;

public class RewardVideoController {

    private Context context = null;
    private Boolean isEnabled = true;
    AlertDialog dialog;
    private String loadingMessage = "正在加载视频\n\n";
    RewardVideoAD rewardVideo;

    private String posId = "GDT_REWARD_VIDEO_POS_ID_PLACEHOLDER";

    /**
     * Read from config; a value of 0 or less stops loadVideo from loading and hides the dialog's
     * download button.
     */
    double onlineRate = 1.0f;

    /**
     * Bound to the constructing thread's Looper, as with any no-argument Handler.
     */
    Handler handler = new ProgressHandler(this);

    public RewardVideoController(Context c) {
        context = c;
        onlineRate = readOnlineRate();
    }

    private void createRewardVideo() {
        rewardVideo = new RewardVideoAD(context, posId, new RewardVideoListener(this), false);
    }

    /**
     * Static so that listeners holding only a Handler can report status. A null host is ignored
     * and send failures are swallowed.
     */
    static void postStatus(Handler host, int what, String showMessage) {
        if (host != null) {
            try {
                Message message = host.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msg", showMessage);
                bundle.putInt("msgid", what);
                message.setData(bundle);
                host.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requires that showUnlockDialog has created dialog and loadVideo has created rewardVideo.
     */
    final void showVideo() {

        dialog.setMessage("正在加载视频");
        rewardVideo.showAD();
        //播放广告

    }

    /**
     * A missing, empty or non-numeric value gives 1.0; a config of 0 turns video loading off.
     */
    public double readOnlineRate(){
        try {
            String onlineRate = null;
            onlineRate = MobclickAgent.getConfigParams(context, "onlinevideogdt");
            if (onlineRate != null && onlineRate.length() > 0)

                return Double.parseDouble(onlineRate);
        }catch(Exception e){
        }
        return 1.0f;
    }
    final void showVideoIfReady() {
        if (rewardVideo.hasShown()) {
            postStatus(handler, 1, "此条广告已经展示过，请重试");
            return;
        }

        final long expireTimestamp = rewardVideo.getExpireTimestamp();
        // The ad counts as valid only if more than one second remains before expiry. For example,
        // with an expiry of 50000, 48999 gives id 4 and 49000 gives id 1.
        final int showMessageId = SystemClock.elapsedRealtime() < expireTimestamp - 1000 ? 4 : 1;
        final String showMessage = showMessageId==4? "" : "激励视频广告已过期，请重试";
        postStatus(handler, showMessageId, showMessage);
    }

    /**
     * An unexpired unlock (status 0) replaces the message with the unlock end time and shows only
     * the OK button. Otherwise the caller's message stays, and a download button is added when
     * onlineRate is above zero. Any exception is swallowed, so no dialog appears.
     */
    final void showUnlockDialog(String message){
        int status = 0;
        try {
            long now = System.currentTimeMillis();

            long expireTime = BookFileUtil.readExpireTime();
            if (expireTime >= now){
                status = 0;
                message = "已经成功解锁广告隐藏到" + BookTool.timeFormat("%F %H:%M",expireTime ) +"\n，请重新进入阅读界面生效";
            }else{
                status = 1;
            }
            dialog = new AlertDialog.Builder(context)
                    .setTitle("完整观看视频后点击【关闭视频】按钮，在24小时内隐藏广告")
                    .setMessage(message)
                    .create();
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, AareadApp.getResourceString(R.string.common_ok), new CancelClickListener(this));
            if (status != 0) {
                if (onlineRate > 0.0)
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AareadApp.getResourceString(R.string.common_down_now), new CancelAdClickListener(this));
            }

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            if (status != 0){
                // The listener is set on the Button itself after show(), because the buttons exist
                // only then, and replacing it keeps the dialog from dismissing on that click.
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new AdButtonClickListener(this));
            }
        }catch(Exception e){

        }
    }
    /**
     * Always posts status 5; only the message text tells whether loading started.
     */
    public void loadVideo() {
        createRewardVideo();
        String message = "该功能暂时不能使用";
        int status = 5;

        if (onlineRate > 0.0) {
            rewardVideo.loadAD();
            message = "正在加载视频";
        }
        postStatus(handler,status, message);
    }
}
