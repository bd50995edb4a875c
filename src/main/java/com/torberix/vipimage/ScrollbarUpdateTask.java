/*
 * Runnable that, unless the scrollbar is being touched, marks it inactive and asks for a redraw.
 * On e-ink devices with useElink the whole view is redrawn; otherwise only the scrollbar's strip
 * at the right edge is.
 */
package com.torberix.vipimage;

import com.torberix.util.DeviceFlags;

class ScrollbarUpdateTask implements Runnable {
	final CommBookView view;

	ScrollbarUpdateTask(CommBookView view) {
		this.view = view;
	}

	public void run() {
		try {
			if (!view.scrollbarTouched) {
				view.scrollbarActive = false;
				// Without a scrollbar or a page, no strip can be computed, so the page is
				// invalidated whole.
				if (view.scrollbar == null || view.currentPage == null) {
					view.invalidatePage(false);
					return;
				}
				int sbLeft = view.screenWidth - view.scrollbar.getWidth();
				// Top of the strip: the header height plus the page's measured spot for a
				// scrollbar of this height within the body between header and tail.
				int yOffset = Math.round(view.getheadheight() + view.currentPage
						.measureHeight(
								view.scrollbar.getHeight(),
								view.screenHeight - view.gettailheight()
										- view.getheadheight()
										- view.scrollbar.getHeight()));
				if (DeviceFlags.einkDevice && AppSettings.useElink) {
					view.postInvalidate();
				} else {
					view.postInvalidate(sbLeft, yOffset, view.screenWidth,
							yOffset + view.scrollbar.getHeight());
				}
			}
		} catch (Exception e) {
		}
	}
}
