// Stand-in for the exmobwin ad SDK's controller registry (com.tencent.exmobwin, not to be had here): started controllers fetch nothing.
package com.tencent.exmobwin.banner;

public class AdViewManager {
	private static AdViewManager instance;

	public static AdViewManager getInstance() {
		if (instance == null) {
			instance = new AdViewManager();
		}
		return instance;
	}

	public void addController(String id, AdViewController controller) {
	}

	public void startController(String id) {
	}

	public void removeController(String id) {
	}
}
