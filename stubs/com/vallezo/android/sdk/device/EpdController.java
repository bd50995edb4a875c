// Stand-in for the e-ink device API's refresh modes (EpdController, not to be had here): only the names the device code uses.
package com.vallezo.android.sdk.device;

public class EpdController {
	public enum UpdateMode {
		DU, DU4, GC, A2
	}

	public enum EPDMode {
		AUTO, AUTO_PART, AUTO_PART_AUTODISMISS, AUTO_BLACK_WHITE, AUTO_BLACK_WHITE_AUTODISMISS, TEXT
	}
}
