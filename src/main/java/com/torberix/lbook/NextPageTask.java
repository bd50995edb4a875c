/*
 * Turns the ReadView forward one page in the style set by tunpagemode. Modes 0, 3 and 4 swap the
 * page at once, mode 1 starts a curl from the bottom-right, modes 2 and 5 start a sliding flip
 * from the right edge, and any other mode does nothing. Nothing happens without a parser.
 */
package com.torberix.lbook;

import com.torberix.vipimage.PageEventSwitch;

class NextPageTask implements Runnable {
	final ReadView view;

	NextPageTask(ReadView readview) {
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
			view.getDownPage();
			view.makePage();
			return;

		case 1:
			// The curl starts 10 px in from the right edge and 100 px up from the bottom; the
			// corner is set just past that point.
			float sw = view.screenWidth - 10;
			float hd = view.screenHeight - 100;
			view.mCurPageBitmap.eraseColor(0);
			view.drawCanvasNomal(view.mParser, view.mCurPageCanvas,false);
			view.pageswitch.setCornerFromTouch(sw + 0.01f, hd + 0.01f);
			view.pageswitch.setPageBitmap(view.mCurPageBitmap);
			view.scrollGo(false);

			if (view.mNextPageCanvas != null && view.mNextPageBitmap != null
					&& !view.mNextPageBitmap.isRecycled()) {
				view.mNextPageBitmap.eraseColor(0);
				view.DrawNextTune(view.mNextPageCanvas);
			}
			// Which event fires depends on the corner chosen and whether the view is at the top or
			// the end.
			if (view.pageswitch.isCornerLeft()) {
				if (view.pageswitch.isTop){
					view.firePageTopEvent();
				}
				else
				{
					view.firePageUpEvent();
				}
			}

			if (!view.pageswitch.isCornerLeft()) {
				if (view.pageswitch.isEnd){
					view.firePageEndEvent();
				}
				else{
					view.firePageDownEvent();
				}
			}
			// Started after the events fire: the curl runs from this point.
			view.pageswitch.startDrag(sw, hd);
			break;

		case 2:
		case 5:
			view.pagego.abortScroll();
			view.pagego.scrollPosition = 0;
			view.pagego.clearPage();
			// Starting at the screen width makes the slide come in from the right edge.
			view.pagego.startPosition = view.screenWidth;
			view.pagego.currentPosition = view.screenWidth-1;
			view.drawCanvasNomal(view.mParser, view.pagego.canvas,false);
			view.pegeGoCount1(false);
			view.pagego.startFlip(PageEventSwitch.tunpageTime);
			break;

		default:
			return;
		}
		// Reached only by modes 1, 2 and 5; the direct modes redraw through makePage and return
		// earlier.
		view.doinvalidate();
	}

}
