/*
 * Renders a plain-text book through a TextPager and turns pages by touch, with the numeric mode
 * choosing how. Modes 0, 3 and 4 use the gesture callbacks: drag and fling scrolling, tap zones
 * and swipe flings. Mode 1 routes raw touches to the renderer, and mode 2 routes them to a
 * PageFlipper that holds pre-rendered previous, current and next frames. Drawing has two stages:
 * initView renders the current page into the buffer that the mode reads, then requestRedraw locks
 * the surface and drawByMode composites that buffer. Each surface draw first refreshes the cached
 * chapter range so the header shows the chapter that holds the reader's position. onSizeChanged
 * calls layoutPages, which lays the text out for the area between header and footer.
 */
package com.torberix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.torberix.lbook.ChapterInfo;
import com.torberix.lbook.TxtChapterParser;
import com.torberix.lbook.TextPager;
import com.torberix.vipimage.BitmapDrawer;
import com.torberix.vipimage.PageFlipper;
import com.torberix.vipimage.PageScroller;
import com.torberix.vipimage.ReaderSettings;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The OnGestureListener callbacks below act only in modes 0, 3 and 4; in modes 1 and 2 they return
 * false or do nothing.
 */
public class LocalTextView extends BasePageView
        implements GestureDetector.OnGestureListener
{
    /**
     * Paginator for the text. Every paging, drawing and progress method returns early or falls
     * back to a default when it is null.
     */
    TextPager reader;
    /**
     * Set to false when the last page or scroll move hit a boundary, and back to true on a
     * successful move. onScroll ignores drags while it is false, and handleTouchMode uses it to
     * decide whether to move the reader again.
     */
    boolean pageTurned = true;
    /**
     * refreshChapter does nothing while this is null or has no chapters.
     */
    private TxtChapterParser chapterParser;

    /**
     * Stays true from ACTION_DOWN until the pointer moves farther than the touch slop, so that
     * ACTION_UP can be treated as a tap.
     */
    private boolean tapCandidate;
    /**
     * Private copy taken with MotionEvent.obtain; the previous copy is recycled before it is
     * replaced.
     */
    private MotionEvent downEvent;
    /**
     * Set on ACTION_DOWN inside the central zone; in mode 1 it keeps the rest of that gesture away
     * from the renderer.
     */
    private boolean centerTouch;
    /**
     * True while layoutPages runs; drawFrame draws nothing and postPageTurn posts nothing during
     * that time.
     */
    private boolean animating = false;
    private String label = "";
    /**
     * Last scroller position already applied; computeScroll scrolls by the difference from the new
     * position.
     */
    private int scrollOffset = 0;
    /**
     * Direction of the mode-1 press: true when the reader was moved back at ACTION_DOWN, false
     * when it was moved forward. On an unconsumed release, the opposite move undoes it.
     */
    boolean flagged = false;

    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /**
     * Relocates only when no range is cached yet (start equals end, as both start at 0) or the
     * position has left [chapterStart, chapterEnd). For example, with chapter range [1000, 2500)
     * cached, position 2600 triggers a new lookup and position 1200 does not.
     */
    private void refreshChapter() {
        if (chapterParser == null || chapterParser.getSize() == 0) {
            return;
        }
        long offset = currentPosition();
        if (chapterStart == chapterEnd) {
            locateChapter(offset);
        }
        if (offset < chapterStart || offset >= chapterEnd) {
            locateChapter(offset);
        }
    }

    /**
     * Stops any running fling first, so a drag does not fight the fling, then scrolls by the whole
     * delta in one reader call.
     */
    private void scrollOffsetBy(int delta, int unused) {
        releaseLoader();
        scrollByAmount(0, delta, false);

    }

    /**
     * Only the sign of _dy picks the direction; a zero value returns true without moving. With
     * changePage, the reader gets |_dy| unit steps and the page is re-rendered after each one, so
     * _dy = -3 means up to three scrollBackward(-1) calls. Without it, the full amount goes to the
     * reader in one call. When a move fails, pageTurned is cleared, the fling is stopped and
     * touchUp or touchDown is called; when it succeeds, the swipe state is cleared.
     */
    public boolean scrollByAmount(float x, float _dy, boolean changePage) {
        float dy = _dy;

        boolean moved = true;
        if (dy == 0) return moved;
        dy = (dy < 0 ? -1 : 1);

        if (reader != null) {
            if (dy > 0) {
                if (changePage) {
                    // move one step at a time so the movement stops at the first boundary
                    for (int i = 0; i < Math.abs(_dy); i++) {
                        moved = reader.scrollForward(dy);
                        initView();
                        if (!moved)
                            break;
                    }
                } else {
                    moved = reader.scrollForward(_dy);
                    initView();
                }
                if (!moved) {
                    pageTurned = false;
                    releaseLoader();
                    touchUp();
                } else {
                    pageTurned = true;
                    clearSwipe();
                }
            } else if (dy < 0) {
                if (changePage) {
                    for (int i = 0; i < Math.abs(_dy); i++) {
                        moved = reader.scrollBackward(dy);
                        initView();
                        if (!moved)
                            break;
                    }
                } else {
                    moved = reader.scrollBackward(_dy);
                    initView();
                }
                if (!moved) {
                    pageTurned = false;
                    releaseLoader();
                    touchDown();
                } else {
                    pageTurned = true;
                    clearSwipe();
                }
            }
        }
        return moved;
    }

    // true when the point lies in the middle fifth of the view on both axes
    private boolean isInCenter(float x, float y) {
        // With a view 1000 high and 600 wide, the zone spans y 400 to 600 and x 240 to 360.
        float h5 = viewHeight / 5.0F;
        float w5 = viewWidth / 5.0F;
        return y >= 2.0F * h5 && y <= h5 * 3.0F && x >= 2.0F * w5 && x <= 3.0F * w5;
    }

    /**
     * On success it marks the move as done and cancels the touch state. On failure it stops the
     * fling and calls touchDown. With no reader it returns false and leaves pageTurned unchanged.
     */
    private boolean turnPageBack(boolean pageDown) {
        boolean result = false;
        if (reader != null) {
            if ((result = reader.flipBack(pageDown))) {
                pageTurned = true;
                cancelTouch();
            } else {
                pageTurned = false;
                releaseLoader();
                touchDown();
            }
        }
        return result;
    }


    private void setScrollOffset(int sofs) {
        scrollOffset = sofs;
    }

    /**
     * Draws only the background, header, footer and overlays, with no text; it is used for frames
     * where no neighbouring page exists.
     */
    private void drawPage(Canvas canvas, boolean keepBackground) {
        drawFrame(canvas, keepBackground, true);
    }

    private int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Draws nothing while enabled or animating is set, or without a reader or canvas. The canvas
     * is first cleared to transparent unless keepBackground is set, then filled with the
     * background colour unless a custom background is configured. The text is clipped between the
     * header and footer bands so it never paints over them. Exceptions are only printed; the outer
     * restore sits after the try block.
     */
    private void drawFrame(Canvas canvas, boolean keepBackground, boolean skipContent) {
        if (enabled || animating)
            return;
        if (reader == null)
            return;
        if (canvas == null)
            return;
        canvas.save();
        if (keepBackground != true)
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (!ReaderSettings.customBackground)
            canvas.drawColor(ReaderSettings.backgroundColor);
        try{
            if (!skipContent) {
                canvas.save();
                canvas.clipRect(0.0F, getHeaderHeight(), viewWidth,
                        viewHeight - getFooterHeight(),
                        Region.Op.INTERSECT);
                reader.drawContent(canvas);
                canvas.restore();
            }
            drawHeader(canvas);
            drawFooter(canvas);
            if (ReaderSettings.showClock)
                BitmapDrawer.drawBitmap(canvas, themeBitmapA, viewWidth - themeBitmapA.getWidth(), getHeaderHeight() + reader.pageOffset(themeBitmapA.getHeight()), paint);
            // The sign of touchCount picks the indicator: positive draws one centred under the
            // header, negative draws one near the bottom.
            if (touchCount != 0) {
                if (touchCount > 0)
                    BitmapDrawer.drawBitmap(canvas, themeBitmapB, (viewWidth - themeBitmapB.getWidth()) / 2.0F, getHeaderHeight(), paint);
                else
                    BitmapDrawer.drawBitmap(canvas, themeBitmapC, (viewWidth - themeBitmapC.getWidth()) / 2.0F, (viewHeight - getHeaderHeight()) - themeBitmapC.getHeight(), paint);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        canvas.restore();
    }

    private void handleTap(MotionEvent event) {
        // Splits the view into thirds. With a height of 900, a tap at y = 250 is below 300 and
        // requests the previous page, y = 650 requests the next page, and anything between opens
        // the menu.
        float rowHeight = viewHeight / 3.0F;
        float columnWidth = viewWidth / 3.0F;
        float x = event.getX();
        float y = event.getY();
        switch (mode) {
            case 0:
            case 3:
                if (y < rowHeight * 1.0F)
                    postPageTurn(true);
                else if (y > rowHeight * 2.0F)
                    postPageTurn(false);
                else
                    toggleMenu();
                break;

            // Mode 4 uses left and right columns instead of rows; the left third means previous.
            case 4:
                if (x < columnWidth * 1.0F)
                    postPageTurn(true);
                else if (x > columnWidth * 2.0F)
                    postPageTurn(false);
                else
                    toggleMenu();
                break;
            default:
                break;
        }
    }

    private void drawByMode(Canvas canvas) {
        try {
            // Chapter lookup errors are swallowed so that a failed lookup does not stop the page
            // from being drawn.
            refreshChapter();
        } catch (Exception e) {
        }
        switch (mode) {
            case 0:
            case 3:
            case 4:
                // Scroll and line modes show the buffer that initView prepared, so the text is not
                // laid out again on every surface draw.
                if (ReaderSettings.useScroll || ReaderSettings.flipStyle == 2) {
                    if (pageBitmap != null && (!pageBitmap.isRecycled()) && pageCanvas != null) {
                        BitmapDrawer.drawBitmap(canvas, pageBitmap, 0.0F, 0.0F, paint);
                        if (ReaderSettings.flipStyle == 2) {
                            paint.setColor(ReaderSettings.lineColor);
                            // Marks the auto-scroll line at y = linePosition, which autoScrollStep
                            // advances.
                            canvas.drawLine(0.0F, linePosition, viewHeight, linePosition, paint);
                        }
                    }
                } else {
                    // Page mode draws the page straight onto the surface canvas, keeping the
                    // background the caller already filled.
                    drawPageUnclipped(canvas, true);
                }
                break;
            case 1:
                clipToPage(canvas);
                break;
            case 2:
                drawFlipOverlay(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * A negative offset means a leftward drag, so the next page is drawn to the right of the
     * current one with a 50 px gap; a positive offset draws the previous page on the left. With
     * width 1080 and offset -300, the next page starts at x = 830 and the current page at x =
     * -300. The current page is drawn last, so it stays on top.
     */
    private void drawFlipOverlay(Canvas canvas) {
        float flipHugeOffset;
        if (pageDrawer != null) {
            flipHugeOffset = pageDrawer.getOffset();
            canvas.save();
            canvas.clipRect(0, 0, viewWidth, viewHeight);
            if (flipHugeOffset != 0) {
                if (flipHugeOffset < 0) {
                    BitmapDrawer.drawBitmap(canvas, pageDrawer.nextPage, viewWidth + flipHugeOffset + 50.0F, 0, paint);
                } else if (flipHugeOffset > 0) {
                    BitmapDrawer.drawBitmap(canvas, pageDrawer.prevPage, flipHugeOffset - viewWidth - 50.0F, 0, paint);
                }
            }
            BitmapDrawer.drawBitmap(canvas, pageDrawer.currentPage, flipHugeOffset, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Draws once synchronously, then starts a RedrawTask thread.
     */
    private void requestRedraw() {
        drawToSurface();
        Thread thread = new RedrawTask(this);
        thread.start();
    }

    /**
     * Synchronises on the holder so surface draws do not interleave. lockCanvas may return null,
     * so the canvas is only posted back when it was obtained; the finally block posts it even if
     * drawByMode throws.
     */
    private void drawToSurface() {
        Canvas canvas = null;
        Log.d("yywview", "before synchronized(surfaceLock)");
        if (surfaceHolder == null)
            return;
        synchronized (surfaceHolder) {
            try {
                canvas = surfaceHolder.lockCanvas();
                Log.d("yywview", "before draw(canvas)");
                if (canvas != null) {
                    canvas.drawColor(ReaderSettings.backgroundColor);
                    drawByMode(canvas);
                }
            } finally {
                Log.d("yywview", "exiting finally");
                if (canvas != null && surfaceHolder != null) {
                    if (canvas != null && surfaceHolder != null) {
                        Log.d("yywview", "before unlockCanvasAndPost");
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                    Log.d("yywview", "after unlockCanvasAndPost");
                }

            }
        }
    }

    private void toggleMenu() {
        dispatchStart();
    }

    /**
     * Scroll limits for fling are one hundred view heights; for a height of 1920 that gives
     * ±192000.
     */
    private int getFlipDistance() {
        return viewHeight * 100;
    }

    private int getFlipDistanceNegative() {
        return -viewHeight * 100;
    }

    /**
     * Each call moves the line down one pixel. Once it passes the footer band it wraps back to the
     * header and turns to the next page. The next call sees the line at the header and re-renders,
     * so the new page appears. With header 40, footer 30 and height 1000, position 970 becomes
     * 971, which is past 970, so it wraps to 40.
     */
    final void autoScrollStep() {
        if (linePosition == getHeaderHeight())
            initView();
        linePosition++;
        if (linePosition > viewHeight - getFooterHeight())
            linePosition = getHeaderHeight();
        if (linePosition == getHeaderHeight())
            turnPageForward(true);
        postInvalidate();
    }

    public void layoutPages(boolean useFlipOverride) {
        // The animating flag both blocks re-entry and makes drawFrame skip drawing while buffers
        // and layout change.
        if (reader == null || animating) return;
        releaseLoader();
        animating = true;
        setupBuffers();
        // Text height excludes the header and footer bands that drawFrame reserves.
        reader.layout(viewWidth, viewHeight - getHeaderHeight() - getFooterHeight(), ReaderSettings.animateLayout, useFlipOverride);
        pageTurned = true;
        animating = false;
        touchCount = 0;
        multiTouch = false;
        if (ReaderSettings.autoScroll) {
            multiTouch = false;
            touchCount = 0;
            linePosition = getHeaderHeight();
            startAutoScrollDelayed();
        }
        // Runs after animating is cleared; otherwise drawFrame would refuse to render the new
        // layout.
        initView();
    }

    /**
     * Starts auto-scroll 300 ms later unless it is locked.
     */
    public void startAutoScrollDelayed() {
        if (!ReaderSettings.autoScrollLocked) {
            multiTouch = false;
            postDelayed(autoScrollRunnable, 300L);
        }
    }

    /**
     * Mode 1 handler. The tap check compares squared distances: a move of dx = 3, dy = 4 gives 25,
     * which is tested against touchSlopSquared without a square root. On ACTION_DOWN, the reader
     * is moved to the neighbouring page at once, and that page is rendered for the renderer's
     * curl. On ACTION_UP, a tap is passed to endTouch. A drag the renderer did not consume is
     * undone by moving the reader the opposite way.
     */
    public boolean handleTouchMode(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        int action = event.getAction();
        boolean handled = true;
        if(action == MotionEvent.ACTION_MOVE && tapCandidate){
            int dx = (int)(x - downEvent.getX());
            int dy = (int)(y - downEvent.getY());
            if(dx * dx + dy * dy > touchSlopSquared)
            tapCandidate = false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (downEvent != null)
                downEvent.recycle();
            downEvent = MotionEvent.obtain(event);
            tapCandidate = true;
            // A central press only opens the menu; centerTouch then keeps the rest of the gesture
            // away from the renderer.
            if (isInCenter(x, y)) {
                centerTouch = true;
                toggleMenu();
                return handled;
            }
            centerTouch = false;
            pageBitmap.eraseColor(0);
            backBitmap.eraseColor(0);
            boolean wasBlocked;
            // Remembers whether the previous move hit a boundary, which changes how the buffers
            // are redrawn below.
            if(!pageTurned)
                wasBlocked = true;
            else
                wasBlocked = false;
            renderer.startTouch(x, y);
            // Renders the page currently shown into pageCanvas before the reader moves.
            drawPageUnclipped(pageCanvas, false);
            if (renderer.isForward()) {
                if (!pageTurned) {
                    // If the previous press failed in the other direction, the reader never moved
                    // then, so only the state is reset here instead of moving again.
                    if (!flagged) {
                        pageTurned = true;
                        cancelTouch();
                    } else {
                        turnPageBack(true);
                    }
                } else {
                    turnPageBack(true);
                }
                flagged = true;
            } else {
                if (!pageTurned) {
                    if (flagged) {
                        pageTurned = true;
                        resetTouchCount();
                    } else {
                        turnPageForward(true);
                    }
                } else {
                    turnPageForward(true);
                }
                flagged = false;
            }
            // graphicsCanvas receives the page just reached, or a frame with no text when the move
            // failed.
            if (pageTurned) {
                if (wasBlocked) {
                    drawPageUnclipped(graphicsCanvas, false);
                    drawPage(pageCanvas, false);
                } else {
                    drawPageUnclipped(graphicsCanvas, false);
                }
            } else {
                drawPage(graphicsCanvas, false);
            }
            // Still blocked after a blocked start: the event is refused without invalidating.
            if (wasBlocked) {
                if (!pageTurned)
                    return false;
            }
            if (!pageTurned)
                invalidatePage();
        }
        if (!centerTouch) {
            boolean consumed = renderer.handleTouch(event, this, flagged);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if(tapCandidate) {
                    if(!isInCenter(x, y))
                        renderer.endTouch(x, y);
                    return handled;
                } else
                if(!consumed) {
                    // Undoes the move made at ACTION_DOWN, using flagged to know which way it
                    // went.
                    if(pageTurned)
                        if(flagged)
                            turnPageForward(true);
                        else
                            turnPageBack(true);
                    pageTurned = true;
                    clearSwipe();
                }
            }
        }
        invalidatePage();
        return handled;
    }

    /**
     * Mode 2 handler. The flipper is created on first use with the view size. Moves inside the
     * touch slop return early, so a drag starts only after the slop is exceeded. Exceptions end
     * the event with false.
     */
    public boolean handleFlipTouch(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();
        int action = event.getAction();
        boolean result = false;
        boolean handled = true;
        try {
            if (pageDrawer == null)
                pageDrawer = new PageFlipper(getContext(), viewWidth, viewHeight);
            pageDrawer.touchX = x;
            if(action == MotionEvent.ACTION_MOVE) {
                int dx = (int)(x - downEvent.getX());
                int dy = (int)(y - downEvent.getY());
                if(tapCandidate && dx * dx + dy * dy > touchSlopSquared)
                    tapCandidate = false;
                if(tapCandidate)
                    return handled;
            }
            if (action == MotionEvent.ACTION_UP) {
                if (centerTouch && tapCandidate) {
                    toggleMenu();
                    return handled;
                }
                // A tap is turned into a one-pixel drag: a tap in the right half puts touchX left
                // of downX, and a tap in the left half puts it right of downX. The flip then
                // settles over 800 and the page turns by the offset's sign, read before settling.
                if(tapCandidate) {
                    if(x > viewWidth / 2)
                        pageDrawer.touchX = pageDrawer.downX - 1.0F;
                    else
                        pageDrawer.touchX = pageDrawer.downX + 1.0F;
                    float offset = pageDrawer.getOffset();
                    pageDrawer.settle(800);
                    if (offset != 0.0F) {
                        if( offset < 0.0F)
                            turnPageForward(false);
                        else if(offset > 0.0F)
                            turnPageBack(false);
                    }
                    invalidatePage();
                    return handled;
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                if (downEvent != null)
                    downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                tapCandidate = true;
                if (isInCenter(x, y)) {
                    centerTouch = true;
                } else
                    centerTouch = false;
                pageDrawer.reset();
                pageDrawer.downX = downEvent.getX();
                // Pre-renders three frames. The current page comes first. Then the reader steps
                // back to render the previous page and forward again. Then it steps forward to
                // render the next page and back again. The reader ends where it started. A missing
                // neighbour is drawn without text and marked blocked.
                drawPageUnclipped(pageDrawer.currentFrame, false);
                boolean movedBack = turnPageBack(false);
                if (movedBack) {
                    pageDrawer.prevBlocked = false;
                    drawPageUnclipped(pageDrawer.prevFrame, false);
                } else {
                    pageDrawer.prevBlocked = true;
                    drawPage(pageDrawer.prevFrame, false);
                }
                if (movedBack)
                    turnPageForward(false);
                boolean movedForward = turnPageForward(false);
                if (movedForward) {
                    pageDrawer.nextBlocked = false;
                    drawPageUnclipped(pageDrawer.nextFrame, false);
                } else {
                    pageDrawer.nextBlocked = true;
                    drawPage(pageDrawer.nextFrame, false);
                }
                if (movedForward)
                    turnPageBack(false);
            }
            // The offset is read before handleTouch updates it. When handleTouch reports a
            // finished flip, a negative offset commits the next page and a positive one commits
            // the previous page.
            float offset = pageDrawer.getOffset();
            if (pageDrawer.handleTouch(event)){
                if (offset != 0.0F) {
                    if( offset < 0.0F)
                        turnPageForward(false);
                    else if(offset > 0.0F)
                        turnPageBack(false);
                }
            }
            invalidatePage();
        } catch (Exception e) {
            result = false;
            return result;
        }
        return true;
    }

    private void resetScrollOffset() {
        scrollOffset = 0;
    }

    /**
     * true posts the previous-page task and false posts the next-page task, through the view's
     * message queue. Requests are dropped while animating.
     */
    public void postPageTurn(boolean flag) {
        if (animating) return;
        if (flag) {
            post(prevPageRunnable);
        } else {
            post(nextPageRunnable);
        }
    }

    /**
     * Starts a vertical fling from the last applied offset, bounded by ±100 view heights;
     * computeScroll then applies each new position.
     */
    public void applyLayerType(int velocity) {
        releaseLoader();
        loader.fling(0, getScrollOffset(), 0, velocity, 0, 0, getFlipDistanceNegative(), getFlipDistance());
        initView();
    }

    public long currentPosition() {
        if (reader != null)
            return reader.getPosition();
        else
            return 0l;
    }

    /**
     * Renders the current page into the buffer that drawByMode reads for the active mode, then
     * pushes it to the surface. In page mode (0, 3 or 4 without scroll or line style), nothing is
     * pre-rendered, because drawByMode draws directly.
     */
    public void initView() {
        if (enabled) return;

        try {
            switch (mode) {
                case 0:
                case 3:
                case 4:
                    if (ReaderSettings.flipStyle == 2 || ReaderSettings.useScroll) {
                        drawPageUnclipped(pageCanvas, false);
                    }
                    break;
                case 1:
                    drawPageUnclipped(pageCanvas, false);
                    break;
                case 2:
                    if (pageDrawer != null) {
                        drawPageUnclipped(pageDrawer.currentFrame, false);
                    }
                    break;
                default:
                    break;
            }
            requestRedraw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void drawPageUnclipped(Canvas canvas, boolean keepBackground) {
        drawFrame(canvas, keepBackground, false);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Two or more consecutive boundary hits stop the fling.
        if (Math.abs(touchCount) >= 2) {
            releaseLoader();
        } else {
            switch (mode) {
                case 0:
                case 3:
                case 4:
                    PageScroller scroller = loader;
                    if (scroller.isScrolling()) {
                        int position = scroller.getCurrentPosition();
                        // The delta is the previous offset minus the new position. Going from 0 to
                        // -120 gives 120, which scrolls the reader forward by 120.
                        int delta = getScrollOffset() - position;
                        if (delta != 0) {
                            setScrollOffset(position);
                            scrollByAmount(0, delta, false);
                        }
                    }
                    break;
                case 1:
                    if (renderer != null) {
                        renderer.advance(this);
                    }
                    break;
                case 2:
                    if (pageDrawer != null)
                        pageDrawer.advance(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirror of turnPageBack: success resets the touch count, and failure stops the fling and
     * calls touchUp.
     */
    private boolean turnPageForward(boolean pageDown) {
        boolean result = false;
        if (reader != null) {
            if (result = reader.flipForward(pageDown)) {
                pageTurned = true;
                resetTouchCount();
            } else {
                pageTurned = false;
                releaseLoader();
                touchUp();
            }
        }
        return result;
    }

    @Override
    public String getTitlePrefix() {
        // Formats progress with up to two decimals, for example 42.567 becomes "42.57";
        // getHeaderPrefix truncates the same value to 42.
        return (new DecimalFormat("####.##")).format(hasSetLayerType());
    }

    @Override
    public int getHeaderPrefix() {
        return (int) hasSetLayerType();
    }

    public double hasSetLayerType() {
        if (reader != null)
            return reader.getProgress();
        else return 0.0d;
    }

    /**
     * In scroll and tap modes it stops any fling, re-allows drags by setting pageTurned, and
     * re-renders. Returning true lets the detector report the scroll and fling events that follow.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        boolean flag = true;
        if (mode == 1 || mode == 2)
            flag = false;
        else {
            pageTurned = true;
            releaseLoader();
            initView();
        }
        return flag;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean flag = true;

        switch (mode) {
            case 0:
                resetScrollOffset();
                applyLayerType(Math.round(velocityY));
                break;
            case 1:
            case 2:
                flag = false;
                break;
            case 3:
            case 4:
                // Needs isSwipe and a speed above 500 px/s on either axis, and the faster axis
                // decides. With vx = 800 and vy = -600, horizontal wins and the positive vx
                // requests the previous page; a right or down fling always means previous.
                if (isSwipe(e1, e2)) {
                    if ((Math.abs(velocityX) > 500F || Math.abs(velocityY) > 500F)) {
                        if (Math.abs(velocityX) >= Math.abs(velocityY)) {
                            if (velocityX > 0.0F) {
                                postPageTurn(true);
                            } else {
                                postPageTurn(false);
                            }
                        } else if (velocityY > 0.0F) {
                            postPageTurn(true);
                        } else {
                            postPageTurn(false);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return flag;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Only in mode 0, and only when long press or auto-scroll is enabled: the top half
        // dispatches 1 and the bottom half dispatches 2.
        if (ReaderSettings.longPressEnabled || ReaderSettings.autoScroll) {
            if (mode == 0) {
                int half = viewHeight / 2;
                if (event.getY() < half) {
                    dispatchPageChanged(1);
                } else {
                    dispatchPageChanged(2);
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean flag;

        int amount;
        flag = true;
        // Drags are ignored after a boundary hit until onDown resets pageTurned.
        if (e1 == null || e2 == null || !pageTurned)
            return false;
        switch (mode) {
            case 1:
            case 2:
                flag = false;
                break;
            case 0:

                // Movements under one pixel are dropped, and the rest are rounded: distanceY = 2.6
                // scrolls by 3.
                if(Math.abs(touchCount) < 2 && !(Math.abs(distanceY) < 1.0F)){
                    amount = Math.round(distanceY);
                    scrollOffsetBy(amount, 0);
                }
                break;
            default:
                break;
        }
        return flag;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Stops any fling before the tap zones are evaluated.
        releaseLoader();
        handleTap(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Relayout happens only when not locked, for a non-zero size that differs from the stored
        // one, so repeated equal sizes do not redo pagination.
        if (!locked && w != 0 && h != 0)
            if (w != viewWidth || h != viewHeight) {
                viewWidth = w;
                viewHeight = h;
                layoutPages(false);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler sees every event first. Modes other than 1 and 2 return false here.
        super.onTouchEvent(event);
        releaseLoader();
        if (mode == 1)
            return handleTouchMode(event);
        else if (mode == 2)
            return handleFlipTouch(event);
        else
            return false;
    }

    // finds the chapter containing the offset and updates the header with its title
    private void locateChapter(long offset){
        // Reset first, so a position before the first chapter leaves the index at -1.
        chapterIndex = -1;
        chapterTitle = "";

        final ArrayList<ChapterInfo> chapters = chapterParser.getChapters();
        int chapterSize = chapters.size();
        long start = 0;
        long end = 0;
        String title = "";

        for(int i = 0; i < chapterSize; i++){
            ChapterInfo chapter = chapters.get(i);
            start = chapter.start;
            // Chapter i covers [start of i, start of i+1), and the last chapter ends at the text
            // length. If the length cannot be read, the last range is empty.
            if(i + 1 < chapters.size()){
                end = chapters.get(i + 1).start;
            }else{
                try {
                    end = reader.text.length();
                } catch (IOException e) {
                    end = start;
                }
            }
            // With chapters at 0, 5000 and 12000 and a text length of 20000, position 13000
            // selects index 2 with the range [12000, 20000).
            if(offset >= start && offset < end){
                chapterStart = start;
                chapterEnd = end;
                chapterIndex = i;
                chapterTitle = chapter.title;
                title = chapter.title;
                break;
            }
        }
        // When no chapter matches, the range becomes [0, first chapter start), so positions in
        // that span do not trigger a new lookup, and the first chapter's title is shown.
        if(chapterIndex == -1){
            chapterStart = 0;
            chapterEnd = chapters.get(0).start;
            title = chapters.get(0).title;
        }

        // The counter is one-based, for example "3/12章"; an unmatched position shows "0/12章".
        setHeaderText("%", title,String.valueOf(chapterIndex+1)+"/"+chapterParser.getSize()+"章");

        if(chapterTitle == null)
            chapterTitle = "";
        chapters.clear();
    }

    /**
     * Posted by startAutoScrollDelayed.
     */
    Runnable autoScrollRunnable = new AutoScrollTask(this);
    private Runnable prevPageRunnable = new PrevPageTask(this);
    private Runnable nextPageRunnable = new NextPageTask(this);

    /**
     * The cached chapter range and title. Both bounds start at 0, so the first draw forces a
     * lookup.
     */
    private long chapterStart = 0;
    private long chapterEnd = 0;
    private int chapterIndex = -1;
    private String chapterTitle = "";
}
