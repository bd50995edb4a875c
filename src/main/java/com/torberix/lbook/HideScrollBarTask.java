/*
 * Delayed action that hides the scroll bar and redraws the page, skipped while the view is
 * pressed.
 */
package com.torberix.lbook;

class HideScrollBarTask implements Runnable {

	final ReadView view;

	HideScrollBarTask(ReadView readview) {
		super();
		view = readview;
	}

	@Override
	public void run() {
		if (!view.isPressed) {
			view.isDrawScrollBar = false;
			view.makePage();
		}
	}

}
