// Stand-in for the analytics SDK's online-config callback (com.umeng, not to be had here).
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	void onDataReceived(JSONObject data);
}
