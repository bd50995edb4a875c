/*
 * Dispatches banner messages by the msgid stored in their Bundle data.
 */
package com.torberix.ads;

import android.os.Handler;
import android.os.Message;

class BannerHandler extends Handler {

    final  BannerAdController banner;

    BannerHandler(BannerAdController b){
        super();
        banner = b;
    }
    @Override
    public void handleMessage(android.os.Message msg) {
        // A message without data yields an empty Bundle, so msgid reads as 0 and starts a delayed
        // load in mode 0. Ids 0 to 3 start a delayed load, id 10 reloads the view, and other ids
        // are ignored; if reading errad fails, reloadView gets 2.
        int what = msg.getData().getInt("msgid");
        switch(what){
            case 0:
            case 1:
            case 2:
            case 3:banner.startDelayedLoad(what);
                break;
            case 10:
            {
                try {
                    int errad = msg.getData().getInt("errad");
                    banner.reloadView(errad);
                }catch(Exception e){
                    banner.reloadView(2);
                }
            }
            break;
        }
    }

};
