/*
 * Android reading view that draws one part of a book, either text through TextPager or images
 * through ImagePageView, between a header band and a tail band, and turns or scrolls it from
 * touch, fling, rotary, tap and timer input. The int tunpagemode picks the behaviour: 0, 3 and 4
 * go through the GestureDetector and mScroller, 1 through the pageswitch object and two page
 * bitmaps, and 2 and 5 through pagego along x or y. currentPage is what is shown, and nextPage is
 * a spare renderer that prepareNextChapter fills with the neighbouring part, marking it with
 * hasNextForward or hasNextBackward; tryAdvanceReadyPage later swaps the two. isIniting is set
 * while pages are rebuilt and makes most entry points return early. openBook or loadTextContent
 * must set currentPage first, because doNewPage returns on a null page.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;

import java.io.File;

/**
 * Fields used here without a declaration, such as tunpagemode, pagestatus, screenWidth, mScroller
 * and the page bitmaps and canvases, come from PageEventSwitch or its ancestors; the
 * GestureDetector callbacks below only receive events in modes 0, 3 and 4.
 */
public class CommBookView extends PageEventSwitch implements
        GestureDetector.OnGestureListener, DrawCallback {
    /**
     * Set while openBook, loadTextContent or reloadPages rebuilds pages; drawing, scrolling and
     * most getters return early or report zero while it is true.
     */
    private boolean isIniting = false;
    /**
     * Raised on ACTION_DOWN and cleared on ACTION_UP in modes 1, 2 and 5; while it is true,
     * setBatinfo leaves the cached page bitmaps alone and onSizeChanged redraws mCurPageCanvas.
     */
    private boolean isTouching = false;

    /**
     * True when nextPage holds the following part, as hasNextBackward is when it holds the
     * preceding one. prepareNextChapter sets at most one of the two, and each swap method clears
     * its own flag and sets the other, so the page left behind becomes the spare on the opposite
     * side.
     */
    private boolean hasNextForward = false;
    private boolean hasNextBackward = false;
    /**
     * Spare renderer for the neighbouring part; swapToNextPage and swapToPrevPage trade it with
     * currentPage instead of building a new one.
     */
    private PageRenderer nextPage;
    PageRenderer currentPage;
    /**
     * Allocated once and reset for each image draw, then loaded with the page zoom before it is
     * set on the canvas.
     */
    private Matrix drawMatrix = new Matrix();
    // 滚动条绘制状态
    private boolean scrollbarDrawn = false;
    /**
     * Set by onScroll and rotary input and cleared by onFling; computeScroll reads it to choose a
     * plain invalidate over invalidatePage.
     */
    private boolean isScrolling = false;
    long lastUpdateTime = 0;
    /**
     * True only after an ACTION_DOWN lands inside the drawn scrollbar thumb; while it is true,
     * ACTION_MOVE turns the finger position into a progress fraction.
     */
    private boolean draggingScrollbar = false;
    /**
     * Set on ACTION_DOWN and cleared once the finger strays farther than mTouchSlopSquare allows,
     * so that ACTION_UP can tell a tap from a drag.
     */
    private boolean isTapCandidate;
    private float downX;
    private float downY;
    /**
     * Copy of the last ACTION_DOWN made with MotionEvent.obtain; the earlier copy is recycled
     * before being replaced, and move handling measures the slop against it.
     */
    private MotionEvent downEvent;
    /**
     * True when the down point falls in the centre cell of a 5 by 5 grid (see isCenterTap); a tap
     * there opens the menu in modes 1, 2 and 5.
     */
    private boolean isCenterTouch;
    boolean scrollbarTouched = false;
    /**
     * While true, the draw methods show the scrollbar bitmap in place of scrollline; scrollbar
     * touches and scheduleHideScrollbar raise it.
     */
    boolean scrollbarActive = false;
    /**
     * Popup for tapped items whose sourceType is 1, created on first use by handleTapAction.
     */
    private TapListener clickHelper;
    /**
     * Posted 200 ms after a tap or a scrollbar release by scheduleHideScrollbar, which removes any
     * pending copy first so that only one run is queued.
     */
    private Runnable hideScrollbarRunnable = new ScrollbarUpdateTask(this);
    /**
     * Posted by startAutoScroll with a delay of speed milliseconds.
     */
    Runnable autoScrollRunnable = new AutoScrollTask(this);
    /**
     * 上一页
     */
    private Runnable prevPageRunnable = new RefreshViewTask(this);
    /**
     * 下一页
     */
    private Runnable nextPageRunnable = new LayoutViewTask(this);

    public CommBookView(Context context) {
        super(context);
        // Both constructors end by building the GestureDetector, which onTouchEvent needs in modes
        // 0, 3 and 4.
        initGesture();
    }

    public CommBookView(Context con, AttributeSet attr) {
        super(con, attr);
        initGesture();
    }

    /**
     * Clears only the tail band, from screenHeight - gettailheight() down to the bottom, of a
     * cached page canvas to transparent and then redraws it with drawTail; save and restore keep
     * the clip from reaching later drawing. A null canvas is ignored.
     */
    private void clearTailArea(Canvas c) {
        if (c == null)
            return;
        c.save();
        c.clipRect(0, screenHeight - gettailheight(), screenWidth, screenHeight);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.restore();
        drawTail(c);
    }

    /**
     * Records in pageswitch whether the turn would pass the start of the part (isTop, when toTop)
     * or its end (isEnd), by asking hasPrevPage or hasNextPage; only the flag for the chosen
     * direction changes.
     */
    private void updateSwitchFlags(boolean toTop) {
        if (toTop) {
            if (hasPrevPage())
                pageswitch.isTop = false;
            else
                pageswitch.isTop = true;
        } else {
            if (hasNextPage())
                pageswitch.isEnd = false;
            else
                pageswitch.isEnd = true;
        }
    }

    /**
     * Treats a renderer's getPageHeight value as an ARGB colour: a fully transparent value (alpha
     * 0) is reported as 0, and anything else is passed on unchanged to fireBackgroundchanged.
     */
    private void updateBackground(int bg) {
        int alpha = extractAlpha(bg);
        if (alpha == 0) {
            fireBackgroundchanged(0);
        } else {
            fireBackgroundchanged(bg);
        }
    }

    /**
     * Takes the top byte of a packed ARGB int; the mask turns the sign-extended shift of a
     * negative int into 0..255, so 0x80FFFFFF gives 0x80, which is 128.
     */
    private int extractAlpha(int color) {
        return (color >> 24) & 0xFF;
    }

    /**
     * Refreshes the flag for the direction opposite to the corner: with the corner on the right
     * and isEnd clear it recomputes isTop, and with the corner on the left and isTop clear it
     * recomputes isEnd. Callers clear both flags right after it when a centre tap or a cancelled
     * drag ends the touch.
     */
    private void updateSwitchState() {
        if (!pageswitch.isCornerLeft() && !pageswitch.isEnd) {
            if (hasPrevPage()) {
                pageswitch.isTop = false;
            } else {
                pageswitch.isTop = true;
            }
        } else if (pageswitch.isCornerLeft() && !pageswitch.isTop) {
            if (hasNextPage()) {
                pageswitch.isEnd = false;
            } else {
                pageswitch.isEnd = true;
            }
        }
    }

    /**
     * Lays out currentPage, and nextPage when one is prepared, for the space between header and
     * tail, then redraws. Text uses fontScale and the full screen width. Images use fontScale /
     * 1.5 and a width in scaled units: width 1080, pads 20 and 20 and fontScale 1.5 give a scale
     * of 1.0 and Math.round(1040 / 1.0) = 1040. An exception returns before the finish call below,
     * so only a false initCanvas reaches it.
     */
    private synchronized void reloadPages(boolean isFirst, boolean startMove) {
        try {
            isIniting = true;
            if (initCanvas()) {
                if (!isImage) {
                    currentPage.smoothScrollBy(AppSettings.fontScale, screenWidth, screenHeight
                            - getheadheight() - gettailheight(), isFirst);
                } else {
                    currentPage.smoothScrollBy(AppSettings.fontScale / 1.5f,
                            Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight) /
                                    (AppSettings.fontScale / 1.5f)), screenHeight
                                    - getheadheight() - gettailheight(), isFirst);
                }
                if (mCurPageBitmap != null)
                    mCurPageBitmap.eraseColor(Color.TRANSPARENT);
                // The spare page gets true as its last argument whatever isFirst was.
                if (hasNextForward || hasNextBackward) {
                    if (nextPage != null) {
                        if (!isNextImage)
                            nextPage.smoothScrollBy(AppSettings.fontScale, screenWidth,
                                    screenHeight - getheadheight()
                                            - gettailheight(), true);
                        else
                            nextPage.smoothScrollBy(AppSettings.fontScale / 1.5f,
                                    Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight) /
                                            (AppSettings.fontScale / 1.5f)), screenHeight
                                            - getheadheight() - gettailheight(),
                                    true);
                    }
                }
                isIniting = false;
                // A pagestatus of 0 stops the drawTunPage arrow from being drawn.
                pagestatus = 0;
                // In auto mode the marker line restarts at the top of the text area before
                // autoScrollRunnable is scheduled.
                if (startMove && AppSettings.autoModeRunning == true) {
                    stopmove = false;
                    pagestatus = 0;
                    currentlineposition = getheadheight();
                    Logger.log("doNewPage doautoscroll");
                    startAutoScroll();
                }
                invalidatePage(false);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // the canvas could not be created, so the reading screen is closed
        try {
            ((Activity) getContext()).finish();
        } catch (Exception e1) {
        }
    }

    /**
     * Maps a tap to an action by screen zone. In modes 0 and 3 the screen is cut into horizontal
     * thirds: the top third posts prevPageRunnable (nextPageRunnable when alwaysDown is set) and
     * the bottom third nextPageRunnable. In the middle third the left and right fifths act like
     * the top or the bottom by which half the tap falls in, and the rest opens the menu. Mode 4
     * does the same with columns and rows swapped; other modes ignore taps here.
     */
    private void handleTapZone(MotionEvent e) {
        float hstep = screenHeight / 3f;
        float vstep = screenWidth / 3f;

        float vstep5 = screenWidth / 5f;
        float hstep5 = screenHeight / 5f;

        float x = e.getX();
        float y = e.getY();

        switch (tunpagemode) {
            case 0:
            case 3:
                // On a 1920-pixel-high screen hstep is 640, so a tap at y = 700 lands in the
                // middle band and is then tested against the side fifths.
                if (y < 1 * hstep) {
                    // With disableTune on in mode 0, taps turn pages only while pagestatus is
                    // non-zero; the centre of the middle band still opens the menu.
                    if (AppSettings.disableTune == true && tunpagemode == 0 && pagestatus == 0) {
                        return;
                    }
                    if (AppSettings.alwaysDown == false)
                        turnPageFromTap(true);
                    else {
                        turnPageFromTap(false);
                    }
                } else if (y > 2 * hstep) {
                    if (AppSettings.disableTune == true && tunpagemode == 0 && pagestatus == 0) {
                        return;
                    }
                    turnPageFromTap(false);
                } else {
                    if (x < vstep5 || x > 4 * vstep5) {
                        if (AppSettings.disableTune == true && tunpagemode == 0 && pagestatus == 0) {
                            return;
                        }
                        if (y < screenHeight / 2f) {
                            if (AppSettings.alwaysDown == false)
                                turnPageFromTap(true);
                            else
                                turnPageFromTap(false);
                        } else
                            turnPageFromTap(false);
                        return;
                    }
                    showMenu();
                }
                break;
            case 4:
                if (x < 1 * vstep) {
                    if (AppSettings.alwaysDown == false)
                        turnPageFromTap(true);
                    else
                        turnPageFromTap(false);
                } else if (x > 2 * vstep) {
                    turnPageFromTap(false);
                } else {
                    if (y < hstep5 || y > 4 * hstep5) {
                        if (x < screenWidth / 2f) {
                            if (AppSettings.alwaysDown == false)
                                turnPageFromTap(true);
                            else
                                turnPageFromTap(false);
                        } else
                            turnPageFromTap(false);
                        return;
                    }
                    showMenu();
                }
                break;
            case 1:
            case 2:
            case 5:
            default:
                break;
        }
    }

    private void showMenu() {
        fireShowMenuEvent();
    }

    /**
     * true posts prevPageRunnable and false posts nextPageRunnable, through postPageTurn.
     */
    private void turnPageFromTap(boolean forward) {
        postPageTurn(forward);
    }

    private void initGesture() {
        // The detector is built on the application context and sends its callbacks to this view.
        gestureScanner = new GestureDetector(getContext().getApplicationContext(), this);
    }

    /**
     * Draws the frame for image books, which onDraw routes here: the mode picks direct drawing (0,
     * 3, 4) or the base class turn renderers (1, then 2 and 5). When pageTurnCount is 2 a
     * horizontal marker line follows at currentlineposition, in black instead of textColor on dark
     * image backgrounds, and only 10 pixels long when compactLine and shortAutoLine are both set.
     * Exceptions are logged, and the finally block restores the canvas.
     */
    protected void drawPageContent(PageRenderer view, Canvas c) {
        c.save();
        try {
            if (!isOnPause) {
                c.setDrawFilter(df);
                switch (tunpagemode) {
                    case 0:
                    case 3:
                    case 4:
                        drawPageDefault(view, c, true);
                        break;
                    case 1:
                        drawCanvasTunpage(c, this);
                        break;
                    case 2:
                    case 5:
                        drawCanvasTunpage1(c, this);
                        break;

                }
                if (AppSettings.pageTurnCount == 2) {
                    mPaint.setColor(AppSettings.textColor);
                    if (isImage && AppSettings.isDarkBackground()) {
                        mPaint.setColor(Color.BLACK);
                    }
                    if (DeviceFlags.compactLine && AppSettings.shortAutoLine) {
                        c.drawLine(0, currentlineposition, 10,
                                currentlineposition, mPaint);
                    } else
                        c.drawLine(0, currentlineposition, screenWidth,
                                currentlineposition, mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            c.restore();
        }
    }

    /**
     * Moves back within the part when currentPage.setFullScreen(true) returns true and then fires
     * the page-up event. Otherwise it stops any fling, prepares the preceding part in nextPage and
     * fires the top event. It returns true only for the move within the part.
     */
    private boolean getUpPage() {
        if (currentPage != null
                && !isIniting) {
            if (currentPage.setFullScreen(true)) {
                firePageUpEvent();
                return true;
            } else {
                abortAnimation();
                prepareNextChapter(false);
                firePageTopEvent();
            }
        }
        return false;
    }

    /**
     * Calls startAuto(3) before speakCurrentPage, which only loads text when autoModeRunning is
     * set and pageTurnCount is 3.
     */
    public void startSpeakPlayback(AbstractPageLoader sloader) {
        startAuto(3);
        speakCurrentPage(sloader);
    }

    /**
     * Mirror of getUpPage using setNightMode(true): a true result fires the page-down event, and
     * otherwise the following part is prepared and the end event fires.
     */
    private boolean getDownPage() {
        if (currentPage != null
                && !isIniting) {
            if (currentPage.setNightMode(true)) {
                firePageDownEvent();
                return true;
            } else {
                abortAnimation();
                prepareNextChapter(true);
                firePageEndEvent();
            }
        }
        return false;
    }

    /**
     * Acts only when the scroller is shown and movable. It ends any drag, keeps the draggable
     * bitmap on screen by raising scrollbarActive, and restarts the 200 ms delay for
     * hideScrollbarRunnable.
     */
    private void scheduleHideScrollbar() {
        if (currentPage != null && !isIniting && AppSettings.showScroller == true && AppSettings.scrollerMove) {
            draggingScrollbar = false;
            scrollbarTouched = false;
            scrollbarActive = true;
            removeCallbacks(hideScrollbarRunnable);
            postDelayed(hideScrollbarRunnable, 200);
        }
    }

    /**
     * A new touch clears lockmove in every mode. Returning true in modes 0, 3 and 4 lets
     * GestureDetector go on to deliver scroll, fling and tap callbacks, and abortAnimation stops a
     * running fling under the finger.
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
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn after recycling or while ishome is set. Without a ready page only the
        // background is painted.
        if (recycled)
            return;
        if (ishome)
            return;
        super.onDraw(canvas);
        if (currentPage == null
                || isIniting) {
            drawBackground(canvas);
            return;
        }
        try {
            // Image books go through drawPageContent and text through drawPageFull; the two differ
            // in the draw filter and in the marker line colour.
            if (isImage)
                drawPageContent(currentPage, canvas);
            else
                drawPageFull(currentPage, canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one image page onto c: background unless the caller already painted it, then header,
     * the page clipped to the text area and scaled by getZoom, the tail, the scrollbar and, in
     * mode 0, the tap arrow. skipContent leaves out the page body, so only the frame around it is
     * drawn. The guards return before save(), so every path that saves also restores.
     */
    private void drawImagePage(PageRenderer view, Canvas c, boolean hasBackground,
                               boolean skipContent) {
        if (isOnPause)
            return;
        if (isIniting)
            return;
        if (recycled)
            return;
        if (!hasBackground)
            drawBackground(c);
        if (isIniting)
            return;
        if (c == null)
            return;
        if (mPaint == null)
            return;
        if (view == null)
            return;
        if (scrollline == null)
            return;
        c.save();
        try {
            drawHeaderInfo(view, c);
            if (!skipContent) {
                // Without hardware access the paint carries xfmode for the page body only; it is
                // set back to null before the tail, scrollbar and arrow are drawn.
                if (!ishwaccess)
                    mPaint.setXfermode(xfmode);
                c.save();
                c.clipRect(0, getheadheight(), screenWidth, screenHeight
                        - gettailheight(), Region.Op.INTERSECT);
                // The zoom scales both axes: at zoom 2 a 500-pixel image row covers 1000 pixels,
                // and the clip set just above still limits output to the text area.
                drawMatrix.reset();
                drawMatrix.setScale(view.getZoom(), view.getZoom());
                c.setMatrix(drawMatrix);
                view.drawPage(c, mPaint, ishwaccess);
                c.restore();
                mPaint.setXfermode(null);
            }
            drawTail(c);
            // The thumb position comes from the page: measureHeight gets the bitmap height and the
            // free track length, which is the text area minus the bitmap, and its result is added
            // to the header height. Screen 1920, header 60, tail 40 and a 100-pixel bitmap give a
            // track of 1720.
            if (AppSettings.showScroller == true && demomode == false && scrollline != null) {
                double zoom = view.measureHeight(scrollline.getHeight(),
                        screenHeight - gettailheight() - getheadheight()
                                - scrollline.getHeight());
                float top;
                top = (float) (getheadheight() + zoom);
                if (scrollbarActive && scrollbar != null && AppSettings.scrollerMove) {
                    double zoom1 = view.measureHeight(scrollbar.getHeight(),
                            screenHeight - gettailheight() - getheadheight()
                                    - scrollbar.getHeight());
                    float top1;
                    top1 = (float) (getheadheight() + zoom1);
                    c.drawBitmap(scrollbar, screenWidth - scrollbar.getWidth(),
                            top1, mPaint);
                    scrollbarDrawn = true;
                } else {
                    c.drawBitmap(scrollline, screenWidth - scrollline.getWidth(),
                            top, mPaint);
                    scrollbarDrawn = false;
                }
            }
            // A positive pagestatus draws the up arrow centred under the header, and a negative
            // one the down arrow resting on the tail band.
            if (AppSettings.drawTunPage == true && tunpagemode == 0 && pagestatus != 0) {
                if (pagestatus > 0) {
                    c.drawBitmap(tunpageup, (screenWidth - tunpageup.getWidth()) / 2.0f, getheadheight(), mPaint);
                } else {
                    c.drawBitmap(tunpagedown, (screenWidth - tunpagedown.getWidth()) / 2.0f, screenHeight - gettailheight() - tunpagedown.getHeight(), mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.restore();
    }

    /**
     * Text counterpart of drawPageContent: the same mode switch and marker line, with no draw
     * filter and with the line always in textColor. The isOnPause and isIniting checks come before
     * save, so the canvas stays balanced.
     */
    protected void drawPageFull(PageRenderer view, Canvas c) {
        if (isOnPause)
            return;
        if (isIniting)
            return;
        c.save();
        switch (tunpagemode) {
            case 0:
            case 3:
            case 4:
                drawPageDefault(view, c, true);
                break;
            case 1:
                drawCanvasTunpage(c, this);
                break;
            case 2:
            case 5:
                drawCanvasTunpage1(c, this);
                break;

        }
        if (AppSettings.pageTurnCount == 2) {
            mPaint.setColor(AppSettings.textColor);
            if (DeviceFlags.compactLine && AppSettings.shortAutoLine) {
                c.drawLine(0, currentlineposition, 10, currentlineposition,
                        mPaint);
            } else
                c.drawLine(0, currentlineposition, screenWidth,
                        currentlineposition, mPaint);
        }
        c.restore();
    }

    /**
     * Shows the popup for a tapped item, creating the TapListener the first time.
     */
    private void handleTapAction(GlyphBatch spcItem) {
        if (clickHelper == null) {
            initClickHelper();
        }
        clickHelper.setImage(spcItem);
        clickHelper.show(this);
    }

    private void initClickHelper() {
        // The cast needs getContext() to be an Activity; any other context throws
        // ClassCastException here.
        clickHelper = new TapListener((Activity) getContext(),
                new CommBookViewHolder(this));
        clickHelper.setDismissListener(new PopupDismissListener(this));
    }

    /**
     * True for the centre cell of a 5 by 5 grid, edges included: on a 1080 by 1920 screen that is
     * x from 432 to 648 and y from 768 to 1152.
     */
    private boolean isCenterTap(float x, float y) {
        float hstep = screenHeight / 5f;
        float vstep = screenWidth / 5f;
        if (y < 2 * hstep || y > 3 * hstep) {
            return false;
        }
        if (x < 2 * vstep || x > 3 * vstep) {
            return false;
        }
        return true;
    }

    /**
     * Uses the boolean from currentPage.setNightMode(true), the same call getDownPage makes before
     * it fires the page-down event; it is false with no page or while pages are rebuilt.
     */
    private boolean hasNextPage() {
        return currentPage != null
                && !isIniting
                && currentPage.setNightMode(true);
    }

    /**
     * Uses the boolean from currentPage.setFullScreen(true), the same call getUpPage makes before
     * it fires the page-up event.
     */
    private boolean hasPrevPage() {
        return currentPage != null
                && !isIniting
                && currentPage.setFullScreen(true);
    }

    /**
     * Draws the frame only (header, tail, scrollbar and arrow) without the page body; DrawNextTune
     * uses it when no neighbouring part can be prepared.
     */
    private void drawPageByType(PageRenderer view, Canvas c, boolean hasBackground) {
        if (isImage)
            drawImagePage(view, c, hasBackground, true);
        else
            drawTextPage(view, c, hasBackground, true);
    }

    /**
     * Draws the full page with its body; callers filling mCurPageCanvas or pagego.canvas pass
     * false so that the bitmap gets its background.
     */
    private void drawPageDefault(PageRenderer view, Canvas c, boolean hasBackground) {
        if (isImage)
            drawImagePage(view, c, hasBackground, false);
        else
            drawTextPage(view, c, hasBackground, false);
    }

    /**
     * Text counterpart of drawImagePage: the body is clipped to the text area and shifted down by
     * the header height instead of being scaled. Here the canvas is saved before the optional
     * background is drawn.
     */
    private void drawTextPage(PageRenderer view, Canvas c,
                              boolean hasBackground, boolean skipContent) {
        if (isOnPause)
            return;
        if (isIniting)
            return;
        if (recycled)
            return;
        if (view == null || c == null)
            return;
        c.save();
        if (hasBackground == false)
            drawBackground(c);
        try {
            drawHeaderInfo(view, c);
            if (!skipContent) {
                c.save();
                int mheadheight = getheadheight();
                int mtailheight = gettailheight();
                c.clipRect(0, mheadheight,
                        screenWidth, screenHeight
                                - mtailheight);
                // After the translate, y 0 in the page's own coordinates is the top of the text
                // area.
                c.translate(0, mheadheight);
                view.drawPage(c, mPaint, ishwaccess);
                c.restore();
            }
            drawTail(c);
            // Thumb placement is the same as in drawImagePage: the draggable bitmap while
            // scrollbarActive and scrollerMove are set, scrollline otherwise.
            if (AppSettings.showScroller == true && demomode == false && scrollline != null) {
                float top;
                if (scrollbarActive && scrollbar != null && AppSettings.scrollerMove) {
                    top = (float) (getheadheight()
                            + view.measureHeight(
                            scrollbar.getHeight(),
                            screenHeight - gettailheight()
                                    - getheadheight()
                                    - scrollbar.getHeight()));
                    c.drawBitmap(scrollbar,
                            screenWidth - scrollbar.getWidth(), top, mPaint);
                    scrollbarDrawn = true;
                } else {
                    top = (float) (getheadheight()
                            + view.measureHeight(
                            scrollline.getHeight(),
                            screenHeight - gettailheight()
                                    - getheadheight()
                                    - scrollline.getHeight()));
                    c.drawBitmap(scrollline, screenWidth
                            - scrollline.getWidth(), top, mPaint);
                    scrollbarDrawn = false;
                }
            }
            if (AppSettings.drawTunPage == true && tunpagemode == 0 && pagestatus != 0) {
                if (pagestatus > 0) {
                    c.drawBitmap(tunpageup, (screenWidth - tunpageup.getWidth()) / 2.0f, getheadheight(), mPaint);
                } else {
                    c.drawBitmap(tunpagedown, (screenWidth - tunpagedown.getWidth()) / 2.0f, screenHeight - gettailheight() - tunpagedown.getHeight(), mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.restore();
    }

    /**
     * Mode 0 flings vertically with vy scaled by tuneSpeedRate and ignores flings that are mostly
     * horizontal. Modes 3 and 4 turn a page when the finger moved and either speed passes 500
     * pixels per second: the faster axis decides, and a positive speed (right or down) posts
     * prevPageRunnable. Modes 1, 2 and 5 return false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        isScrolling = false;
        // lockmove stops any scroll in progress and swallows the fling.
        if (lockmove) {
            abortAnimation();
            return true;
        }
        if (currentPage == null
                || isIniting) {
            return true;
        }
        switch (tunpagemode) {
            case 0:
                if (Math.abs(vx) > Math.abs(vy)) {
                    return true;
                }
                flingScroll(Math.round(vy * AppSettings.tuneSpeedRate));
                break;
            case 1:
            case 2:
            case 5:
                return false;
            case 3:
            case 4:
                if (!isEventMoved(e1, e2)) {
                    return true;
                }
                // For vx = -800 and vy = 300, |vx| is larger and negative, so nextPageRunnable is
                // posted.
                if (Math.abs(vx) > 500 || Math.abs(vy) > 500) {
                    if (Math.abs(vx) >= Math.abs(vy)) {
                        if (vx > 0)
                            turnPageFromTap(true);
                        else
                            turnPageFromTap(false);
                    } else {
                        if (vy > 0)
                            turnPageFromTap(true);
                        else
                            turnPageFromTap(false);
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Acts only in mode 0 with auto scrolling on: a press in the upper half fires auto-move event
     * 1 and one in the lower half event 2.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (currentPage != null
                && !isIniting) {
            if (AppSettings.autoScroll || AppSettings.autoModeRunning) {
                switch (tunpagemode) {
                    case 0:
                        int h = screenHeight / 2;
                        float y = e.getY();
                        if (y < h) {
                            fireAutoMoveEvent(1);
                        } else {
                            fireAutoMoveEvent(2);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        break;
                }
            }
        }
    }

    /**
     * In mode 0 scroll deltas move the page at once. Without hardware access, moves under 1 pixel
     * are dropped, and a pagestatus of magnitude 2 or more or a set lockmove swallows the gesture.
     * Image deltas are divided by the zoom so that the content keeps pace with the finger: dy 30
     * at zoom 1.5 moves 20 page units. Hardware-drawn text passes dy unrounded; every other case
     * is rounded to whole pixels.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        isScrolling = true;
        abortAnimation();
        if (e1 == null || e2 == null)
            return false;
        if (currentPage == null
                || isIniting)
            return false;
        switch (tunpagemode) {
            case 0:
                if (!ishwaccess) {
                    if (Math.abs(dy) < 1)
                        return false;
                }
                if (Math.abs(pagestatus) >= 2)
                    return true;
                if (lockmove)
                    return true;
                if (isImage) {
                    dy = dy / currentPage.getZoom();
                } else {
                    if (ishwaccess) {
                        scrollByDelta(dy);
                        return true;
                    }
                }
                dy = dy * 1;
                scrollByDelta((float) Math.round(dy));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return false;
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap first asks the page for an item at the tap's y through createScroller; an item whose
     * sourceType is 1 opens the popup and ends the tap. Otherwise the screen zone decides, and
     * scheduleHideScrollbar shows the draggable bitmap briefly.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        abortAnimation();
        try {
            GlyphBatch realty = currentPage.createScroller(e.getY());
            if (realty != null && realty.sourceType == 1) {
                handleTapAction(realty);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        handleTapZone(e);
        scheduleHideScrollbar();
        return true;
    }

    /**
     * Lays out again after a size change, except in popups, in the home state and for zero sizes.
     * An unchanged size is skipped unless configChanged is set. Running auto mode 3 is stopped
     * around the relayout.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ischangepop == false && ishome == false && w != 0 && h != 0) {
            // Each flag is true when its size is wider than tall, and only their equality is used;
            // a first layout, with oldw and oldh at 0, counts as not wide.
            boolean oldScreenVertical = oldw - oldh > 0;
            boolean newScreenVertical = w - h > 0;
            if (w == screenWidth && h == screenHeight
                    && AppSettings.configChanged == false)
                return;
            screenWidth = w;
            screenHeight = h;
            boolean autoScroll = false;
            if (AppSettings.autoModeRunning == true && AppSettings.pageTurnCount == 3) {
                fireAutoMoveEvent(3);
                autoScroll = true;
            }
            // With the same wide-or-tall state, doNewPage runs between
            // currentPage.prepareNextPage() and releaseResources() without auto scroll; after a
            // switch it runs with auto scroll allowed.
            if (newScreenVertical == oldScreenVertical) {
                if (currentPage != null) {
                    currentPage.prepareNextPage();
                }
                doNewPage(false, false);
                if (currentPage != null)
                    currentPage.releaseResources();
            } else {
                doNewPage(false, true);
            }
            if (autoScroll == true) {
                stopAutoScroll();
            }
            // During a touch in modes 1, 2 and 5 the current page is also redrawn into
            // mCurPageCanvas at the new size.
            if (mCurPageCanvas != null && isTouching && (tunpagemode == 1
                    || tunpagemode == 2
                    || tunpagemode == 5)) {
                drawPageDefault(currentPage, mCurPageCanvas, false);
            }
        } else {
            // Popups, the home state and zero sizes only record the size.
            screenWidth = w;
            screenHeight = h;
        }
    }

    /**
     * Routes touches: a drag on the scrollbar comes first, then mode 1 goes to handleSlideTouch,
     * modes 2 and 5 to handleGoTouch, and the rest to the GestureDetector. Nothing is consumed
     * before a page exists.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recycled)
            return false;
        if (currentPage == null)
            return false;
        try {
            if (handleScrollbarTouch(event)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tunpagemode == 1) {
            return handleSlideTouch(event);
        } else if (tunpagemode == 2 || tunpagemode == 5) {
            return handleGoTouch(event);
        }
        return gestureScanner.onTouchEvent(event);
    }

    /**
     * Lets the reader drag the scrollbar bitmap in modes 0, 3 and 4 when it is shown and movable.
     * Down hit-tests the thumb at its drawn position, each move of at least one pixel turns the
     * finger's y into a fraction of the track for setSpeed, and up schedules the hide. It returns
     * draggingScrollbar, so only a drag that began on the thumb takes the event away from the
     * page.
     */
    private boolean handleScrollbarTouch(MotionEvent event) {
        if (currentPage == null)
            return false;
        if (isIniting)
            return false;
        if (AppSettings.showScroller == true && AppSettings.scrollerMove) {
            if (event == null)
                return false;
            if (scrollbar == null || tunpagemode == 1 || tunpagemode == 2
                    || tunpagemode == 5)
                return false;
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    scrollbarTouched = true;
                    scrollbarActive = true;
                    if (draggingScrollbar) {
                        if (Math.abs(downY - y) >= 1) {
                            // Header 60, tail 40, screen 1920 and a 100-pixel bitmap give a track
                            // of 1720, so y = 920 becomes (920 - 60) / 1720 = 0.5.
                            double zoom = (y - getheadheight())
                                    / (screenHeight - gettailheight()
                                    - getheadheight() - scrollbar
                                    .getHeight());
                            currentPage.setSpeed(zoom);
                            if (tunpagemode == 1 && mCurPageBitmap != null)
                                mCurPageBitmap.eraseColor(Color.TRANSPARENT);
                            invalidatePage(false);
                        }
                        // The reference point moves with every processed event, so the one-pixel
                        // threshold applies to each step and not to the whole drag.
                        downX = x;
                        downY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    draggingScrollbar = false;
                    scheduleHideScrollbar();
                    break;
                case MotionEvent.ACTION_DOWN:
                    scrollbarTouched = true;
                    scrollbarActive = true;
                    double dy = currentPage.measureHeight(scrollbar.getHeight(),
                            screenHeight - gettailheight() - getheadheight()
                                    - scrollbar.getHeight());
                    float top = (float) (getheadheight() + dy);
                    RectF rf = new RectF(screenWidth - scrollbar.getWidth(), top,
                            screenWidth - scrollbar.getWidth()
                                    + scrollbar.getWidth(), top
                            + scrollbar.getHeight());
                    if (rf.contains(x, y)) {
                        draggingScrollbar = true;
                        downX = x;
                        downY = y;
                    } else {
                        draggingScrollbar = false;
                    }
                    break;
                default:
                    break;
            }
            return draggingScrollbar;
        }
        return false;
    }

    /**
     * Treats rotary encoder scrolls like a vertical drag in mode 0, with the same thresholds, zoom
     * division and rounding as onScroll; scrollY is the negated axis value times the scaled scroll
     * factor. Events that are not rotary scrolls go to the base class.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        float scrollY;
        if ((event.getAction() == MotionEvent.ACTION_SCROLL)
                && android.support.wearable.input.RotaryEncoder.isFromRotaryEncoder(event)) {
            scrollY = -android.support.wearable.input.RotaryEncoder.getRotaryAxisValue(event)
                    * android.support.wearable.input.RotaryEncoder.getScaledScrollFactor(getContext());
            Logger.log("onGenericMotionEvent action=" + event.getAction()
                    + " scrollY=" + scrollY + "  tunpagemode=" + tunpagemode
                    + " pagestatus=" + pagestatus
                    + "  lockmove=" + lockmove);
            isScrolling = true;
            // Rotary input clears lockmove before the mode checks, which onScroll does not do.
            lockmove = false;
            abortAnimation();
            if (event == null || currentPage == null
                    || isIniting) {
                Logger.log("onGenericMotionEvent isiniting=" + isIniting);
                return false;
            }
            switch (tunpagemode) {
                case 0:
                    if (ishwaccess == false) {
                        if (Math.abs(scrollY) < 1)
                            return false;
                    }
                    if (Math.abs(pagestatus) >= 2)
                        return true;
                    if (lockmove)
                        return true;
                    if (isImage) {
                        scrollY = scrollY / currentPage.getZoom();
                    } else {
                        if (ishwaccess) {
                            scrollByDelta(scrollY);
                            return true;
                        }
                    }
                    scrollY = scrollY * 1;
                    scrollByDelta((float) Math.round(scrollY));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return false;
            }
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Picks the pagego direction from the drag distance: negative sets scrollPosition 1 and checks
     * hasNextPage, positive sets 2 and checks hasPrevPage, and zero resets to 0. On entering a
     * direction it redraws the page underneath through DrawNextTune. When the part ends that way
     * (pageTurned or touchActive true) it fires the end or top event; otherwise it fires the
     * page-down event, in either direction.
     */
    private void updatePageGo(boolean upFingerAction) {
        float progress = pagego.getDragDistance();
        // A repeated call in the same direction returns at once, so the redraw and the event
        // happen once per change of direction.
        if (progress < 0) {
            if (pagego.scrollPosition == 1)
                return;
            syncPageGoState();
            pagego.scrollPosition = 1;
            if (hasNextPage()) {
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
                firePageEndEvent();
                return;
            }
        } else if (progress == 0) {
            syncPageGoState();
            pagego.scrollPosition = 0;
            return;
        } else if (progress > 0) {
            if (pagego.scrollPosition == 2)
                return;
            syncPageGoState();
            pagego.scrollPosition = 2;
            if (hasPrevPage()) {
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
                firePageTopEvent();
                return;
            }
        } else {
            return;
        }
        firePageDownEvent();
    }

    /**
     * Before pagego leaves its direction, refreshes the flag of the other one: from direction 1
     * with pageTurned clear it recomputes touchActive, and from direction 2 with touchActive clear
     * it recomputes pageTurned.
     */
    private void syncPageGoState() {
        if (pagego.scrollPosition == 1 && !pagego.pageTurned) {
            if (hasPrevPage()) {
                pagego.touchActive = false;
            } else {
                pagego.touchActive = true;
            }
        } else if (pagego.scrollPosition == 2 && !pagego.touchActive) {
            if (hasNextPage()) {
                pagego.pageTurned = false;
            } else {
                pagego.pageTurned = true;
            }
        }
    }

    /**
     * Drag-time form of updatePageGo, with the same direction tracking and redraw underneath but
     * no events; handleGoTouch calls updatePageGo on release or commit to fire them.
     */
    private void updatePageGoDrag() {
        float progress = pagego.getDragDistance();
        if (progress < 0) {
            if (pagego.scrollPosition == 1)
                return;
            syncPageGoState();
            pagego.scrollPosition = 1;
            if (hasNextPage()) {
                pagego.pageTurned = false;
            } else {
                pagego.pageTurned = true;
            }
            if (mNextPageCanvas != null && mNextPageBitmap != null
                    && !mNextPageBitmap.isRecycled()) {
                mNextPageBitmap.eraseColor(Color.TRANSPARENT);
                DrawNextTune(mNextPageCanvas);
                return;
            }
        } else if (progress == 0) {
            syncPageGoState();
            pagego.scrollPosition = 0;
            return;
        } else if (progress > 0) {
            if (pagego.scrollPosition == 2)
                return;
            syncPageGoState();
            pagego.scrollPosition = 2;
            if (hasPrevPage()) {
                pagego.touchActive = false;
            } else {
                pagego.touchActive = true;
            }
            if (mNextPageCanvas != null && mNextPageBitmap != null
                    && !mNextPageBitmap.isRecycled()) {
                mNextPageBitmap.eraseColor(Color.TRANSPARENT);
                DrawNextTune(mNextPageCanvas);
                return;
            }
        }
    }

    /**
     * Drives mode 1 turns through pageswitch and the two page bitmaps. Down stores the event,
     * renders the current page into mCurPageBitmap, sets the corner from the touch and fills the
     * next bitmap through DrawNextTune. On up, a centre tap opens the menu, and any other tap
     * fires the up or top and down or end events and starts a pageswitch drag from the tap point.
     * A real drag is judged by pageswitch.onTouchEvent. Any exception makes it return false.
     */
    private boolean handleSlideTouch(MotionEvent event) {
        try {
            float y = event.getY();
            float x = event.getX();
            int act = event.getAction();
            if (act == MotionEvent.ACTION_MOVE && isTapCandidate) {
                int slop = (int) (x - downEvent.getX());
                int slop1 = (int) (y - downEvent.getY());
                // Comparing squared distances avoids a square root: if mTouchSlopSquare were 64, a
                // move of (6, 6) would give 72 and end the tap, while (5, 5) gives 50 and keeps
                // it.
                if ((slop * slop + slop1 * slop1) > mTouchSlopSquare) {
                    isTapCandidate = false;
                }
            }
            if (act == MotionEvent.ACTION_UP) {
                isTouching = false;
                if (isCenterTouch && isTapCandidate) {
                    updateSwitchState();
                    pageswitch.isEnd = false;
                    pageswitch.isTop = false;
                    pageswitch.settleCorner();
                    showMenu();
                    return true;
                }
                if (isTapCandidate) {
                    if (pageswitch.isCornerLeft()) {
                        if (pageswitch.isTop)
                            firePageTopEvent();
                        else
                            firePageUpEvent();
                    }
                    // With alwaysDown, a left-corner tap fires the down or end event as well,
                    // after the up or top one.
                    if (!pageswitch.isCornerLeft() || AppSettings.alwaysDown) {
                        if (pageswitch.isEnd)
                            firePageEndEvent();
                        else
                            firePageDownEvent();
                    }
                    pageswitch.startDrag(x, y);
                    invalidate();
                    return true;
                }
            }
            if (act == MotionEvent.ACTION_DOWN) {
                isTouching = true;
                if (downEvent != null)
                    downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                isTapCandidate = true;
                if (isCenterTap(x, y)) {
                    isCenterTouch = true;
                } else {
                    isCenterTouch = false;
                }
                mCurPageBitmap.eraseColor(Color.TRANSPARENT);
                pageswitch.setCornerFromTouch(x + 0.01f, y + 0.01f);
                drawPageDefault(currentPage, mCurPageCanvas, false);
                pageswitch.setPageBitmap(mCurPageBitmap);
                // The corner side sets the direction to check: a left corner checks for a previous
                // page and a right corner for a next page.
                updateSwitchFlags(pageswitch.isCornerLeft());
                if (mNextPageCanvas != null && mNextPageBitmap != null
                        && !mNextPageBitmap.isRecycled()) {
                    mNextPageBitmap.eraseColor(Color.TRANSPARENT);
                    DrawNextTune(mNextPageCanvas);
                }
            }
            boolean handled = pageswitch.onTouchEvent(event, this, pageswitch.isCornerLeft());
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // When pageswitch accepts the drag, the events for the corner side fire and
                // startScroll animates it over tunpageTime; otherwise the other direction's flag
                // is refreshed and both flags are cleared.
                if (handled) {
                    if (pageswitch.isCornerLeft()) {
                        if (pageswitch.isTop)
                            firePageTopEvent();
                        else
                            firePageUpEvent();
                    }
                    if (!pageswitch.isCornerLeft()) {
                        if (pageswitch.isEnd)
                            firePageEndEvent();
                        else
                            firePageDownEvent();
                    }
                    pageswitch.startScroll(tunpageTime);
                } else {
                    updateSwitchState();
                    pageswitch.isEnd = false;
                    pageswitch.isTop = false;
                }
            }
            doinvalidate();
            return true;
        } catch (Exception exme) {
            return false;
        }
    }

    /**
     * Drives modes 2 (along x) and 5 (along y) through pagego. currentPosition follows the finger
     * on every event, startPosition is set on down, and getDragDistance picks the direction from
     * them. A centre tap resets pagego and opens the menu. Any exception makes it return false.
     */
    private boolean handleGoTouch(MotionEvent event) {
        try {
            if (pagego == null)
                return false;
            float y = event.getY();
            float x = event.getX();
            int act = event.getAction();
            if (tunpagemode == 5) {
                pagego.currentPosition = y;
            } else if (tunpagemode == 2) {
                pagego.currentPosition = x;
            }
            if (act == MotionEvent.ACTION_MOVE) {
                int slop = (int) (x - downEvent.getX());
                int slop1 = (int) (y - downEvent.getY());
                if (isTapCandidate)
                    if ((slop * slop + slop1 * slop1) > mTouchSlopSquare) {
                        isTapCandidate = false;
                    }
                // During a drag the direction and the page underneath are updated, but events wait
                // for release or commit.
                updatePageGoDrag();
            }
            if (act == MotionEvent.ACTION_UP) {
                isTouching = false;
                if (isCenterTouch && isTapCandidate) {
                    syncPageGoState();
                    pagego.scrollPosition = 0;
                    pagego.currentPosition = pagego.startPosition = 0;
                    pagego.pageTurned = false;
                    pagego.touchActive = false;
                    showMenu();
                    return true;
                } else if (isTapCandidate) {
                    // A plain tap is turned into a one-pixel drag: in the far half currentPosition
                    // is startPosition - 1, and in the near half startPosition + 1, or - 1 when
                    // alwaysDown is set. updatePageGo then fires the events and startFlip animates
                    // the turn.
                    if (tunpagemode == 5) {
                        if (y > screenHeight * 0.5) {
                            pagego.currentPosition = pagego.startPosition - 1;
                        } else {
                            if (AppSettings.alwaysDown == false)
                                pagego.currentPosition = pagego.startPosition + 1;
                            else
                                pagego.currentPosition = pagego.startPosition - 1;
                        }
                    } else if (tunpagemode == 2) {
                        if (x > screenWidth * 0.5) {
                            pagego.currentPosition = pagego.startPosition - 1;
                        } else {
                            if (AppSettings.alwaysDown == false)
                                pagego.currentPosition = pagego.startPosition + 1;
                            else
                                pagego.currentPosition = pagego.startPosition - 1;
                        }
                    }
                    syncPageGoState();
                    pagego.scrollPosition = 0;
                    updatePageGo(true);
                    pagego.startFlip(tunpageTime);
                    invalidate();
                    return true;
                }
            }
            if (act == MotionEvent.ACTION_DOWN) {
                isTouching = true;
                pagego.abortScroll();
                pagego.scrollPosition = 0;
                if (downEvent != null)
                    downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                isTapCandidate = true;
                if (isCenterTap(x, y)) {
                    isCenterTouch = true;
                } else {
                    isCenterTouch = false;
                }
                pagego.clearPage();
                if (tunpagemode == 5)
                    pagego.startPosition = downEvent.getY();
                else if (tunpagemode == 2)
                    pagego.startPosition = downEvent.getX();
                // The current page goes into pagego.canvas before any move, so the turning layer
                // shows it from the first frame.
                drawPageDefault(currentPage, pagego.canvas, false);
            }
            // When pagego.handleTouch returns true the turn is committed: the direction is chosen
            // again from scrollPosition 0, updatePageGo fires the events, and startFlip animates.
            if (pagego.handleTouch(event)) {
                syncPageGoState();
                pagego.scrollPosition = 0;
                updatePageGo(true);
                pagego.startFlip(tunpageTime);
                invalidate();
                return true;
            }
            // An unconsumed down still returns true so that this view receives the rest of the
            // gesture; an unconsumed up resets every pagego position and flag.
            if (act == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (act == MotionEvent.ACTION_UP) {
                syncPageGoState();
                pagego.scrollPosition = 0;
                pagego.currentPosition = pagego.startPosition = 0;
                pagego.pageTurned = false;
                pagego.touchActive = false;
            }
            invalidate();
            return true;
        } catch (Exception exme) {
            return false;
        }
    }

    /**
     * Stops motion, saves both renderers and forgets that the spare page was ready, so
     * prepareNextChapter loads it again before it is used.
     */
    @Override
    public void doPause() {
        isOnPause = true;
        abortAnimation();
        if (currentPage != null)
            currentPage.saveState();
        hasNextForward = false;
        hasNextBackward = false;
        if (nextPage != null)
            nextPage.saveState();
        super.doPause();
    }

    /**
     * Applies matchManager to a text book again and reloads it: the getLineCount value read before
     * the reload is handed back through setCurrentPosition after resetPages has dropped the spare
     * page and laid out again.
     */
    public void reloadBookText() {
        if (currentPage != null && currentPage instanceof TextPager) {
            int pszie = getCurrentPosition();
            ((TextPager) currentPage).setRuleStore(matchManager);
            ((TextPager) currentPage).reload(matchManager);
            resetPages(true);
            setCurrentPosition(pszie);
            invalidatePage(true);
        }
    }

    /**
     * Mode 1 draws from mCurPageBitmap, so that bitmap is cleared before the redraw.
     */
    public void setCurrentLine(int line) {
        if (currentPage != null
                && !isIniting) {
            currentPage.setCurrentLine(line);
            if (tunpagemode == 1) {
                if (mCurPageBitmap != null)
                    mCurPageBitmap.eraseColor(Color.TRANSPARENT);
            }
            invalidatePage(true);
        }
    }

    /**
     * Passes the value to currentPage.setTextSize; reloadBookText uses it to restore the value
     * read by getCurrentPosition.
     */
    public void setCurrentPosition(int size) {
        if (currentPage != null
                && !isIniting) {
            currentPage.setTextSize(size);
            if (tunpagemode == 1) {
                mCurPageBitmap.eraseColor(Color.TRANSPARENT);
            }
            invalidatePage(true);
        }
    }

    @Override
    public void setCurrentHead(String left, String middle, String right) {
        super.setCurrentHead(left, middle, right);
        // Also pushes the three header strings into the current renderer with mPaint; currentPage
        // must not be null when this is called.
        currentPage.setTitles(left, middle, right, mPaint);
    }

    /**
     * Acts only when autoModeRunning is set, pageTurnCount is 3 and the loader is loaded, and
     * otherwise returns true without doing anything. It loads the page's getChapterTitle text into
     * the loader, ignoring load exceptions, and returns whether there was text; with no page it
     * returns false.
     */
    public boolean speakCurrentPage(AbstractPageLoader sloader) {
        Logger.log("speak");
        if (AppSettings.autoModeRunning && AppSettings.pageTurnCount == 3 && sloader.isLoaded()) {
            if (currentPage != null) {
                boolean success = false;
                if (sloader != null) {
                    String content = currentPage.getChapterTitle();
                    if (content != null) {
                        Logger.log("speak tunpagemode=" + tunpagemode + "   " + content);
                        success = true;
                        try {
                            sloader.load(content);
                        } catch (Exception e) {
                        }
                    }
                }
                invalidatePage(true);
                return success;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Releases the loader and saves the page state before redrawing; without a page nothing
     * happens.
     */
    public void stopSpeakPlayback(AbstractPageLoader sloader) {
        if (currentPage != null) {
            if (sloader != null)
                sloader.release();
            currentPage.saveState();
            invalidatePage(true);
        }
    }

    /**
     * Jumps by top pixels through a zero-duration Scroller run from getPageCount() to
     * getPageCount() - top, which computeScroll applies on the next frame: a start of 500 and top
     * 200 end at 300.
     */
    public void setPageIndexText(int top) {
        try {
            abortAnimation();
            if (currentPage == null)
                return;
            if (mScroller == null)
                return;
            int startY = currentPage.getPageCount();
            mScroller.startScroll(0, startY, 0, -top, 0);
            invalidatePage(true);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the base auto mode, then fires auto-move event 3.
     */
    private void stopAutoScroll() {
        stopAuto();
        fireAutoMoveEvent(3);
    }

    /**
     * Draws up to three header texts, each only when its showTitle flag is set: formatProgress
     * plus the label on the left, the page text in the middle and the summary on the right. The
     * middle text is centred in the room the other two leave, or kept 2 pixels inside them when it
     * does not fit. With screen 1080, left 200, right 150 and margins 10 and 10, the room is 710,
     * so a 300-wide middle text starts at 10 + 200 + 205 = 415.
     */
    public void drawHeaderInfo(PageRenderer view, Canvas c) {
        if (!AppSettings.showTitle)
            return;
        if (demomode)
            return;
        if (!AppSettings.showTitle1 && !AppSettings.showTitle2 && !AppSettings.showTitle3)
            return;
        PageText spaninfo = view.getPageText();
        if (spaninfo.label == null || spaninfo.text == null || spaninfo.summary == null)
            return;
        // ssb is emptied before each use.
        ssb.setLength(0);
        String left = ssb.append(formatProgress(view)).append(spaninfo.label)
                .toString();
        String middle = spaninfo.text;
        String right = spaninfo.summary;
        int leftlen = spaninfo.labelWidth;
        int middlelen = spaninfo.textWidth;
        int rightlen = spaninfo.summaryWidth;
        // the measured width of the left text is cached by its length
        if (spaninfo.offset != left.length()) {
            leftlen = getStrLen(left);
            spaninfo.offset = left.length();
            spaninfo.labelWidth = leftlen;
        }
        int allowWidth = screenWidth - leftlen - rightlen - getHeadTailLeft()
                - getHeadTaiRight();
        if (AppSettings.showTitle1)
            drawrect(c, left, getHeadTailLeft(), getheaddrawtop(),
                    getHeadTailLeft() + leftlen, getheaddrawheight());
        if (AppSettings.showTitle2) {
            if (allowWidth > middlelen) {
                drawrect(c, middle, getHeadTailLeft() + leftlen
                        + ((allowWidth - middlelen) / 2), getheaddrawtop(),
                        screenWidth - rightlen - getHeadTaiRight(),
                        getheaddrawheight());
            } else {
                drawrect(c, middle, getHeadTailLeft() + leftlen + 2,
                        getheaddrawtop(), screenWidth - rightlen
                                - getHeadTaiRight() - 2, getheaddrawheight());
            }
        }
        if (AppSettings.showTitle3)
            drawrect(c, right, screenWidth - rightlen - getHeadTaiRight(),
                    getheaddrawtop(), screenWidth - getHeadTaiRight(),
                    getheaddrawheight());
    }

    /**
     * Returns the renderer's getBookName(), or the literal "0.00" when there is no renderer.
     */
    public String formatProgress(PageRenderer view) {
        if (view != null) {
            return view.getBookName();
        } else {
            return "0.00";
        }
    }

    /**
     * Marks the spare page as not ready, so the next prepareNextChapter call loads it again.
     */
    public void clearPendingPages() {
        hasNextForward = false;
        hasNextBackward = false;
    }

    /**
     * Takes a percentage and passes a 0..1 fraction to setSpeed, so 37.5 becomes 0.375; mode 1
     * clears its cached bitmap first.
     */
    public void scrollToProgress(double percent) {
        if (currentPage == null
                || isIniting)
            return;
        currentPage.setSpeed(percent / 100.0);
        if (tunpagemode == 1)
            mCurPageBitmap.eraseColor(Color.TRANSPARENT);
        invalidatePage(true);
    }

    /**
     * Moves at once and then redraws; scrollPageBy handles the part boundaries.
     */
    public void scrollByDelta(float delta) {
        scrollPageBy(delta);
        invalidatePage(true);
    }

    /**
     * Moves the page by dy through moveByPixels. When it cannot move, the sign of dy picks the
     * neighbour: negative prepares the preceding part and fires the top event, and otherwise the
     * following part is prepared and the end event fires, with any fling stopped in both cases. It
     * returns whether the page moved.
     */
    boolean scrollPageBy(float dy) {
        boolean moved = currentPage.moveByPixels(dy);
        boolean reachedBoundary = !moved;
        if (reachedBoundary) {
            if (dy < 0) {
                prepareNextChapter(false);
                firePageTopEvent();
            } else {
                prepareNextChapter(true);
                firePageEndEvent();
            }
            abortAnimation();
            return false;
        }
        firePageNormalEvent();
        return true;
    }

    /**
     * Starts a Scroller fling from getPageCount(), with getCurrentPage() and getTotalHeight() as
     * the y bounds; computeScroll then feeds each step to scrollByPixels.
     */
    public void flingScroll(int vy) {
        if (currentPage == null) {
            return;
        }
        abortAnimation();
        int maxY = currentPage.getTotalHeight();
        int minY = currentPage.getCurrentPage();
        mScroller.fling(0, currentPage.getPageCount(), 0, vy, 0, 0, minY, maxY);
        invalidatePage(false);
    }

    /**
     * Steps the auto-mode marker line down by scrollDisY. At the header position the page is
     * refreshed first, and when the line wraps back to the header, getDownPage moves the text on.
     */
    final void advanceAutoLine() {
        if (currentlineposition == getheadheight())
            invalidatePage(true);
        currentlineposition += AppSettings.scrollDisY;
        // Example: screen 1920, header 60, tail 40. Past 1880 the line resets to 60.
        if (currentlineposition > screenHeight - gettailheight())
            currentlineposition = getheadheight();
        if (currentlineposition == getheadheight())
            getDownPage();
        invalidatePage(true);
    }

    /**
     * Plays a backward turn without a touch. Modes 0, 3 and 4 move at once through getUpPage. Mode
     * 1 replays a tap at a left corner point, x 10 and 100 pixels above the bottom. Modes 2 and 5
     * set up a one-pixel drag from 0 to 1, the opposite sense to animateNextPage, and let
     * updatePageGo and startFlip run it.
     */
    final void animatePrevPage() {
        if (currentPage == null)
            return;
        switch (tunpagemode) {
            case 0:
            case 4:
            case 3:
                getUpPage();
                break;
            case 1:
                float pY = screenHeight - 100;
                mCurPageBitmap.eraseColor(Color.TRANSPARENT);
                drawPageDefault(currentPage, mCurPageCanvas, false);
                pageswitch.setPageBitmap(mCurPageBitmap);
                pageswitch.setCornerFromTouch(10.02f, pY + 0.01f);
                updateSwitchFlags(true);
                if (mNextPageCanvas != null && mNextPageBitmap != null
                        && !mNextPageBitmap.isRecycled()) {
                    mNextPageBitmap.eraseColor(Color.TRANSPARENT);
                    DrawNextTune(mNextPageCanvas);
                }
                if (pageswitch.isCornerLeft()) {
                    if (pageswitch.isTop)
                        firePageTopEvent();
                    else
                        firePageUpEvent();
                }
                if (!pageswitch.isCornerLeft()) {
                    if (pageswitch.isEnd)
                        firePageEndEvent();
                    else
                        firePageDownEvent();
                }
                pageswitch.startDrag(10.01f, pY);
                break;
            case 2:
            case 5:
                pagego.abortScroll();
                pagego.scrollPosition = 0;
                pagego.clearPage();
                pagego.startPosition = 0;
                pagego.currentPosition = 1;
                drawPageDefault(currentPage, pagego.canvas, false);
                updatePageGo(false);
                pagego.startFlip(tunpageTime);
                break;
            default:
                return;
        }
        doinvalidate();
    }

    /**
     * Mirror of animatePrevPage: mode 1 starts at x = screenWidth - 10, and modes 2 and 5 drag one
     * pixel from screenWidth to screenWidth - 1 whichever axis the mode uses.
     */
    final void animateNextPage() {
        if (currentPage == null)
            return;
        switch (tunpagemode) {
            case 0:
            case 4:
            case 3:
                getDownPage();
                break;
            case 1:
                float pX = screenWidth - 10;
                float pY = screenHeight - 100;
                mCurPageBitmap.eraseColor(Color.TRANSPARENT);
                drawPageDefault(currentPage, mCurPageCanvas, false);
                pageswitch.setCornerFromTouch(pX + 0.01f, pY + 0.01f);
                pageswitch.setPageBitmap(mCurPageBitmap);
                updateSwitchFlags(false);
                if (mNextPageCanvas != null && mNextPageBitmap != null
                        && !mNextPageBitmap.isRecycled()) {
                    mNextPageBitmap.eraseColor(Color.TRANSPARENT);
                    DrawNextTune(mNextPageCanvas);
                }
                if (pageswitch.isCornerLeft()) {
                    if (pageswitch.isTop)
                        firePageTopEvent();
                    else
                        firePageUpEvent();
                }
                if (!pageswitch.isCornerLeft()) {
                    if (pageswitch.isEnd)
                        firePageEndEvent();
                    else
                        firePageDownEvent();
                }
                pageswitch.startDrag(pX, pY);
                break;
            case 2:
            case 5:
                pagego.abortScroll();
                pagego.scrollPosition = 0;
                pagego.clearPage();
                pagego.startPosition = screenWidth;
                pagego.currentPosition = screenWidth - 1;
                drawPageDefault(currentPage, pagego.canvas, false);
                updatePageGo(false);
                pagego.startFlip(tunpageTime);
                break;
            default:
                return;
        }
        doinvalidate();
    }

    /**
     * Calls onLayoutDone on the current page and redraws; mode 1 clears its cached bitmap first.
     */
    public void refreshCurrentPage() {
        if (currentPage == null
                || isIniting)
            return;
        currentPage.onLayoutDone();
        if (tunpagemode == 1)
            mCurPageBitmap.eraseColor(Color.TRANSPARENT);
        invalidatePage(true);
    }

    /**
     * Queues the turn on the view's message queue instead of running it inside the current
     * callback: true posts prevPageRunnable and false nextPageRunnable. Ignored with no page or
     * while pages are rebuilt.
     */
    public void postPageTurn(boolean forward) {
        if (currentPage == null
                || isIniting)
            return;
        if (forward)
            post(prevPageRunnable);
        else
            post(nextPageRunnable);
    }

    /**
     * Modes 1, 2 and 5 draw from the cached mCurPageCanvas, so the page is redrawn into it before
     * the view is invalidated; other modes draw live in onDraw. postInvalidate also works when
     * called off the UI thread.
     */
    public void invalidatePage(boolean flush) {
        if (!isOnPause && !isIniting) {
            try {
                switch (tunpagemode) {
                    case 1:
                        drawPageDefault(currentPage, mCurPageCanvas, false);
                        break;
                    case 2:
                    case 5:
                        drawPageDefault(currentPage, mCurPageCanvas, false);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            postInvalidate();
        }
    }

    /**
     * Advances animations once per frame. Modes 0, 3 and 4 apply the Scroller's y through
     * scrollByPixels while it stays strictly between getCurrentPage() and getTotalHeight(). When a
     * move fails or a bound is reached, a positive position prepares the preceding part and fires
     * the top event, a zero or negative one the following part and the end event, and the fling
     * stops. Modes 1, 2 and 5 advance their animator and call tunecall.onTuneEnd when
     * advanceScroll returns true.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (currentPage == null || isIniting) {
            return;
        }
        if (lockmove) {
            abortAnimation();
            return;
        }
        try {
            switch (tunpagemode) {
                case 0:
                case 3:
                case 4:
                    Scroller scroller = mScroller;
                    if (scroller.computeScrollOffset()) {
                        int current = scroller.getCurrY();
                        int max = currentPage.getTotalHeight();
                        int min = currentPage.getCurrentPage();
                        if (current < max && current > min) {
                            if (!currentPage.scrollByPixels((float) current)) {
                                if (current > 0) {
                                    prepareNextChapter(false);
                                    firePageTopEvent();
                                } else {
                                    prepareNextChapter(true);
                                    firePageEndEvent();
                                }
                                abortAnimation();
                            } else {
                                firePageNormalEvent();
                                // While the finger drives the scroll a plain invalidate is enough;
                                // after a fling the cached bitmaps are redrawn too through
                                // invalidatePage.
                                if (isScrolling)
                                    invalidate();
                                else
                                    invalidatePage(false);
                            }
                            return;
                        } else {
                            if (current > 0) {
                                prepareNextChapter(false);
                                firePageTopEvent();
                            } else {
                                prepareNextChapter(true);
                                firePageEndEvent();
                            }
                            abortAnimation();
                        }
                        break;
                    }
                    return;
                case 1:
                    if (pageswitch != null && pageswitch.advanceScroll(this)
                            && tunecall != null) {
                        tunecall.onTuneEnd();
                    }
                    return;
                case 2:
                case 5:
                    if (pagego == null)
                        return;
                    if (pagego.advanceScroll(this)) {
                        // At the end of a pagego run the drag distance is brought back to zero by
                        // snapping currentPosition to startPosition.
                        pagego.currentPosition = pagego.startPosition;
                        if (tunecall != null) {
                            tunecall.onTuneEnd();
                            return;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            invalidatePage(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for laying pages out again: it returns while pages are rebuilt, after recycling,
     * without a page or while screenWidth equals 10, and otherwise stops motion and calls
     * reloadPages. It is synchronized like reloadPages and resetPages.
     */
    public synchronized void doNewPage(boolean isFirst, boolean doautoscroll) {
        if (isIniting)
            return;
        if (screenWidth == 10)
            return;
        if (recycled)
            return;
        if (currentPage == null)
            return;
        abortAnimation();
        reloadPages(isFirst, doautoscroll);
    }

    /**
     * Saves and drops the spare page entirely, then lays out the current one again with auto
     * scroll allowed.
     */
    public synchronized void resetPages(boolean isFirst) {
        hasNextForward = false;
        hasNextBackward = false;
        if (nextPage != null) {
            nextPage.saveState();
            nextPage.invalidateView();
            nextPage = null;
        }
        doNewPage(isFirst, true);
    }

    /**
     * With pageTurnCount 3 auto mode is stopped instead; otherwise, unless useBookNav is set,
     * autoScrollRunnable is posted after speed milliseconds.
     */
    public void startAutoScroll() {
        if (AppSettings.pageTurnCount == 3) {
            stopAutoScroll();
        } else if (!AppSettings.useBookNav) {
            stopmove = false;
            postDelayed(autoScrollRunnable, speed);
        }
    }

    /**
     * Returns an empty string, not null, when no text can be read, including when getCurrentText
     * throws.
     */
    public String getPageContent() {
        if (currentPage == null
                || isIniting)
            return "";
        try {
            return currentPage.getCurrentText();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns null without a page and, unlike getPageContent, does not check isIniting.
     */
    public String getSpeakContent() {
        if (currentPage != null) {
            return currentPage.getChapterTitle();
        }
        return null;
    }

    /**
     * Reports currentPage.getPageWidth(), or 0 with no page or while pages are rebuilt.
     */
    public int getCurrentLine() {
        if (currentPage == null
                || isIniting)
            return 0;
        return currentPage.getPageWidth();
    }

    /**
     * Reports currentPage.getLineCount(); reloadBookText reads it and gives it back through
     * setCurrentPosition.
     */
    public int getCurrentPosition() {
        if (currentPage == null)
            return 0;
        return currentPage.getLineCount();
    }

    /**
     * Points the view at a new book part: both readiness flags are cleared, the spare page is
     * saved and dropped, and the current renderer is kept when its type matches (TextPager for
     * text, ImagePageView for images) and replaced otherwise. For image books the renderer's
     * getPageHeight value is also reported as the background colour. openBook does no layout
     * itself; reloadPages does that.
     */
    public void openBook(String path, String fileName, String bookLable, String noteLable,
                         boolean isImage, boolean isComic) {
        hasNextForward = false;
        hasNextBackward = false;
        initMpaintScale();
        demomode = false;
        isIniting = true;
        this.isImage = isImage;
        this.isComic = isComic;
        if (currentPage != null) {
            currentPage.saveState();
        }
        if (nextPage != null) {
            nextPage.saveState();
            nextPage.invalidateView();
            nextPage = null;
        }
        if (!this.isImage) {
            if (currentPage == null
                    || !(currentPage instanceof TextPager)) {
                if (currentPage != null) {
                    currentPage.invalidateView();
                }
                currentPage = new TextPager();
            }
            ((TextPager) currentPage).setRuleStore(matchManager);
            ((TextPager) currentPage).setBookSource(path, fileName, noteLable,
                    bookLable);
        } else {
            if (currentPage != null
                    && currentPage instanceof ImagePageView) {
                ((ImagePageView) currentPage).load(fileName, 0,
                        getheadheight());
            } else {
                if (currentPage != null) {
                    currentPage.invalidateView();
                }
                currentPage = new ImagePageView(fileName, 0,
                        getheadheight());
            }
            updateBackground(currentPage.getPageHeight());
        }
        isOnPause = false;
        isIniting = false;
    }

    /**
     * Shows a plain string as a text page in demo mode, which hides the header texts and the
     * scrollbar, always with a new TextPager, and then lays it out through resetPages.
     */
    public void loadTextContent(String text) {
        isIniting = true;
        isImage = false;
        isComic = false;
        demomode = true;
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append(text);
        if (currentPage != null) {
            currentPage.saveState();
        }
        currentPage = new TextPager();
        ((TextPager) currentPage).setIndentedText(contentBuilder, 0, getheadheight());
        isOnPause = false;
        isIniting = false;
        resetPages(true);
    }

    /**
     * Stores the tail text and, in modes 1, 2 and 5, redraws only the tail band of the cached page
     * bitmap so the page itself is not drawn again. During a touch the cached bitmap is left alone
     * and the base class update is skipped.
     */
    @Override
    public void setBatinfo(String batinfo) {
        this.batinfo = batinfo;
        try {
            switch (tunpagemode) {
                case 0:
                case 3:
                case 4:
                    break;
                case 1:
                    if (isTouching)
                        return;
                    clearTailArea(mCurPageCanvas);
                    break;
                case 2:
                case 5:
                    if (pagego != null) {
                        if (isTouching)
                            return;
                        clearTailArea(pagego.canvas);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setBatinfo(batinfo);
    }

    /**
     * Fills the bitmap shown under a turn. When the turn would cross a part boundary (mode 1:
     * right corner at the end or left corner at the top; modes 2 and 5: direction 1 with
     * pageTurned or direction 2 with touchActive), it draws nextPage after prepareNextChapter, or
     * only the current page's frame when no neighbour exists. Otherwise the current page itself is
     * drawn.
     */
    @Override
    public void DrawNextTune(Canvas c) {
        PageRenderer temp = null;
        switch (tunpagemode) {
            case 1:
                if (!pageswitch.isCornerLeft() && pageswitch.isEnd) {
                    if (prepareNextChapter(true)) {
                        temp = nextPage;
                    } else {
                        drawPageByType(currentPage, c, true);
                        return;
                    }
                } else if (pageswitch.isCornerLeft() && pageswitch.isTop) {
                    if (prepareNextChapter(false)) {
                        temp = nextPage;
                    } else {
                        drawPageByType(currentPage, c, true);
                        return;
                    }
                } else {
                    temp = currentPage;
                }
                break;
            case 2:
            case 5:
                if (pagego.scrollPosition == 1 && pagego.pageTurned) {
                    if (prepareNextChapter(true)) {
                        temp = nextPage;
                    } else {
                        drawPageByType(currentPage, c, true);
                        return;
                    }
                } else if (pagego.scrollPosition == 2 && pagego.touchActive) {
                    if (prepareNextChapter(false)) {
                        temp = nextPage;
                    } else {
                        drawPageByType(currentPage, c, true);
                        return;
                    }
                } else {
                    temp = currentPage;
                }
                break;
            default:
                return;
        }
        drawPageDefault(temp, c, true);
    }

    /**
     * Loads the following (isLast) or preceding chapter part into the spare page.
     */
    public boolean prepareNextChapter(boolean isLast) {
        // A spare already prepared for the same direction is reused. Otherwise the path comes from
        // the chapter at currentposition: its next or previous page, or, at the chapter's edge,
        // the first page of the following chapter or the last page of the preceding one.
        if (isLast) {
            if (hasNextForward)
                return true;
        } else {
            if (hasNextBackward)
                return true;
        }
        if (chapterManager != null) {
            String foldername = chapterManager.getBookId();
            ChapterItem ci = null;
            String path = null;
            // Header strings for the spare page: tspan stays "%" unless the chapter has more than
            // one page, when it becomes "[number/count]", and tright is the 1-based chapter number
            // over the chapter count followed by a string from AareadApp.
            String tspan = "%";
            String tmiddle = "";
            String tright = "";
            String imagelable = null;
            try {
                ci = (ChapterItem) chapterManager.getChapters().get(currentposition);
                if (isLast) {
                    path = ci.getNextPage();
                    if (path == null) {
                        if (currentposition + 1 < chapterManager.getChapters()
                                .size()) {
                            ci = (ChapterItem) chapterManager.getChapters().get(
                                    currentposition + 1);
                            ci.moveToFirst();
                            path = ci.getCurrentPage();
                            // Moving from currentposition 1 into a 4-page chapter out of 10 gives
                            // tright "3/10" plus the suffix, and tspan "[1/4]" if getPageIndex is
                            // 0 after moveToFirst.
                            int chapterindex = ci.getPageCount();
                            if (chapterindex > 1)
                                tspan = "["
                                        + (ci.getPageIndex() + 1) + "/"
                                        + chapterindex + "]";
                            tmiddle = ci.title.trim();
                            tright = new StringBuilder()
                                    .append(currentposition + 2).append("/")
                                    .append(chapterManager.getChapters().size())
                                    .append(AareadApp.getResourceString(2131362487))
                                    .toString();
                        }
                    } else {
                        // Within the same chapter the next page's number is getPageIndex() + 2,
                        // one past the current page's 1-based number, so index 1 of 5 gives
                        // "[3/5]".
                        int chapterindex = ci.getPageCount();
                        if (chapterindex > 1)
                            tspan = "["
                                    + (ci.getPageIndex() + 2) + "/"
                                    + chapterindex + "]";
                        tmiddle = ci.title.trim();
                        tright = new StringBuilder()
                                .append(currentposition + 1).append("/")
                                .append(chapterManager.getChapters().size())
                                .append(AareadApp.getResourceString(2131362487))
                                .toString();
                    }
                } else {
                    path = ci.getPreviousPage();
                    if (path == null) {
                        if (currentposition - 1 >= 0
                                && currentposition - 1 < chapterManager.getChapters()
                                .size()) {
                            ci = (ChapterItem) chapterManager.getChapters().get(
                                    currentposition - 1);
                            ci.moveToLast();
                            path = ci.getCurrentPage();
                            int chapterindex = ci.getPageCount();
                            if (chapterindex > 1)
                                tspan = "[" + (ci.getPageIndex() + 1)
                                        + "/" + chapterindex + "]";
                            tmiddle = ci.title.trim();
                            tright = new StringBuilder()
                                    .append(currentposition).append("/")
                                    .append(chapterManager.getChapters().size())
                                    .append(AareadApp.getResourceString(2131362487))
                                    .toString();
                        }
                    } else {
                        // Within the chapter the previous page's 1-based number is getPageIndex()
                        // itself, so index 2 gives "[2/count]".
                        int chapterindex = ci.getPageCount();
                        if (chapterindex > 1)
                            tspan = "[" + ci.getPageIndex()
                                    + "/" + chapterindex + "]";
                        tmiddle = ci.title.trim();
                        tright = new StringBuilder()
                                .append(currentposition + 1).append("/")
                                .append(chapterManager.getChapters().size())
                                .append(AareadApp.getResourceString(2131362487))
                                .toString();
                    }
                }
            } catch (Exception e) {
            }

            // path is still null when the chapter lookup threw before a path was read or when
            // there is no neighbour, and that ends with both flags cleared and false returned.
            if (path != null) {
                String styleName = new StringBuilder().append(AppSettings.appPath)
                        .append(File.separator).append(foldername)
                        .append(File.separator).toString();
                path = path.trim();
                // Relative part paths are resolved under AppSettings.appPath/foldername/. Absolute
                // paths are kept as they are.
                if (!path.startsWith("/")) {
                    path = styleName + path;
                }
                imagelable = ci.getCoverPath();
                if (imagelable != null) {
                    if (!imagelable.startsWith("/")) {
                        imagelable = styleName + imagelable;
                    }
                }
                String bookLables = chapterManager.getBookInfo().bookPath;
                // Type of the spare page: .txt and .json paths are text; otherwise a book with a
                // blank bookPath or not flagged as an image book counts as comic, which skips
                // loading and falls through to the false result; the rest are full images.
                boolean haveimagepage = bookLables != null
                        && bookLables.trim().length() != 0;
                boolean isNextFullImage;
                boolean isNextComic;

                if (path.endsWith(".txt") || path.endsWith(".json")) {
                    isNextFullImage = false;
                    isNextComic = false;
                } else if (!haveimagepage || !chapterManager.isImageBook()) {
                    isNextFullImage = false;
                    isNextComic = true;
                } else {
                    isNextFullImage = true;
                    isNextComic = false;
                }
                this.isNextImage = isNextFullImage;
                this.isNextComic = isNextComic;
                if (!this.isNextComic) {
                    if (!isNextImage) {
                        if (nextPage == null
                                || !(nextPage instanceof TextPager)) {
                            if (nextPage != null) {
                                nextPage.invalidateView();
                            }
                            nextPage = new TextPager();
                        }
                        ((TextPager) nextPage).setRuleStore(matchManager);
                        ((TextPager) nextPage).setBookSource(
                                foldername, path, ci.title,
                                imagelable);
                        nextPage.smoothScrollBy(
                                AppSettings.fontScale, screenWidth, screenHeight
                                        - getheadheight() - gettailheight(),
                                true);
                    } else {
                        if (nextPage != null
                                && nextPage instanceof ImagePageView) {
                            ((ImagePageView) nextPage).load(path,
                                    0, getheadheight());
                        } else {
                            if (nextPage != null) {
                                nextPage.invalidateView();
                            }
                            nextPage = new ImagePageView(path, 0,
                                    getheadheight());
                        }
                        // As in openBook, the image renderer's getPageHeight value is also
                        // reported as a background colour.
                        updateBackground(nextPage.getPageHeight());
                        nextPage.smoothScrollBy(
                                AppSettings.fontScale / 1.5f,
                                Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight)
                                        / (AppSettings.fontScale / 1.5f)), screenHeight
                                        - getheadheight() - gettailheight(),
                                true);
                    }
                    if (isLast) {
                        hasNextForward = true;
                        hasNextBackward = false;
                        nextPage.setCurrentLine(0);
                    } else {
                        hasNextBackward = true;
                        hasNextForward = false;
                        nextPage.onLayoutDone();
                    }
                    nextPage.setTitles(tspan, tmiddle, tright, mPaint);
                    return true;
                }
            }
        }
        hasNextForward = false;
        hasNextBackward = false;
        return false;
    }

    /**
     * Drops both renderers and marks the view paused, so drawing and invalidatePage stop until
     * openBook or loadTextContent clears isOnPause.
     */
    public void releasePages() {
        isOnPause = true;
        abortAnimation();
        if (currentPage != null) {
            currentPage.invalidateView();
            currentPage = null;
        }
        hasNextForward = false;
        hasNextBackward = false;
        if (nextPage != null) {
            nextPage.invalidateView();
            nextPage = null;
        }
        downEvent = null;
    }

    @Override
    public double getdoubleProgress() {
        if (currentPage != null)
            return currentPage.getProgress();
        return 0;
    }

    /**
     * Integer part of getdoubleProgress, cut toward zero, so 42.9 gives 42.
     */
    @Override
    public int getProgress() {
        if (currentPage == null
                || isIniting)
            return 0;
        return (int) getdoubleProgress();
    }

    /**
     * Reports the renderer's getPageHeight value when its alpha byte is non-zero and 0 otherwise,
     * the same rule updateBackground applies.
     */
    @Override
    public int getPix() {
        if (currentPage != null
                && !isIniting) {
            int pix = currentPage.getPageHeight();
            int alpha = extractAlpha(pix);
            if (alpha != 0) {
                return pix;
            }
        }
        return 0;
    }

    @Override
    public String getProgressString() {
        return formatProgress(currentPage);
    }

    /**
     * Swaps in the prepared spare page, trying the following part before the preceding one;
     * returns false when none is ready.
     */
    public boolean tryAdvanceReadyPage() {
        if (hasNextForward) {
            if (swapToNextPage())
                return true;
        }
        if (hasNextBackward) {
            if (swapToPrevPage())
                return true;
        }
        return false;
    }

    /**
     * Makes the prepared following part current: the renderers and their isImage and isComic flags
     * trade places, the old page stays as the backward spare after onLayoutDone, the pageswitch
     * boundary flags are cleared, and auto mode restarts from the header line.
     */
    private boolean swapToNextPage() {
        if (!hasNextForward)
            return false;
        if (nextPage == null)
            return false;
        hasNextForward = false;
        boolean curImage = isImage;
        boolean curComic = isComic;
        isImage = isNextImage;
        isComic = isNextComic;
        isNextImage = curImage;
        isNextComic = curComic;
        PageRenderer currentTemp = currentPage;
        currentPage = nextPage;
        nextPage = currentTemp;
        if (pageswitch != null) {
            pageswitch.isTop = false;
            pageswitch.isEnd = false;
        }
        nextPage.onLayoutDone();
        hasNextBackward = true;
        pagestatus = 0;
        stopmove = false;
        if (AppSettings.autoModeRunning) {
            currentlineposition = getheadheight();
            startAutoScroll();
        }
        return true;
    }

    private boolean swapToPrevPage() {
        if (!hasNextBackward)
            return false;
        if (nextPage == null)
            return false;
        hasNextBackward = false;
        boolean curImage = isImage;
        boolean curComic = isComic;
        isImage = isNextImage;
        isComic = isNextComic;
        isNextImage = curImage;
        isNextComic = curComic;
        PageRenderer currentTemp = currentPage;
        currentPage = nextPage;
        nextPage = currentTemp;
        if (pageswitch != null) {
            pageswitch.isTop = false;
            pageswitch.isEnd = false;
        }
        nextPage.setCurrentLine(0);
        hasNextForward = true;
        pagestatus = 0;
        stopmove = false;
        if (AppSettings.autoModeRunning) {
            currentlineposition = getheadheight();
            startAutoScroll();
        }
        return true;
    }
}
