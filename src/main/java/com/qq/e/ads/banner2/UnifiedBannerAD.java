/*
 * Drives a banner through the UBVI interface of the inherited field a. It caches the download
 * policy, refresh interval and load parameters, and counts load requests made before a is ready.
 * When a(Object) receives the created object it calls c(), which pushes every cached setting and
 * replays the counted loads. Calls made while a is null report their own name through a(String)
 * instead.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.pi.UBVI;
import com.qq.e.comm.util.AdErrorConvertor;

import java.util.concurrent.atomic.AtomicInteger;

class UnifiedBannerAD extends LiteAbstractAD {

    private DownAPPConfirmPolicy c;
    /**
     * Number of load requests deferred because b() was false; c() drains it.
     */
    private AtomicInteger d;
    private int e;
    private LoadAdParams f;
    private  UnifiedBannerADListener b;
    private  UnifiedBannerView g;



    UnifiedBannerAD (Activity activity, UnifiedBannerView unifiedBannerView, String appId, String s, UnifiedBannerADListener unifiedBannerADListener) {
        this.d = new AtomicInteger(0);
        // Default refresh interval; c() pushes it even when c(int) was never called.
        this.e = 30;
        this.f = null;
        this.c = null;
        b = unifiedBannerADListener;
        g = unifiedBannerView;
        this.a(activity,appId,s);
    }

    UnifiedBannerAD(Activity activity, UnifiedBannerView unifiedBannerView, String s, UnifiedBannerADListener unifiedBannerADListener) {
        this.d = new AtomicInteger(0);
        this.e = 30;
        this.f = null;
        this.c = null;
        b = unifiedBannerADListener;
        g = unifiedBannerView;
        this.a(activity,s);

    }

    /**
     * Does nothing when a() is false. When b() is false the request is only counted for c() to
     * replay; otherwise it fetches through a, or reports "loadAD" while a is null.
     */
    void d() {
        if (!this.a()) {
            return;
        } else if (!this.b()) {
            this.d.incrementAndGet();
        } else {
            if (this.a != null) {
                ((UBVI) this.a).fetchAd();
            } else {
                this.a("loadAD");
            }

        }
    }

    void e() {
        if (this.a != null) {
            ((UBVI) this.a).destroy();
        } else {
            this.a("destroy");
        }

    }

    @Override
    protected void b(int i) {
        // The integer code goes through AdErrorConvertor before reaching the listener's onNoAD;
        // without a listener the error is dropped.
        if (this.b != null) {
            this.b.onNoAD(AdErrorConvertor.formatErrorCode(i));
        }

    }

    @Override
    protected Object a(Context context, POFactory poFactory, String s, String s1, String s2) {
        return poFactory.getUnifiedBannerViewDelegate(this.g, (Activity)context, s, s1, s2, new ADListenerAdapter(this.b));
    }

    @Override
    protected void a(Object o) {
        UBVI ubvi = (UBVI) o;
        this.c();
    }

    void c(int i) {
        this.e = i;
        if (this.a != null) {
            ((UBVI) this.a).setRefresh(i);
        }

    }

    public String getAdNetWorkName() {
        if (this.a != null) {
            return ((UBVI) this.a).getAdNetWorkName();
        } else {
            this.a("getAdNetWorkName");
            return null;
        }
    }

    void a(DownAPPConfirmPolicy dcp) {
        this.c = dcp;
        if (dcp != null) {
            if (this.a != null) {
                ((UBVI) this.a).setDownAPPConfirmPolicy(dcp);
            }
        }

    }

    void a(LoadAdParams loadAdParams) {
        this.f = loadAdParams;
        if (this.a != null) {
            ((UBVI) this.a).setLoadAdParams(loadAdParams);
        }

    }

    /**
     * 应用配置设置
     */
    protected void c() {
        // The policy is reapplied only if one was stored, while the refresh interval and load
        // parameters are always pushed, so f is sent even when it is null.
        if (this.c != null) {
            this.a(this.c);
        }


        this.c(this.e);
        this.a(this.f);

        // getAndDecrement tests the old value, so a count of 2 runs d() twice: 2 and 1 pass, 0
        // stops.
        while(this.d.getAndDecrement() > 0) {
            this.d();
        }

    }

    void a(boolean hasFocus) {
        if (this.a != null) {
            ((UBVI) this.a).onWindowFocusChanged(hasFocus);
        }

    }
}
