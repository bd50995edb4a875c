/*
 * Turns a points reply into a summary for PointsManager's dialog and decides whether ads stay
 * shown.
 */
package com.torberix.ads;

import cn.waps.UpdatePointsListener;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.download.BookFileUtil;

class PointsUpdateListener implements UpdatePointsListener {
    final PointsManager manager;
    PointsUpdateListener(PointsManager manager) {
        this.manager = manager;
    }

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        // The stored site counts are added to the reply, e.g. 100 + 50 + 40 = 190 reaches 180 and
        // hides ads, while 179 keeps them shown.
        int total = BookFileUtil.readSiteBaiduCount() + BookFileUtil.readSiteGdtCount() + pointTotal;
        String message = "";
        if (total >= 180) {
            message = AareadApp.getResourceString(2131362471) + total + AareadApp.getResourceString(R.string.hide_ad);
            manager.saveShowAdPref(false);
        }
        else {
            message = AareadApp.getResourceString(2131362473) + total + AareadApp.getResourceString(R.string.show_ad);
            manager.saveShowAdPref(true);
        }
        // Only the reply's own points are saved, not the combined total.
        BookFileUtil.saveSitePrCount(pointTotal);
        PointsManager.sendMessage(manager.handler, 1, message);
        // The client is reset after every answer, on success and on failure alike.
        AppConnectHelper.reset(manager.context.getApplicationContext());
    }

    @Override
    public void getUpdatePointsFailed(String error) {
        // The error goes through id 1 as well, so the prefix and suffix also wrap it in the
        // dialog.
        String message = AareadApp.getResourceString(R.string.error_score);
        PointsManager.sendMessage(manager.handler, 1, message);
        AppConnectHelper.reset(manager.context.getApplicationContext());
    }
}
