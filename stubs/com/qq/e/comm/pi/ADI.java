// Stand-in for the ad SDK's ad delegate (com.qq.e, not to be had here).
package com.qq.e.comm.pi;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;

public interface ADI {
	void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy);
}
