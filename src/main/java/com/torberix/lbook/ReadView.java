/*
 * Shows a plain-text book page by page and turns or scrolls it in response to touch, rotary and
 * timer input. A TextPager in mParser holds the paging state of the file on screen, and
 * mNextParser is built by makeParser for the neighbouring chapter file, so that changeParser can
 * swap the two when a turn runs past either end. Touches go first to the scrollbar, then by
 * tunpagemode: mode 1 to the pageswitch corner turn, modes 2 and 5 to the pagego drag-flip, and
 * modes 0, 3 and 4 to a GestureDetector whose callbacks scroll or turn pages. In scroll modes a
 * Scroller runs the motion, and computeScroll turns its position deltas into handleScroll calls.
 * initBook creates mParser, but nearly every path returns early until isPrepared holds and
 * changeScreen has laid out the pager and cleared isiniting.
 */
package com.torberix.lbook;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.wearable.input.RotaryEncoder;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.DeviceFlags;
import com.torberix.vipimage.AbstractPageLoader;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.DrawCallback;
import com.torberix.vipimage.PageEventSwitch;
import com.torberix.vipimage.PageText;

import java.io.File;
import java.util.ArrayList;

public class ReadView extends PageEventSwitch implements GestureDetector.OnGestureListener,
		DrawCallback {
	/**
	 * Pager of the file now on screen. changeNextParser and changePrevParser exchange it with
	 * mNextParser rather than creating a new one.
	 */
	TextPager mParser;
	/**
	 * Pager for the neighbouring chapter file. makeParser fills it, and after a swap it holds the
	 * previous file, kept at its end or start.
	 */
	private TextPager mNextParser;
	private TxtChapterParser chapterParser;
	private SearchParser searchParser;
	private boolean isCenterRegion;
	private float lastX;
	private float lastY;
	private boolean mAlwaysInTapRegion;
	private MotionEvent mCurrentDownEvent;
	private boolean isScrollDraw = false;
	/**
	 * Set when mNextParser sits at the start of the following file and is ready to swap in.
	 * makeParser and the swaps keep this flag and makePrevParserSuccess from both being true.
	 */
	private boolean makeNextParserSuccess = false;
	private boolean makePrevParserSuccess = false;
	private boolean isiniting = true;
	/**
	 * Cached byte range [beginpos, endpos) of the chapter holding the page end, filled by
	 * countPos. showPos recounts only when the page leaves this range.
	 */
	private long beginpos = 0;
	private long endpos = 0;
	private String chaptername = "";
	private boolean istouched = false;
	private String txtpath = null;
	/**
	 * Last Scroller Y already consumed. computeScroll scrolls by the difference between this and
	 * the Scroller's current Y.
	 */
	private int cury = 0;
	private boolean isScrollBarPressed = false;
	boolean isPressed = false;
	boolean isDrawScrollBar = false;
	/**
	 * Main-thread tasks posted by hideScrollBar, doautoscroll and scrollPage. Each gets this view
	 * so it can call back into it.
	 */
	private Runnable hideScrollBatTasks = new HideScrollBarTask(this);
	Runnable autoTasks = new AutoPageTask(this);
	private Runnable mScrollUp = new PrevPageTask(this);
	private Runnable mScrollDown = new NextPageTask(this);

	private void initGesture() {
		// gestureScanner is used only by onTouchEvent, and only in modes 0, 3 and 4.
		gestureScanner = new GestureDetector(this.getContext(), this);
	}

	public ReadView(Context context) {
		super(context);
		initGesture();
	}

	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture();
	}

	/**
	 * Moves the pager one page forward without firing events. Drag previews use it to peek at a
	 * page and later undo the move with the opposite call.
	 */
	private boolean NogetDownPage() {
		if (mParser == null) {
			return false;
		}
		if (mParser.nextPage(true)) {
			return true;
		}
		return false;
	}

	private boolean NogetUpPage() {
		if (mParser == null) {
			return false;
		}
		if (mParser.prevPage(true)) {
			return true;
		}
		return false;
	}

	/**
	 * Promotes a prepared next-file pager to current. For example, after a forward turn hits the
	 * end of a.txt and makeParser(true) opened b.txt at offset 0, b becomes mParser and a becomes
	 * the spare.
	 */
	private boolean changeNextParser() {
		if (makeNextParserSuccess && mNextParser != null) {
			makeNextParserSuccess = false;
			isImage = isNextImage;
			isComic = isNextComic;
			TextPager cache = mParser;
			mParser = mNextParser;
			mNextParser = cache;
			if (pageswitch != null) {
				pageswitch.isTop = false;
				pageswitch.isEnd = false;
			}
			// The old pager is parked at its end and flagged as the previous file, so an immediate
			// backward turn can swap straight back without reopening it.
			mNextParser.gotoEnd();
			makePrevParserSuccess = true;
			// The turn indicator and movement lock are reset for the new file. If auto mode is
			// running, its marker line restarts at the top of the body.
			pagestatus = 0;
			stopmove = false;
			if (AppSettings.autoModeRunning) {
				currentlineposition = getheadheight();
				doautoscroll();
			}
			return true;
		}
		return false;
	}

	private boolean changePrevParser() {
		if (makePrevParserSuccess && mNextParser != null) {
			makePrevParserSuccess = false;
			isImage = isNextImage;
			isComic = isNextComic;
			TextPager cache = mParser;
			mParser = mNextParser;
			mNextParser = cache;
			if (pageswitch != null) {
				pageswitch.isTop = false;
				pageswitch.isEnd = false;
			}
			// Mirror of changeNextParser. The replaced pager is rewound to offset 0 and becomes
			// the ready next file.
			mNextParser.seekTo(0);
			makeNextParserSuccess = true;
			pagestatus = 0;
			stopmove = false;
			if (AppSettings.autoModeRunning) {
				currentlineposition = getheadheight();
				doautoscroll();
			}
			return true;
		}
		return false;
	}

	/**
	 * Finds which chapter holds the page end offset. Chapter i spans [position_i, position_i+1),
	 * and the last chapter ends at the file length. With chapters at 0, 500 and 1200 in a
	 * 2000-byte file and a page end of 800, the index is 1, beginpos is 500 and endpos is 1200.
	 */
	private int countPos() {
		if (mParser == null) {
			return -1;
		}
		long currentposition = mParser.getPageEndOffset();
		String filename = "";
		// Returns -1 with no chapter parser, leaving the header and the cached range unchanged.
		if (chapterParser == null) {
			return -1;
		}
		chaptername = "";
		ArrayList chapterlist = chapterParser.getChapters();
		int size = chapterlist.size();
		int i = 0;
		int index = -1;
		while (i < size) {
			ReadPosition rp = (ReadPosition) chapterlist.get(i);
			long beginposition = rp.position;
			long endposition = 0;
			i++;
			if (i < size) {
				ReadPosition rp2 = (ReadPosition) chapterlist.get(i);
				endposition = rp2.position;
			} else {
				try {
					// If the file length cannot be read, the last range becomes empty (begin
					// equals end) and cannot match.
					endposition = mParser.bookFile.getFileLength();
				} catch (Exception e) {
					endposition = beginposition;
				}
			}
			if (currentposition >= beginposition
					&& currentposition < endposition) {
				beginpos = beginposition;
				endpos = endposition;
				chaptername = rp.path;
				filename = rp.path;
				index = i - 1;
				break;
			}
		}
		// No chapter matched, so the offset lies before the first chapter. The cache becomes [0,
		// first chapter start) and the header names the first chapter with index 0.
		if (index == -1) {
			beginpos = 0;
			ReadPosition rp1 = (ReadPosition) chapterlist.get(0);
			endpos = rp1.position;
			ReadPosition rp = (ReadPosition) chapterlist.get(0);
			filename = rp.path;
		}
		// Index is shown one-based. Chapter 1 of 3 renders as "2/3章", and the fallback case
		// renders as "0/3章".
		setCurrentHead("%", filename,
				(index + 1) + "/" + chapterParser.getSize() + "章");
		if (chaptername == null) {
			chaptername = "";
		}
		return index;
	}

	/**
	 * The fling bounds are 100 screen heights each way, which lets the fling velocity rather than
	 * the bounds set how far a fling runs.
	 */
	private int getMaxY() {
		return screenHeight * 100;
	}

	private int getMinY() {
		return screenHeight * -100;
	}

	private void setcury(int currenty) {
		cury = currenty;
	}

	private void initcury() {
		cury = 0;
	}

	/**
	 * Previews the page under a flip drag while the finger moves. A negative drag distance peeks
	 * one page forward (scrollPosition 1), a positive one peeks backward (scrollPosition 2), and
	 * zero undoes any peek. pageTurned is set when there is no next page, and touchActive when
	 * there is no previous one.
	 */
	private void pegeGoCount() {
		float pagecount = pagego.getDragDistance();
		if (pagecount < 0) {
			// Repeated moves in the same direction return here, so the pager moves at most one
			// page per drag direction.
			if (pagego.scrollPosition == 1) {
				return;
			}
			// Undoes the earlier opposite peek first, so the pager is back on its base page before
			// moving the other way.
			rollback();
			pagego.scrollPosition = 1;
			if (NogetDownPage()) {
				pagego.pageTurned = false;
			} else {
				pagego.pageTurned = true;
			}
			// Without a usable next-page bitmap, the pager move stands but nothing is drawn.
			if (mNextPageCanvas == null || mNextPageBitmap == null
					|| mNextPageBitmap.isRecycled()) {
				return;
			}
		} else if (pagecount == 0) {
			rollback();
			pagego.scrollPosition = 0;
			return;
		} else if (pagecount > 0) {
			if (pagego.scrollPosition == 2) {
				return;
			}
			rollback();
			pagego.scrollPosition = 2;
			if (NogetUpPage()) {
				pagego.touchActive = false;
			} else {
				pagego.touchActive = true;
			}
			if (mNextPageCanvas == null || mNextPageBitmap == null
					|| mNextPageBitmap.isRecycled()) {
				return;
			}
		} else {
			return;
		}
		mNextPageBitmap.eraseColor(Color.TRANSPARENT);
		DrawNextTune(mNextPageCanvas);
	}

	/**
	 * Same preview logic as pegeGoCount, but also fires listener events: end or top when the move
	 * failed, and firePageDownEvent when a move in either direction succeeded. It is used when a
	 * flip is committed.
	 */
	final void pegeGoCount1(boolean iscalled) {
		float pagecount = pagego.getDragDistance();
		if (pagecount < 0) {
			if (pagego.scrollPosition == 1) {
				return;
			}
			rollback();
			pagego.scrollPosition = 1;
			if (NogetDownPage()) {
				pagego.pageTurned = false;
			} else {
				pagego.pageTurned = true;
			}
			if (mNextPageCanvas != null && mNextPageBitmap != null
					&& !mNextPageBitmap.isRecycled()) {
				mNextPageBitmap.eraseColor(Color.TRANSPARENT);
				DrawNextTune(mNextPageCanvas);
			}
			if (pagego.pageTurned) {
				this.firePageEndEvent();
				return;
			}
		} else if (pagecount == 0) {
			rollback();
			pagego.scrollPosition = 0;
			return;
		} else if (pagecount > 0) {
			if (pagego.scrollPosition == 2) {
				return;
			}
			rollback();
			pagego.scrollPosition = 2;
			if (NogetUpPage()) {
				pagego.touchActive = false;
			} else {
				pagego.touchActive = true;
			}
			if (mNextPageCanvas != null && mNextPageBitmap != null
					&& !mNextPageBitmap.isRecycled()) {
				mNextPageBitmap.eraseColor(Color.TRANSPARENT);
				DrawNextTune(mNextPageCanvas);
			}
			if (pagego.touchActive) {
				this.firePageTopEvent();
				return;
			}
		} else {
			return;
		}
		this.firePageDownEvent();
	}

	/**
	 * Reverses the single-page move made by the active preview. A successful forward peek is
	 * undone with a previous-page move and a successful backward peek with a next-page move, and
	 * the top/end flags are refreshed from that reverse move. A failed peek never moved, so
	 * nothing is undone.
	 */
	private void rollback() {
		if (pagego.scrollPosition == 1 && (!pagego.pageTurned)) {
			if (NogetUpPage()) {
				pagego.touchActive = false;
			} else {
				pagego.touchActive = true;
			}
		} else if (pagego.scrollPosition == 2 && (!pagego.touchActive)) {
			if (NogetDownPage()) {
				pagego.pageTurned = false;
			} else {
				pagego.pageTurned = true;
			}
		}
	}

	/**
	 * Scrolls the text by distance units: positive moves toward the end, negative toward the
	 * start, and zero only stops the animation. When the pager cannot move further, it prepares
	 * the neighbouring file with makeParser and fires an end or top event. Otherwise it fires a
	 * normal event.
	 */
	public boolean handleScroll(int direction, int distance, boolean byWord) {
		if (distance == 0) {
			abortAnimation();
			return true;
		}
		int step = distance < 0 ? -1 : 1;
		boolean success = true;
		if (mParser != null) {
			if (distance > 0) {
				// With byWord, the scroll goes one unit at a time and redraws after each. distance
				// 3 makes three scrollDown(1) calls and stops at the first failure.
				if (byWord) {
					float end = Math.abs(distance);
					for (float i = 0; i < end; i++) {
						success = mParser.scrollDown(step);
						makePage();
						if (!success) {
							break;
						}
					}
				} else {
					success = mParser.scrollDown(distance);
					makePage();
				}
				if (!success) {
					makeParser(true);
					this.firePageEndEvent();
				} else {
					firePageNormalEvent();
				}
			} else if (distance < 0) {
				if (byWord) {
					float end = Math.abs(distance);
					for (float i = 0; i < end; i++) {
						success = mParser.scrollUp(step);
						makePage();
						if (!success) {
							break;
						}
					}
				} else {
					success = mParser.scrollUp(distance);
					makePage();
				}
				if (!success) {
					makeParser(false);
					this.firePageTopEvent();
				} else {
					firePageNormalEvent();
				}
			}
		}
		return success;
	}

	/**
	 * Turns one page forward and fires the page-down event. At the end of the file it stops the
	 * animation, prepares the next file's pager, and fires the end event so listeners can call
	 * changeParser.
	 */
	final boolean getDownPage() {
		if (mParser == null) {
			return false;
		}
		if (mParser.nextPage(true)) {
			this.firePageDownEvent();
			return true;
		} else {
			abortAnimation();
			makeParser(true);
			this.firePageEndEvent();
			return false;
		}
	}

	/**
	 * Like getDownPage, but it does not prepare a next pager. With iscalled, handling of the end
	 * is deferred by storing a TuneEndListener in tunecall, which computeScroll invokes when the
	 * turn animation finishes.
	 */
	private boolean getDownPageTune(boolean iscalled) {
		if (mParser == null) {
			return false;
		}
		if (mParser.nextPage(true)) {
			this.firePageDownEvent();
			return true;
		} else {
			if (iscalled) {
				tunecall = new TuneEndListener(this);
			} else {
				abortAnimation();
				this.firePageEndEvent();
			}
			return false;
		}
	}

	/**
	 * Backward counterpart of getDownPage. At the start of the file it prepares the previous
	 * file's pager, positioned at its end, and fires the top event.
	 */
	final boolean getUpPage() {

		if (mParser == null) {
			return false;
		}
		if (mParser.prevPage(true)) {
			this.firePageUpEvent();
			return true;
		} else {
			abortAnimation();
			makeParser(false);
			this.firePageTopEvent();
			return false;
		}
	}

	/**
	 * Maps a tap to an action. In modes 0 and 3 the screen is cut into thirds by height: the top
	 * third goes back (forward if alwaysDown), the bottom third goes forward. In the middle band,
	 * the outer fifths of the width turn by which half of the height was tapped, and the centre
	 * three fifths open the menu. Mode 4 uses the same scheme with the axes swapped.
	 */
	private void doSingleTapUp(MotionEvent e) {
		if (!isPrepared()) {
			return;
		}
		switch (tunpagemode) {
		case 0:
		case 3:
			// On a 1000-high, 600-wide screen, the bands split at y 333 and 666, and the middle
			// band's side strips are x < 120 and x > 480.
			float multileft = screenHeight / 3f;
			float multiright = screenWidth / 3f;
			float x = e.getX();
			float y = e.getY();
			if (y < multileft * 1) {
				if (AppSettings.alwaysDown) {
					scrollPage(false);
				} else {
					scrollPage(true);
				}
			} else if (y > multileft * 2) {
				scrollPage(false);
			} else {
				float ysingle = screenWidth / 5F;
				if (x < ysingle || x > ysingle * 4) {
					if (y >= screenHeight / 2F) {
						scrollPage(false);
					} else {
						if (AppSettings.alwaysDown) {
							scrollPage(false);
						} else {
							scrollPage(true);
						}
					}
				} else {
					this.showMenu();
				}
			}

			break;
		case 4:
			float ymulti = screenWidth / 3f;
			float singleymulti = screenHeight / 5F;
			x = e.getX();
			y = e.getY();
			if (x < ymulti * 1) {
				if (AppSettings.alwaysDown) {
					scrollPage(false);
				} else {
					scrollPage(true);
				}
			} else if (x > ymulti * 2) {
				scrollPage(false);
			} else {
				if (y < singleymulti || y > singleymulti * 4) {
					if (x >= screenWidth / 2F) {
						scrollPage(false);
					} else {
						if (AppSettings.alwaysDown) {
							scrollPage(false);
						} else {
							scrollPage(true);
						}
					}
				} else {
					this.showMenu();
				}
			}
			break;
		}
	}

	/**
	 * Peeks in the corner turn mode without firing events: true peeks at the previous page, false
	 * at the next. isTop or isEnd records a failed move so switchback knows whether to undo.
	 */
	final void scrollGo(boolean direction) {
		if (direction) {
			if (NogetUpPage()) {
				pageswitch.isTop = false;
			} else {
				pageswitch.isTop = true;
			}
		} else {
			if (NogetDownPage()) {
				pageswitch.isEnd = false;
			} else {
				pageswitch.isEnd = true;
			}
		}
	}

	/**
	 * Event-firing version of scrollGo. It goes through getUpPage and getDownPage, which may also
	 * prepare the neighbouring file.
	 */
	private void scrollGo1(boolean direction, boolean iscalled) {
		if (direction) {
			if (getUpPage()) {
				pageswitch.isTop = false;
			} else {
				pageswitch.isTop = true;
			}
		} else {
			if (getDownPage()) {
				pageswitch.isEnd = false;
			} else {
				pageswitch.isEnd = true;
			}
		}
	}

	/**
	 * 是否处于滚动条区域状态
	 */
	private boolean onTouchEventScrollBar(MotionEvent ev) {
		// Scrollbar dragging needs a ready pager and both scroller settings. It is off in the
		// corner-turn and flip modes.
		if (mParser == null || isiniting || (!AppSettings.showScroller)
				|| (!AppSettings.scrollerMove)) {
			return false;
		}
		if (tunpagemode == 2)
			return false;
		if (tunpagemode == 1)
			return false;
		if (tunpagemode == 5)
			return false;
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			isScrollBarPressed = false;
			hideScrollBar();
			break;
		case MotionEvent.ACTION_DOWN:
			isPressed = true;
			isDrawScrollBar = true;
			// Hit box of the thumb at the right edge. Its top is the header height plus the
			// pager's offset for the thumb height.
			float left = screenWidth - scrollbar.getWidth();
			float top = getheadheight()
					+ mParser.computeScrollPosition(scrollbar.getHeight());
			float right = left + scrollbar.getWidth();
			float bottom = top + scrollbar.getHeight();
			RectF r = new RectF(left, top, right, bottom);
			if (r.contains(x, y)) {
				isScrollBarPressed = true;
				lastX = x;
				lastY = y;
			} else {
				isScrollBarPressed = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isPressed = true;
			isDrawScrollBar = true;
			if (isScrollBarPressed) {
				if (Math.abs(lastY - y) >= 1) {
					// The finger's y below the header becomes a fraction of the track, which is
					// the body height minus the thumb. For a 1000-high screen with a 40 header, a
					// 40 tail and a 60 thumb, the track is 860, so y 470 gives 430/860, which
					// seeks to 50%.
					float aftery = y - getheadheight();
					bottom = screenHeight - gettailheight()
							- getheadheight() - scrollbar.getHeight();
					double jdu = aftery / bottom;
					mParser.gotoPercent(jdu * 100D);
					if (tunpagemode == 1)
						if (mCurPageBitmap != null) {
							mCurPageBitmap.eraseColor(Color.TRANSPARENT);
						}
					makePage();
				}
				lastX = x;
				lastY = y;
			}
			break;
		}
		// A held thumb makes onTouchEvent consume the event, so the drag does not also turn pages.
		return isScrollBarPressed;
	}

	/**
	 * Keeps the bar drawn and hides it one second later. Removing the pending task first makes
	 * repeated releases restart the delay instead of stacking tasks.
	 */
	private void hideScrollBar() {
		isScrollBarPressed = false;
		isPressed = false;
		isDrawScrollBar = true;
		this.removeCallbacks(hideScrollBatTasks);
		this.postDelayed(hideScrollBatTasks, 1000L);
	}

	/**
	 * The centre cell of a 5×5 grid, which the drag modes use to tell a menu tap from a turn. On a
	 * 600-wide, 1000-high screen it is x 240–360 and y 400–600.
	 */
	private boolean isTouchCenter(float x, float y) {
		float singleheight = screenHeight / 5F;
		float singlewidth = screenWidth / 5F;
		return y >= singleheight * 2 && y <= singleheight * 3
				&& x >= singlewidth * 2 && x <= singlewidth * 3;
	}

	/**
	 * Paints one full page in this order: background (unless isCleanBackground), header, body,
	 * tail, scrollbar and turn indicator. The body is clipped between header and tail and shifted
	 * down by the header, so the pager draws from y 0. With onPaint, the body is skipped and only
	 * the surrounding chrome is painted.
	 */
	private void drawCanvas(TextPager mParser, Canvas canvasP,
			boolean isCleanBackground, boolean onPaint) {
		if (isOnPause || isiniting || recycled)
			return;
		if (mParser == null)
			return;
		if (canvasP == null)
			return;
		// The outer save and restore bracket everything, so clip and translate changes never leak
		// to the caller's canvas.
		canvasP.save();
		if (!isCleanBackground) {
			drawBackground(canvasP);
		}
		try {
			drawHead(mParser, canvasP);
			if (!onPaint) {
				canvasP.save();
				int headheight = getheadheight();
				int tailheight = gettailheight();
				canvasP.clipRect(0, headheight, screenWidth,
						screenHeight - tailheight);
				canvasP.translate(0, headheight);
				mParser.draw(canvasP, this.mPaint, ishwaccess);
				canvasP.restore();
			}
			drawTail(canvasP);
			// The full thumb is drawn while the bar is active and draggable. Otherwise the thin
			// line image is drawn at the same computed position.
			if (AppSettings.showScroller && !demomode && scrollline != null) {
				if (isDrawScrollBar && scrollbar != null
						&& AppSettings.scrollerMove) {
					float scrollbarp = screenWidth
							- scrollbar.getWidth();
					float fsp = getheadheight()
							+ mParser.computeScrollPosition(scrollbar
									.getHeight());
					canvasP.drawBitmap(scrollbar, scrollbarp, fsp, this.mPaint);
					isScrollDraw = true;
				} else {
					float scrollbarp = screenWidth
							- scrollline.getWidth();
					float fsp = getheadheight()
							+ mParser.computeScrollPosition(scrollline
									.getHeight());
					canvasP.drawBitmap(scrollline, scrollbarp, fsp, this.mPaint);
					isScrollDraw = false;
				}
			}

			// A positive pagestatus draws the up marker just under the header. A negative one
			// draws the down marker above the bottom, offset by the header height.
			if (AppSettings.drawTunPage) {
				if (pagestatus != 0) {
					if (pagestatus > 0) {// 上
						float shadowpadding = (screenWidth - tunpageup
								.getWidth()) / 2F;
						float cury = getheadheight();
						canvasP.drawBitmap(tunpageup, shadowpadding, cury,
								this.mPaint);
					} else {
						float shadowpadding = (screenWidth - tunpagedown
								.getWidth()) / 2F;
						float cury = screenHeight - getheadheight()
								- tunpagedown.getHeight();
						canvasP.drawBitmap(tunpagedown, shadowpadding, cury,
								this.mPaint);
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		canvasP.restore();
	}

	final void drawCanvasNomal(TextPager mParser, Canvas canvasP,
			boolean isCleanBackground) {
		drawCanvas(mParser, canvasP, isCleanBackground, false);
	}

	private void drawCanvasClear(TextPager mParser, Canvas canvasP,
			boolean isCleanBackground) {
		drawCanvas(mParser, canvasP, isCleanBackground, true);
	}

	/**
	 * Refreshes only the header and tail strips of an offscreen page. Each strip is cleared with
	 * CLEAR first so the new text does not overlay the old.
	 */
	private void drawHeadCanvas(Canvas canvasP) {
		if (canvasP == null) {
			return;
		}
		canvasP.save();
		canvasP.clipRect(0, 0, screenWidth, getheadheight());
		canvasP.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvasP.restore();
		drawHead(mParser, canvasP);

		canvasP.save();
		canvasP.clipRect(0, screenHeight - gettailheight(),
				screenWidth, screenHeight);
		canvasP.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvasP.restore();
		this.drawTail(canvasP);
	}

	/**
	 * Lays out up to three header parts: the percent plus label on the left, the text centred in
	 * the space left over, and the summary on the right. The label width is measured again only
	 * when the label length changes; annotator.offset caches that length. With a 720 width, a 100
	 * label, an 80 summary, margins of 10 and a 300 text width, the spare width is 520 and the
	 * text starts at x 220.
	 */
	public void drawHead(TextPager mParser, Canvas canvasP) {
		if (AppSettings.showTitle0 && !demomode) {
			if (!AppSettings.showTitle1 && !AppSettings.showTitle2
					&& !AppSettings.showTitle3)
				return;
			PageText annotator = mParser.getAnnotator();
			if (annotator.label == null)
				return;
			if (annotator.text == null)
				return;
			if (annotator.summary == null)
				return;
			// The annotator's builder is reused, so it is emptied before each header is built.
			annotator.builder.setLength(0);
			String postext = mParser.getPercentText();
			String label = annotator.builder.append(postext)
					.append(annotator.label).toString();
			String text = annotator.text;
			String summary = annotator.summary;
			int labelm = annotator.labelWidth;
			int textWidth = annotator.textWidth;
			int summaryWidth = annotator.summaryWidth;
			if (annotator.offset != label.length()) {
				labelm = getStrLen(label);
				annotator.labelWidth = labelm;
				annotator.offset = label.length();
			}
			int availwidth = screenWidth - labelm - summaryWidth
					- getHeadTailLeft() - getHeadTaiRight();
			if (AppSettings.showTitle1) {
				drawrect(canvasP, label, getHeadTailLeft(), getheaddrawtop(),
						getHeadTailLeft() + labelm, getheaddrawheight());
			}
			if (AppSettings.showTitle2) {
				if (availwidth > textWidth) {
					float offsetleft = getHeadTailLeft() + labelm
							+ (availwidth - textWidth) / 2;
					drawrect(canvasP, text, offsetleft, getheaddrawtop(),
							screenWidth - summaryWidth
									- getHeadTaiRight(), getheaddrawheight());
				} else {
					float offsetleft = getHeadTailLeft() + labelm + 2;
					drawrect(canvasP, text, offsetleft, getheaddrawtop(),
							screenWidth - summaryWidth
									- getHeadTaiRight() - 2, getheaddrawheight());
				}
			}
			if (AppSettings.showTitle3) {
				drawrect(canvasP, summary, screenWidth - summaryWidth
						- getHeadTaiRight(), getheaddrawtop(),
						screenWidth - getHeadTaiRight(),
						getheaddrawheight());

			}
		}
	}

	/**
	 * Modes 1, 2 and 5 render the current page into the offscreen mCurPageCanvas. Modes 0, 3 and 4
	 * only invalidate, because onDraw paints the pager straight to the view canvas.
	 */
	public void makePage() {
		if (isiniting || isOnPause) {
			return;
		}
		if (!isPrepared())
			return;

		try {
			switch (tunpagemode) {
			case 0:

				break;

			case 1:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			case 2:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			case 3:

				break;
			case 4:

				break;
			case 5:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			default:
				break;
			}
			doinvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto-line mode step: the marker line moves down by scrollDisY. When it passes the tail it
	 * wraps to the header and the page turns. With a 40 header, a 40 tail, a 1000 height and a
	 * step of 10, the line at 960 becomes 970, wraps to 40, and getDownPage runs.
	 */
	final void handleAutoPage() {
		if (currentlineposition == getheadheight()) {
			makePage();
		}
		currentlineposition += AppSettings.scrollDisY;
		if (currentlineposition > screenHeight - gettailheight()) {
			currentlineposition = getheadheight();
		}
		if (currentlineposition == getheadheight()) {
			getDownPage();
		}
		this.postInvalidate();
	}

	/**
	 * Stops auto mode and raises auto-move event 3.
	 */
	private void doSpeak() {
		stopAuto();
		this.fireAutoMoveEvent(3);
	}

	private void showMenu() {
		this.fireShowMenuEvent();
	}

	/**
	 * Page turns are posted, not run inline, so they execute on a later main-loop pass after the
	 * current touch or fling callback returns.
	 */
	public void scrollPage(boolean directon) {
		if (isiniting)
			return;
		if (!isPrepared())
			return;
		if (directon) {
			this.post(mScrollUp);
		} else {
			this.post(mScrollDown);
		}
	}

	/**
	 * Restarts the Scroller from Y 0 with a delta of -distance. computeScroll then reads back
	 * currY and passes 0 - currY, which has the same sign as distance, to handleScroll. With
	 * duration 0 and distance 12, one frame scrolls 12 down.
	 */
	public void doScroll(int distance, int duration) {
		abortAnimation();
		initcury();
		mScroller.startScroll(0, getcurrentY(), 0, -distance, duration);

		makePage();
	}

	/**
	 * Fling from the current Y. computeScroll converts each new Scroller Y into a delta, so a
	 * positive velocityY drives negative deltas and scrolls toward the start.
	 */
	public void fling(int velocityY) {
		abortAnimation();
		int maxY, minY;
		maxY = getMaxY();
		minY = getMinY();
		mScroller.fling(0, getcurrentY(), 0, velocityY, 0, 0, minY, maxY);
		makePage();
	}

	private int getcurrentY() {
		return cury;
	}

	public void doAutoSpeak(AbstractPageLoader abstractPageLoader) {
		startAuto(3);
		speak(abstractPageLoader);
	}

	public ArrayList getChapters() {
		return chapterParser.getChapters();
	}

	/**
	 * Returns 0 when there is no pager or the length cannot be read.
	 */
	public long getFileLong() {
		try {
			return this.mParser.bookFile.getFileLength();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Undoes the peek that scrollGo made on touch-down. A successful backward peek is reversed
	 * with a next-page move and a successful forward peek with a previous-page move. When the flag
	 * shows the peek failed, the pager never moved and nothing is done.
	 */
	private void switchback() {
		if (pageswitch.isCornerLeft() || pageswitch.isEnd) {
			if (pageswitch.isCornerLeft() && (!pageswitch.isTop)) {
				if (NogetDownPage()) {
					pageswitch.isEnd = false;
				} else {
					pageswitch.isEnd = true;
				}
			}
		} else {
			if (NogetUpPage()) {
				pageswitch.isTop = false;
			} else {
				pageswitch.isTop = true;
			}
		}
	}

	/**
	 * Corner-turn touch handling. Touch-down snapshots the current page, picks the turning corner,
	 * peeks at the neighbour page and renders it into the next bitmap. A release that stayed
	 * within the tap slop either opens the menu (centre) or animates a turn from the tap point.
	 * Otherwise pageswitch decides whether the drag completes the turn or the peek is undone.
	 */
	public boolean onTouchEventTunPage1(MotionEvent event) {
		try {
			float y = event.getY();
			float x = event.getX();
			int action = event.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				if (mAlwaysInTapRegion) {
					final int deltaX = (int) (x - mCurrentDownEvent.getX());
					final int deltaY = (int) (y - mCurrentDownEvent.getY());
					// Squared distance is compared with the squared slop, which avoids a square
					// root.
					int distance = (deltaX * deltaX) + (deltaY * deltaY);
					if (distance > mTouchSlopSquare) {
						mAlwaysInTapRegion = false;
					}
				}
			}

			if (action == MotionEvent.ACTION_UP) {
				istouched = false;
				// A centre tap undoes the peek, clears both flags and settles the corner before
				// the menu opens.
				if (isCenterRegion && mAlwaysInTapRegion) {
					switchback();
					pageswitch.isEnd = false;
					pageswitch.isTop = false;
					pageswitch.settleCorner();
					this.showMenu();
					return true;
				} else if (mAlwaysInTapRegion) {
					if (pageswitch.isCornerLeft()) {
						if (pageswitch.isTop) {
							this.firePageTopEvent();
						} else {
							this.firePageUpEvent();
						}
					}
					// With alwaysDown, a left-corner tap fires the backward event above and also a
					// forward event here.
					if ((!pageswitch.isCornerLeft()) || AppSettings.alwaysDown) {
						if (pageswitch.isEnd) {
							this.firePageEndEvent();
						} else {
							this.firePageDownEvent();
						}
					}
					pageswitch.startDrag(x, y);
					invalidate();
					return true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				istouched = true;
				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				mCurrentDownEvent = MotionEvent.obtain(event);
				mAlwaysInTapRegion = true;
				isCenterRegion = isTouchCenter(x, y);
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
				pageswitch.setCornerFromTouch(x + 0.01f, y + 0.01f);
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				pageswitch.setPageBitmap(mCurPageBitmap);
				scrollGo(pageswitch.isCornerLeft());
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);
					DrawNextTune(mNextPageCanvas);
				}
			}
			// pageswitch reports whether the drag should complete the turn. Only on release is
			// that acted on, by firing events and animating, or by undoing the peek.
			boolean needcall = pageswitch.onTouchEvent(event, this, pageswitch.isCornerLeft());
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (needcall) {
					if (pageswitch.isCornerLeft()) {
						if (pageswitch.isTop) {
							this.firePageTopEvent();
						} else {
							this.firePageUpEvent();
						}
					}
					if (!pageswitch.isCornerLeft()) {
						if (pageswitch.isEnd) {
							this.firePageEndEvent();
						} else {
							this.firePageDownEvent();
						}
					}
					pageswitch.startScroll(tunpageTime);
				} else {
					switchback();
					pageswitch.isEnd = false;
					pageswitch.isTop = false;
				}
			}
			doinvalidate();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Drag-flip touch handling for mode 5 (vertical) and mode 2 (horizontal). currentPosition
	 * follows the finger along that axis, and startPosition is where the touch went down. Moves
	 * refresh the neighbour preview through pegeGoCount. A tap that stayed in the slop either
	 * opens the menu (centre) or is turned into a one-pixel drag and committed. A release that
	 * pagego.handleTouch accepts commits the turn.
	 */
	public boolean onTouchEventTunPage2(MotionEvent event) {
		try {
			if (pagego == null) {
				return false;
			}
			float y = event.getY();
			float x = event.getX();
			int action = event.getAction();
			if (tunpagemode == 5) {
				pagego.currentPosition = y;
			} else if (tunpagemode == 2) {
				pagego.currentPosition = x;
			}
			if (action == MotionEvent.ACTION_MOVE) {
				final int deltaX = (int) (x - mCurrentDownEvent.getX());
				final int deltaY = (int) (y - mCurrentDownEvent.getY());
				if (mAlwaysInTapRegion) {
					int distance = (deltaX * deltaX) + (deltaY * deltaY);
					if (distance > mTouchSlopSquare) {
						mAlwaysInTapRegion = false;
					}
				}
				pegeGoCount();
			}
			if (action == MotionEvent.ACTION_UP) {
				if (isCenterRegion && mAlwaysInTapRegion) {
					rollback();
					pagego.scrollPosition = 0;
					pagego.currentPosition = 0;
					pagego.startPosition = 0;
					pagego.pageTurned = false;
					pagego.touchActive = false;
					this.showMenu();
					return true;
				} else if (mAlwaysInTapRegion) {
					// A tap in the lower or right half sets currentPosition one pixel before
					// startPosition. A tap in the other half sets it one pixel after, unless
					// alwaysDown makes it forward as well. pegeGoCount1 reads this back through
					// getDragDistance to pick the direction.
					if (tunpagemode == 5) {
						if (y > screenHeight * 0.5) {
							pagego.currentPosition = pagego.startPosition - 1;
						} else {
							if (AppSettings.alwaysDown) {
								pagego.currentPosition = pagego.startPosition
										- 1;
							} else {
								pagego.currentPosition = pagego.startPosition
										+ 1;
							}
						}
					} else if (tunpagemode == 2) {
						if (x > screenWidth * 0.5) {
							pagego.currentPosition = pagego.startPosition - 1;
						} else {
							if (AppSettings.alwaysDown) {
								pagego.currentPosition = pagego.startPosition
										- 1;
							} else {
								pagego.currentPosition = pagego.startPosition
										+ 1;
							}
						}
					}
					rollback();
					// scrollPosition is reset after the rollback so pegeGoCount1 does not return
					// early on a repeated direction.
					pagego.scrollPosition = 0;
					pegeGoCount1(true);
					pagego.startFlip(tunpageTime);
					invalidate();
					return true;
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				// A new touch stops any running flip and snapshots the current page into pagego's
				// canvas as the base image.
				pagego.abortScroll();
				pagego.scrollPosition = 0;

				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				mCurrentDownEvent = MotionEvent.obtain(event);
				mAlwaysInTapRegion = true;
				isCenterRegion = isTouchCenter(x, y);
				pagego.clearPage();
				if (tunpagemode == 5) {
					pagego.startPosition = mCurrentDownEvent.getY();
				} else if (tunpagemode == 2) {
					pagego.startPosition = mCurrentDownEvent.getX();
				}
				drawCanvasNomal(mParser, pagego.canvas, false);
			}
			if (pagego.handleTouch(event)) {
				rollback();
				pagego.scrollPosition = 0;
				pegeGoCount1(true);
				pagego.startFlip(tunpageTime);
			} else {
				// Touch-down is consumed even when pagego declines it, so the view keeps receiving
				// the gesture's moves and release.
				if (action == MotionEvent.ACTION_DOWN) {
					return true;
				}
				// A release that did not commit undoes the peek and zeroes all drag state for the
				// next touch.
				if (action == MotionEvent.ACTION_UP) {
					rollback();
					pagego.scrollPosition = 0;
					pagego.currentPosition = 0;
					pagego.startPosition = 0;
					pagego.pageTurned = false;
					pagego.touchActive = false;
				}
			}
			invalidate();
			return true;
		} catch (Exception e) {

		}

		return false;
	}

	/**
	 * Touches are dispatched in priority order: scrollbar thumb, then the corner or flip handler,
	 * then the GestureDetector. While the pager is not ready, touches are consumed and ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (recycled) {
			return false;
		}
		if (mParser == null || !isPrepared()) {
			return true;
		}
		if (onTouchEventScrollBar(event)) {
			return true;
		}
		if (tunpagemode == 1) {
			return onTouchEventTunPage1(event);
		}
		if (tunpagemode == 2 || tunpagemode == 5) {
			return onTouchEventTunPage2(event);
		} else {
			return gestureScanner.onTouchEvent(event);
		}
	}

	/**
	 * Rotary input scrolls the text only in mode 0, through doScroll with zero duration. The
	 * rotary axis value times the system scroll factor gives the scroll in pixels, negated before
	 * use. Scrolls that are not rotary go to the superclass.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getAction() == MotionEvent.ACTION_SCROLL)
				&& RotaryEncoder.isFromRotaryEncoder(event)) {
			float vScroll;
			vScroll = -RotaryEncoder.getRotaryAxisValue(event)
					* RotaryEncoder.getScaledScrollFactor(getContext());
			lockmove = false;
			abortAnimation();
			if (event != null && mParser != null && isPrepared()) {
				switch (tunpagemode) {
				case 0:
					// 滚屏处理
					if ((ishwaccess || Math.abs(vScroll) >= 1)) {
						// A pagestatus magnitude of 2 or more blocks scrolling, as it does in
						// onScroll.
						if (Math.abs(pagestatus) >= 2) {
							return true;
						}
						if (lockmove) {
							return true;
						} else {
							doScroll(Math.round(vScroll * 1f), 0);
							return true;
						}
					}
					return false;
				case 3:
					return false;
				case 4:
					return false;
				case 1:
					return false;
				case 5:
					return false;
				case 2:
					return false;
				default:
					return true;
				}
			}
			return false;
		}
		return super.onGenericMotionEvent(event);
	}

	/**
	 * Returning true for the gesture modes lets GestureDetector go on to deliver scroll, fling and
	 * tap callbacks. Touching down also stops any running scroll.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		lockmove = false;
		switch (tunpagemode) {
		case 0:
		case 3:
		case 4:
			abortAnimation();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		abortAnimation();
		this.doSingleTapUp(e);
		return true;
	}

	/**
	 * In mode 0 the text follows the finger by distanceY, the change since the previous scroll
	 * event. Modes 3 and 4 consume the drag without acting, leaving page turns to onFling.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (e1 == null || e2 == null || (!isPrepared())) {
			return false;
		}
		switch (tunpagemode) {
		case 0:
			// 滚屏处理
			if ((ishwaccess || Math.abs(distanceY) >= 1)) {
				if (Math.abs(pagestatus) >= 2) {
					abortAnimation();
					return true;
				}
				if (lockmove) {
					abortAnimation();
					return true;
				} else {
					doScroll(Math.round(distanceY * 1f), 0);
					return true;
				}
			}
			return false;
		case 3:
			return true;
		case 4:
			return true;
		case 1:
			return false;
		case 5:
			return false;
		case 2:
			return false;
		default:
			return true;
		}
	}

	/**
	 * With auto scrolling on in mode 0, a long press in the top half fires auto-move event 1 and
	 * one in the bottom half fires event 2.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (AppSettings.autoScroll || AppSettings.autoModeRunning) {
			if (tunpagemode == 0) {
				float vline = screenHeight / 2;
				if (e.getY() < vline)
					fireAutoMoveEvent(1);
				else {
					fireAutoMoveEvent(2);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * In mode 0, a vertical fling scaled by tuneSpeedRate scrolls the text, and a mostly
	 * horizontal fling is ignored. In modes 3 and 4, a fling faster than 500 on either axis turns
	 * a page: the faster axis decides, and right or down goes back. For vx 800 and vy -200, the
	 * horizontal axis wins and the page goes backward.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (this.lockmove) {
			abortAnimation();
			return true;
		}
		if (!isPrepared()) {
			return true;
		}
		switch (tunpagemode) {
		case 0:
			// 滚屏处理
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				return true;
			}
			initcury();
			fling(Math.round((float) ((velocityY) * AppSettings.tuneSpeedRate)));
			return true;
		case 3:
			if (!isEventMoved(e1, e2))
				return true;
			if (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) {
				if (Math.abs(velocityX) >= Math.abs(velocityY)) {
					if (velocityX > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				} else {
					if (velocityY > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				}
			}
			return true;
		case 4:
			if (!isEventMoved(e1, e2))
				return true;
			if (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) {
				if (Math.abs(velocityX) >= Math.abs(velocityY)) {
					if (velocityX > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				} else {
					if (velocityY > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				}
			}
			return true;
		case 1:
			return false;
		case 5:
			return false;
		case 2:
			return false;
		default:
			return true;
		}
	}

	/**
	 * Speech step, active only in auto mode 3. It takes the pager's next sentence, passes it to
	 * the loader and redraws. It returns false when no sentence was passed, so the caller can
	 * stop. Outside that mode it returns true.
	 */
	public boolean speak(AbstractPageLoader abstractPageLoader) {
		if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {
			boolean speak = false;
			if (mParser != null) {
				if (abstractPageLoader != null) {
					String speakStr = mParser.nextSentence();
					if (speakStr != null) {
						abstractPageLoader.load(speakStr);
						speak = true;
					}
				}
				makePage();
			}
			return speak;
		} else {
			return true;
		}
	}

	/**
	 * Draws the page that shows beneath a turning page. If the pager hit the end (or start) in the
	 * turn's direction, the neighbouring file's pager is built and its first (or last) page is
	 * drawn. If that file cannot be built, only the chrome around the current page is drawn.
	 * Otherwise mParser has already been moved by the peek, so it is drawn as is.
	 */
	@Override
	public void DrawNextTune(Canvas canvasP) {
		TextPager nextParser = null;
		switch (tunpagemode) {
		case 1:
			if ((!pageswitch.isCornerLeft()) && pageswitch.isEnd) {
				if (makeParser(true)) {
					nextParser = mNextParser;
				} else {
					drawCanvasClear(mParser, canvasP, true);
					return;
				}
			} else if (pageswitch.isCornerLeft() && pageswitch.isTop) {
				if (makeParser(false)) {
					nextParser = mNextParser;
				} else {
					drawCanvasClear(mParser, canvasP, true);
					return;
				}
			} else {
				nextParser = mParser;
			}
			drawCanvasNomal(nextParser, canvasP, true);
			break;
		case 5:
			if (pagego.scrollPosition == 1) {
				if (pagego.pageTurned) {
					if (makeParser(true)) {
						nextParser = mNextParser;
					} else {
						drawCanvasClear(mParser, canvasP, true);
						return;
					}
				} else {
					nextParser = mParser;
				}
			} else if (pagego.scrollPosition == 2) {
				if (pagego.touchActive) {
					if (makeParser(false)) {
						nextParser = mNextParser;
					} else {
						drawCanvasClear(mParser, canvasP, true);
						return;
					}
				} else {
					nextParser = mParser;
				}
			} else {
				nextParser = mParser;
			}

			drawCanvasNomal(nextParser, canvasP, true);
			break;
		case 2:
			if (pagego.scrollPosition == 1) {
				if (pagego.pageTurned) {
					if (makeParser(true)) {
						nextParser = mNextParser;
					} else {
						drawCanvasClear(mParser, canvasP, true);
						return;
					}
				} else {
					nextParser = mParser;
				}
			} else if (pagego.scrollPosition == 2) {
				if (pagego.touchActive) {
					if (makeParser(false)) {
						nextParser = mNextParser;
					} else {
						drawCanvasClear(mParser, canvasP, true);
						return;
					}
				} else {
					nextParser = mParser;
				}
			} else {
				nextParser = mParser;
			}
			drawCanvasNomal(nextParser, canvasP, true);
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (recycled) {
			return;
		}
		try {
			// Keeps the cached chapter range and the header current before painting. Failures here
			// are swallowed so the page still draws.
			showPos();
		} catch (Exception e) {

		}
		switch (tunpagemode) {
		case 0:
			drawCanvasNomal(mParser, canvas, true);
			break;
		case 3:
			drawCanvasNomal(mParser, canvas, true);
			break;
		case 4:
			drawCanvasNomal(mParser, canvas, true);
			break;
		case 1:
			drawCanvasTunpage(canvas, this);
			break;
		case 5:
			drawCanvasTunpage1(canvas, this);
			break;
		case 2:
			drawCanvasTunpage1(canvas, this);
			break;
		}
		// Auto-line mode draws its marker at currentlineposition. The line is a 10-pixel tick when
		// the device flag and setting both ask for it, and full width otherwise.
		if (AppSettings.pageTurnCount == 2) {
			mPaint.setColor(AppSettings.textColor);
			if (DeviceFlags.shortMarkLine && AppSettings.shortAutoLine) {
				canvas.drawLine(0, currentlineposition, 10,
						currentlineposition, mPaint);
			} else {
				canvas.drawLine(0, currentlineposition,
						screenWidth, currentlineposition, mPaint);
			}
		}
	}

	/**
	 * Always 0 here.
	 */
	@Override
	public int getPix() {
		return 0;
	}

	public String getPageContent() {

		// Empty until a pager exists and layout has finished.
		if (mParser == null || isiniting)
			return "";
		String s = mParser.getPageText();
		return s;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (recycled) // 已经销毁
			return;
		if (ishome) {
			return;
		}
		if (ischangepop) {
			return;
		}
		// Landscape means width greater than height. A rotation flips these flags and skips the
		// highlight bracket below.
		boolean oldStart = oldw - oldh > 0;
		boolean newStart = w - h > 0;
		// Zero or unchanged sizes are ignored, so a repeat layout pass does not re-paginate the
		// book.
		if (w == 0 || h == 0) {
			return;
		}
		if (w == screenWidth && h == screenHeight) {
			return;
		}
		screenWidth = w;
		screenHeight = h;
		boolean needresume = false;
		// Speech in auto mode 3 is stopped with event 3 before the re-layout and runs through
		// doSpeak again after it.
		if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3) {
			this.fireAutoMoveEvent(3);
			needresume = true;
		}
		if (newStart == oldStart) {
			if (mParser != null)
				mParser.onHighlightStart();
			changeScreen(true);
			if (mParser != null)
				mParser.onHighlightEnd();
		} else {
			changeScreen(true);
		}
		if (needresume)
			doSpeak();

		// If a finger is down in an offscreen mode, the cached page bitmap is redrawn at the new
		// size.
		if (mCurPageCanvas != null && istouched) {
			switch (tunpagemode) {
			case 1:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			case 5:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			case 2:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			}
		}
	}

	/**
	 * Closes and drops the pager, so isPrepared is false until initBook makes a new one.
	 */
	@Override
	public void doPause() {
		super.doPause();
		if (this.mParser != null) {
			this.mParser.close();
			this.mParser = null;
		}
		abortAnimation();
	}

	/**
	 * Opens txtpath at a byte position in a fresh pager. isiniting stays true, so changeScreen
	 * must still run before the page draws or reacts to input. The search parser is dropped. With
	 * needout, the chapter parser is kept only if it is for the same path; otherwise it is rebuilt
	 * with the pager's detected encoding and registered on the application.
	 */
	public void initBook(final String txtpath, final long position,
			final boolean needout, final boolean isDocOrPdf,
			String chapter_rule, final ChapterCallback chapterLoadCallback) {
		this.txtpath = txtpath;
		if (recycled) {
			return;
		}
		isiniting = true;
		doPause();
		endpos = 0;
		beginpos = 0;
		pagestatus = 0;
		mParser = new TextPager(txtpath, position, 0, getheadheight(),
				isDocOrPdf);
		mParser.setTextFilter(matchManager);
		if (searchParser != null) {
			searchParser.recycle();
			searchParser = null;
		}
		if (needout) {
			if (chapterParser != null) {
				// A chapter parser for a different file is recycled and released from the
				// application before the replacement is built.
				if (!chapterParser.issamepath(txtpath)) {
					chapterParser.recycle();
					chapterParser = null;
					((AareadApp) this.getContext().getApplicationContext())
							.releaseChapterParser();
				}
			} else {
				((AareadApp) this.getContext().getApplicationContext())
						.releaseChapterParser();
			}
			if (chapterParser == null) {
				chapterParser = new TxtChapterParser(txtpath,
						mParser.bookFile.isUtf8, mParser.bookFile.isGbkEncoding,
						mParser.bookFile.isBig5Encoding, chapter_rule, chapterLoadCallback);
			}
			((AareadApp) this.getContext().getApplicationContext())
					.setChapterParser(chapterParser);
		}
		isOnPause = false;
	}

	public boolean isChapterParserReady() {
		if (chapterParser == null) {
			return false;
		}
		return chapterParser.isready();
	}

	/**
	 * Prepares mNextParser for the page file after (next) or before the current one and returns
	 * whether it is ready. An earlier success is reused. The path comes from the current chapter
	 * item's next or previous page; failing that, from the first page of the next chapter or the
	 * last page of the previous one. Only a plain .txt file with no bookPath gets a pager; other
	 * cases clear both flags and return false.
	 */
	public boolean makeParser(boolean next) {
		if (next && makeNextParserSuccess) {
			return true;
		} else if ((!next) && makePrevParserSuccess) {
			return true;
		}
		if ((chapterManager != null)) {
			String booktype = chapterManager.getBookId();
			ChapterItem chapterItem = null;
			String filepath = null;
			String filecount = "%";
			String chaptername = "";
			String cjield = "";

			try {
				// 如果有chapterItem 那么使用chapterItem的
				chapterItem = (ChapterItem) chapterManager.getChapters().get(
						currentposition);
				if (next) {
					filepath = chapterItem.getNextPage();
				} else {
					filepath = chapterItem.getPreviousPage();
				}
				// No further page in this chapter item, so the neighbouring chapter is used, moved
				// to its first or last page.
				if (filepath == null) {// 使用下一章/上一章
					ChapterItem neighbor = null;
					try {
						if (next) {
							if (currentposition + 1 < chapterManager.getChapters().size()) {
								neighbor = (ChapterItem) chapterManager.getChapters().get(
										currentposition + 1);
								if (neighbor != null) {
									neighbor.moveToFirst();
								}
								filepath = neighbor.getCurrentPage();
							}
						} else {
							if (currentposition - 1 >= 0
									&& currentposition - 1 < chapterManager.getChapters()
											.size()) {
								neighbor = (ChapterItem) chapterManager.getChapters().get(
										currentposition - 1);
								if (neighbor != null) {
									neighbor.moveToLast();
								}
								filepath = neighbor.getCurrentPage();
							}
						}
					} catch (Exception e) {
					}
					if (filepath != null) {
						try {
							int filepagecount = neighbor.getPageCount();
							// Page counts show only for multi-page chapters. The next chapter's
							// count reads [index+1/n], and the chapter label for index 4 of 10
							// reads 6 of 10, followed by the app resource string.
							if (filepagecount > 1) {
								filecount = "[" + (neighbor.getPageIndex() + 1)
										+ "/" + filepagecount + "]";
							}
							chaptername = neighbor.title.trim();
							try {
								cjield = (next ? currentposition + 2
										: currentposition) + "/"
										+ chapterManager.getChapters().size()
										+ AareadApp.getResourceString(2131362487);
							} catch (Exception e) {
							}
						} catch (Exception e) {
							chaptername = "";
						}
					}
				} else {
					try {
						int filepagecount = chapterItem.getPageCount();
						if (filepagecount > 1) {
							// Within the same chapter, the shown page index is the neighbour's
							// one-based number. From index 2, the next page reads 4 and the
							// previous reads 2.
							filecount = "["
									+ (next ? chapterItem.getPageIndex() + 2
											: chapterItem.getPageIndex()) + "/"
									+ filepagecount + "]";
						}
						chaptername = chapterItem.title.trim();
						try {
							cjield = (next ? currentposition + 1
									: currentposition) + "/"
									+ chapterManager.getChapters().size()
									+ AareadApp.getResourceString(2131362487);
						} catch (Exception e) {
						}
					} catch (Exception e) {
						chaptername = "";
					}
				}
			} catch (Exception e) {
			}
			if (filepath != null) {

				if (filepath != null) {
					filepath = filepath.trim();
					// Relative page paths resolve under appPath followed by the book id folder.
					if (!filepath.startsWith("/")) {// 欲打开相对路径
						filepath = AppSettings.appPath + File.separator
								+ booktype + File.separator + filepath;
					}
				}
				String bookPath = chapterManager.getBookInfo().bookPath;
				// A non-blank bookPath marks the book as image or comic, which keeps it out of the
				// text-pager branch below.
				boolean lockImageOrComic = (bookPath != null && bookPath.trim().length() != 0);

				boolean isJsonComic = false;
				if (filepath.endsWith(".txt")) {
					isJsonComic = isNextComic = isNextImage = false;
				} else if (filepath.endsWith(".json")) {
					isJsonComic = true;
					isNextComic = isNextImage = false;
				} else {
					isNextImage = lockImageOrComic
							&& chapterManager.isImageBook();
					isNextComic = !isNextImage;
				}

				if (!isNextComic && !isNextImage && !lockImageOrComic
						&& !isJsonComic) {
					if (mNextParser != null) {
						mNextParser.close();
						mNextParser = null;
					}
					mNextParser = new TextPager(filepath, 0, 0, getheadheight(),
							false);
					mNextParser.setTextFilter(matchManager);// 下一页解析器 添加特殊过滤器
					mNextParser.updateAnnotation(filecount, chaptername, cjield, mPaint);
					float sfontscale = AppSettings.fontScale;
					mNextParser.setMode(tunpagemode);
					// The neighbour pager uses the same mode, font scale and body size as
					// changeScreen gives the current one, so pages line up after a swap.
					mNextParser.setLayout(sfontscale, screenWidth,
							screenHeight - getheadheight()
									- gettailheight(), false);
					if (next) {
						makeNextParserSuccess = true;
						makePrevParserSuccess = false;
						mNextParser.seekTo(0);
					} else {
						makePrevParserSuccess = true;
						makeNextParserSuccess = false;
						mNextParser.gotoEnd();
					}
					return true;
				}
			}

		}
		makeNextParserSuccess = false;
		makePrevParserSuccess = false;
		return false;
	}

	/**
	 * Swaps in whichever neighbour pager is ready, trying next before previous. It returns false
	 * if neither was prepared.
	 */
	public boolean changeParser() {
		if (makeNextParserSuccess) {
			if (changeNextParser()) {
				return true;
			}
		}
		if (makePrevParserSuccess) {
			if (changePrevParser()) {
				return true;
			}
		}
		return false;
	}

	public void stopSpeak(AbstractPageLoader loader) {
		if (mParser != null) {
			if (loader != null) {
				loader.release();
			}
			// Clears the speech selection and redraws the page. The loader, when given, is
			// released first.
			mParser.endSelection();
			makePage();
		}
	}

	/**
	 * Per-frame animation driver. In mode 1, the end of pageswitch's scroll runs the pending
	 * tunecall. In modes 2 and 5, when pagego's flip ends, the drag is reset and tunecall runs or
	 * the page redraws. In modes 0, 3 and 4, the Scroller's new Y is turned into a handleScroll
	 * delta.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mParser == null) {
			return;
		}
		if (isiniting) {
			return;
		}
		if (!isPrepared())
			return;
		if (lockmove) {
			abortAnimation();
			return;
		}
		switch (tunpagemode) {
		case 1:
			if (pageswitch != null)
				if (pageswitch.advanceScroll(this)) {
					if (tunecall != null) {
						tunecall.onTuneEnd();
					}
				}
			break;
		case 2:
			if (pagego != null) {
				if (pagego.advanceScroll(this)) {
					pagego.currentPosition = pagego.startPosition;
					if (tunecall != null) {
						tunecall.onTuneEnd();
					} else {
						makePage();
					}
				}
			}
			break;
		case 0:
		case 3:
			Scroller scroller = mScroller;
			if (scroller.computeScrollOffset()) {
				int currYm = (int) scroller.getCurrY();
				int currY = getcurrentY();
				// From cury 0 with currY -12, the distance is 12, so 12 units scroll down and -12
				// is kept for the next frame.
				int distance = currY - currYm;
				if (distance == 0)
					return;
				setcury(currYm);
				try {
					handleScroll(0, distance, false);
				} catch (Exception e) {
				}
			}
			break;
		case 4:

			Scroller scroller1 = mScroller;
			if (scroller1.computeScrollOffset()) {
				int currYm = (int) scroller1.getCurrY();
				int currY = getcurrentY();
				int distance = currY - currYm;
				if (distance == 0)
					return;
				setcury(currYm);
				try {
					handleScroll(0, distance, false);
				} catch (Exception e) {
				}
			}
			break;
		case 5:
			if (pagego != null) {
				if (pagego.advanceScroll(this)) {
					pagego.currentPosition = pagego.startPosition;
					if (tunecall != null) {
						tunecall.onTuneEnd();
					} else {
						makePage();
					}
				}
			}
			break;
		}
	}

	public void gotoBottom() {
		if (recycled) {
			return;
		}
		if (mParser != null) {
			mParser.gotoEnd();
			this.makePage();
		}
	}

	/**
	 * 章节编号
	 */
	public int getChapterIndex() {
		// 0 with no chapters. When the page end lies before the first chapter, countPos's -1 is
		// returned.
		if (chapterParser == null) {
			return 0;
		}
		if (chapterParser.getSize() == 0)
			return 0;
		int index = countPos();
		return index;
	}

	/**
	 * 章节名称
	 */
	public String getChapterName() {
		if (chapterParser == null) {
			return "";
		}
		if (chapterParser.getSize() == 0)
			return "";
		countPos();
		return chaptername;
	}

	/**
	 * 打开下一章
	 */
	public boolean openNextChapter() {
		// Jumps to the start of the chapter after the one holding the page end, but only when that
		// start is beyond the page end.
		try {
			if (chapterParser == null) {
				return false;
			}
			if (chapterParser.getSize() == 0) {
				return false;
			}
			long currentposition = getPagePos();
			int index = countPos();
			if (index == -1)
				return false;
			ArrayList chapterlist = chapterParser.getChapters();
			int size = chapterlist.size();
			int max = size - 1;
			index++;
			if ((index < 0) || (index > max))
				return false;
			ReadPosition rp = (ReadPosition) chapterlist.get(index);
			long beginposition = rp.position;
			if (beginposition > currentposition) {
				setposition(beginposition);
				countPos();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 打开上一章
	 */
	public boolean openPrevChapter() {
		// Uses the page's start offset, and jumps to the previous chapter's start only if it is
		// earlier than that.
		try {
			if (chapterParser == null) {
				return false;
			}
			if (chapterParser.getSize() == 0) {
				return false;
			}
			long currentposition = getposition();
			int index = countPos();
			if (index == -1)
				return false;
			ArrayList chapterlist = chapterParser.getChapters();
			int size = chapterlist.size();
			int max = size - 1;
			index--;
			if ((index < 0) || (index > max))
				return false;
			ReadPosition rp = (ReadPosition) chapterlist.get(index);
			long beginposition = rp.position;
			if (beginposition < currentposition) {
				setposition(beginposition);
				countPos();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public ReadPosition getNextSearch() {
		if (searchParser == null) {
			return null;
		}
		ReadPosition rp = searchParser.getNextSearch();
		return rp;
	}

	public ReadPosition getPrevSearch() {
		if (searchParser == null) {
			return null;
		}
		ReadPosition rp = searchParser.getPrevSearch();
		return rp;
	}

	/**
	 * Lets the search parser line up its current hit with the page start offset.
	 */
	public void checkCurrentSeek() {
		if (mParser == null || searchParser == null) {
			return;
		}
		long currentposition = getposition();
		searchParser.checkCurrentSeek(currentposition);
	}

	/**
	 * Clears both ready flags, so the next makeParser call rebuilds the neighbour pager instead of
	 * reusing it.
	 */
	public void cleanPrevLoad() {
		makeNextParserSuccess = false;
		makePrevParserSuccess = false;
	}

	public SearchParser getSearchParser() {
		if (searchParser != null && mParser != null) {
			if (mParser.getSearchKeyword() != null) {
				// The search parser's file size is refreshed only while a search keyword is set on
				// the pager.
				searchParser.setFileSize(mParser.getTotalLength());
			}
		}
		return searchParser;
	}

	public boolean isAlreadLoad(String path, long beginposition) {
		if (path == null) {
			return false;
		}
		// True only for the same path opened at exactly this start offset.
		if ((!path.equals(txtpath)) || getposition() != beginposition) {
			return false;
		}
		return true;
	}

	public void dosearch(String keyword, SearchCallback callback) {
		if (mParser != null) {
			mParser.setSearchKeyword(keyword);
		}
		// The search parser is created on first use and reads the file with the pager's encoding
		// flags, so mParser must already exist.
		if (null == searchParser) {
			searchParser = new SearchParser(txtpath, mParser.bookFile.isUtf8,
					mParser.bookFile.isGbkEncoding, mParser.bookFile.isBig5Encoding);
		}
		searchParser.doSearch(keyword, callback);
	}

	public ArrayList getSearchResult() {
		if (searchParser == null) {
			searchParser = new SearchParser(txtpath, mParser.bookFile.isUtf8,
					mParser.bookFile.isGbkEncoding, mParser.bookFile.isBig5Encoding);
		}
		return searchParser.getChapters();
	}

	/**
	 * Recounts only when the cached range is empty or the page end has left it. countPos also
	 * refreshes the header text.
	 */
	private void showPos() {
		if (chapterParser == null) {
			return;
		}
		if (chapterParser.getSize() == 0)
			return;
		long currentposition = getPagePos();
		if (beginpos == endpos) {
			countPos();
		}
		if (currentposition < beginpos || currentposition >= endpos) {
			countPos();
		}
	}

	@Override
	public double getdoubleProgress() {
		if (mParser != null)
			return mParser.getPercent();
		else {
			return 0D;
		}
	}

	public boolean isPrepared() {
		if (mParser == null) {
			return false;
		}
		return mParser.isReady();
	}

	@Override
	public int getProgress() {
		// Truncates the percentage, so 37.9 gives 37.
		return (int) getdoubleProgress();
	}

	@Override
	public String getProgressString() {
		return myLocalFormatter.format(getdoubleProgress());
	}

	public void reInit() {
		if (mParser != null) {
			if (mParser instanceof TextPager) {
				// Re-installs the text filter and applies it to the loaded text, then redraws.
				mParser.setTextFilter(matchManager);
				mParser.applyTextFilter(matchManager);
				makePage();
				return;
			}
		}
	}

	public void recycle() {
		// Closes the pager, both parsers and the application's chapter parser reference.
		doPause();
		if (chapterParser != null) {
			chapterParser.recycle();
			chapterParser = null;
		}
		if (searchParser != null) {
			searchParser.recycle();
			searchParser = null;
		}
		((AareadApp) this.getContext().getApplicationContext())
				.releaseChapterParser();
	}

	@Override
	public void setBatinfo(String s) {
		// In offscreen modes, a battery update redraws only the header and tail of the cached
		// page. It is skipped while a touch is in progress, and returning there also skips
		// super.setBatinfo.
		if (isiniting) {
			return;
		}
		switch (tunpagemode) {
		case 1:
			try {
				if (istouched) {
					return;
				}
				drawHeadCanvas(mCurPageCanvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				if (pagego != null) {
					if (istouched) {
						return;
					}
					drawHeadCanvas(pagego.canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				if (pagego != null) {
					if (istouched) {
						return;
					}
					drawHeadCanvas(pagego.canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		super.setBatinfo(s);
	}

	@Override
	public void setCurrentHead(String filecount, String chaptername,
			String cjiend) {
		super.setCurrentHead(filecount, chaptername, cjiend);
		// Pushes the same header values into the pager's annotation, which drawHead reads.
		mParser.updateAnnotation(filecount, chaptername, cjiend, mPaint);
	}

	public void setposition(long currentPosition) {

		if (recycled) {
			return;
		}
		if (mParser != null) {

			// Seeks the pager to a byte offset and redraws.
			mParser.seekTo(currentPosition);

			makePage();
		}
	}

	/**
	 * Lays the pager out again for the current size, font scale and turn mode. It rebuilds the
	 * canvases first, then restarts auto-scroll when autoModeRunning is set.
	 */
	public synchronized void changeScreen(boolean flip) {
		if (mParser == null || recycled)
			return;
		abortAnimation();
		// isiniting is set during the re-layout so drawing, touch and makePage return early. Image
		// and comic modes are reset because only text is laid out here.
		isiniting = true;
		isImage = false;
		isComic = false;
		initCanvas();
		float tuneSize = AppSettings.fontScale;
		mParser.setMode(tunpagemode);
		mParser.setLayout(tuneSize, screenWidth,
				screenHeight - getheadheight() - gettailheight(),
				flip);
		isiniting = false;
		pagestatus = 0;
		stopmove = false;
		if (AppSettings.autoModeRunning) {
			stopmove = false;
			pagestatus = 0;
			currentlineposition = getheadheight();
			doautoscroll();
		}
		makePage();
	}

	public void changeProgress(double per) {
		if (recycled)
			return;
		if (mParser == null) {
			return;
		}
		// Values above 100 are clamped to 100 before seeking by percent.
		if (per > 100D) {
			per = 100D;
		}
		if (per <= 100D) {
			mParser.seekPercent(per);
		} else {
			mParser.gotoEnd();
		}
		makePage();
	}

	/**
	 * Start offset of the page shown. getPagePos gives its end offset.
	 */
	public long getposition() {
		if (mParser != null)
			return mParser.getCurrentOffset();
		else {
			return 0;
		}
	}

	public long getPagePos() {
		if (mParser != null)
			return mParser.getPageEndOffset();
		else {
			return 0;
		}
	}

	/**
	 * Auto mode 3 hands over to speech. Other modes post the auto-page task after 300 ms, unless
	 * useBookNav is set.
	 */
	public void doautoscroll() {
		if (AppSettings.pageTurnCount == 3) {
			doSpeak();
		} else if (!AppSettings.useBookNav) {
			stopmove = false;
			this.postDelayed(autoTasks, 300L);
		}

	}

	public void clearsearch() {
		// Clears the keyword on the pager and the search parser's results.
		if (mParser != null)
			mParser.setSearchKeyword(null);
		if (searchParser != null) {
			searchParser.cleanSearch();
		}
	}
}
