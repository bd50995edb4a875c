/*
 * Speech progress callback: finishing a part asks the activity for the next one, and each progress
 * report restarts auto-scroll in mode 3 and shows the speech controls.
 */
package com.torberix.vipimage;

class TtsCallbackImpl implements ProgressCallback {
	VipImageActivity activity;

	TtsCallbackImpl(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.callNextSpeak();
	}

	@Override
	public void onProgress(int progress) {
		com.torberix.util.Logger.debug("yywview", "checkTtsData doAutoScroll");

		activity.doAutoScroll(3);
		activity.showTtsControl();
	}
}
