/*
 * Stores a download-confirmation policy and forwards it, cast to ADI, to the inherited field a
 * whenever a is non-null; a(Object) replays the stored policy, so a policy set before a exists
 * still takes effect.
 */
package com.qq.e.ads;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.pi.ADI;

/**
 * 广告位抽象类.
 */
public abstract class NativeAbstractAD extends AbstractAD {


    private DownAPPConfirmPolicy b;

    /**
     * 设置下载类广告下载前的二次确认弹window的policy
     * @param dcp
     */
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy dcp) {
        this.b = dcp;
        if (a != null && dcp != null) {
            ((ADI) a).setDownAPPConfirmPolicy(dcp);
        }
    }

    @Override
    protected void a(Object ad) {
        a((ADI) ad);
    }

    protected void a(ADI adi) {
        if (b != null) {
            setDownAPPConfirmPolicy(b);
        }
    }
}
