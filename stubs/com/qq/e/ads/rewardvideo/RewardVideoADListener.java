// Stand-in for the ad SDK's reward video listener (com.qq.e, not to be had here).
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
	void onADLoad();

	void onVideoCached();

	void onADShow();

	void onADExpose();

	void onReward(Map map);

	void onADClick();

	void onVideoComplete();

	void onADClose();

	void onError(AdError error);
}
