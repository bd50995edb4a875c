/*
 * Forwards only the sample page view's page-up and page-down callbacks to the key test screen as
 * key command bytes. Every other view callback is left empty.
 */
package com.torberix.config;

import com.torberix.util.ControlModes;
import com.torberix.vipimage.PageEventListener;
import com.torberix.vipimage.PageEventSwitch;

/**
 * Turning the sample page on the key test screen sends the same commands as the page keys.
 */
class BookViewListener implements PageEventListener {
	/**
	 * This is the screen that owns the command channel, and each page turn goes through its
	 * sendKeyCommand.
	 */
	final BaseControlActivity activity;

	BookViewListener(BaseControlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageUp(PageEventSwitch page) {
		activity.sendKeyCommand((byte)ControlModes.codeZero);
	}

	@Override
	public void onPageDown(PageEventSwitch page) {
		activity.sendKeyCommand((byte)ControlModes.codeOne);
	}

	@Override
	public void onAutoMove(int dx) {
	}

	@Override
	public void onBackground(int color) {
	}

	@Override
	public void onMenuShow() {
	}

	@Override
	public void onPageEnd(PageEventSwitch page) {
	}

	@Override
	public void onPageNormal(PageEventSwitch page) {
	}

	@Override
	public void onPageTop(PageEventSwitch page) {
	}

	@Override
	public void onPositionChanged() {
	}

	@Override
	public void onSurfaceCreated() {
	}
}
