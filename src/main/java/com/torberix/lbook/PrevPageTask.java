/*
 * Turns the ReadView back one page, mirroring NextPageTask. Modes 0, 3 and 4 swap the page at
 * once, mode 1 starts a curl from near the left edge, modes 2 and 5 start a sliding flip from the
 * left, other modes do nothing.
 */
package com.torberix.lbook;

import com.torberix.vipimage.PageEventSwitch;

class PrevPageTask implements Runnable {
	final ReadView view;

	PrevPageTask(ReadView readview) {
		super();
		view = readview;
	}

	@Override
	public void run() {
		if (view.mParser == null) {
			return;
		}
		switch (view.tunpagemode) {
		case 0:
		case 3:
		case 4:
			view.getUpPage();
			view.makePage();
			return;

		case 1:
			float hd = view.screenHeight - 100;
			view.mCurPageBitmap.eraseColor(0);
			view.drawCanvasNomal(view.mParser, view.mCurPageCanvas,false);
			view.pageswitch.setPageBitmap(view.mCurPageBitmap);
			// The curl corner is set just inside the left edge, 100 px up from the bottom, and the
			// drag then starts from x 10.01.
			view.pageswitch.setCornerFromTouch(10.02f, hd + 0.01f);
			view.scrollGo(true);
			if (view.mNextPageCanvas != null && view.mNextPageBitmap != null
					&& !view.mNextPageBitmap.isRecycled()) {
				view.mNextPageBitmap.eraseColor(0);
				view.DrawNextTune(view.mNextPageCanvas);
			}
			// The event chosen depends on the curl corner and whether the view is at the top or
			// the end.
			if (view.pageswitch.isCornerLeft()) {
				if (view.pageswitch.isTop)
				{
					view.firePageTopEvent();
				}
				else
				{
					view.firePageUpEvent();
				}
			}

			if (!view.pageswitch.isCornerLeft()) {
				if (view.pageswitch.isEnd)
				{
					view.firePageEndEvent();
				}
				else
				{
					view.firePageDownEvent();
				}
			}
			view.pageswitch.startDrag(10.01f, hd);
			break;

		case 2:
		case 5:
			view.pagego.abortScroll();
			view.pagego.scrollPosition = 0;
			view.pagego.clearPage();
			// Starting at 0 with current position 1 runs the slide from the left edge, opposite to
			// NextPageTask.
			view.pagego.startPosition = 0f;
			view.pagego.currentPosition = 1;
			view.drawCanvasNomal(view.mParser, view.pagego.canvas,false);
			view.pegeGoCount1(false);
			view.pagego.startFlip(PageEventSwitch.tunpageTime);
			break;

		default:
			return;
		}
		// Reached only by the animated modes 1, 2 and 5.
		view.doinvalidate();
	}

}
