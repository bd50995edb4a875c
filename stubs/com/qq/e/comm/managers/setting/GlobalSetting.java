// Stand-in for the ad SDK's global settings (com.qq.e, not to be had here): the settings change nothing.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
	public static void setChannel(int channel) {
	}

	public static void setEnableMediationTool(boolean enable) {
	}
}
