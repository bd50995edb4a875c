/*
 * Displays a paged text or image document through a PageRenderer and routes touch input according
 * to tunpagemode. Mode 0 scrolls continuously, and modes 3 and 4 turn whole pages from flings and
 * tap zones; these modes go through the OnGestureListener callbacks. Mode 1 hands input to
 * pageswitch, and modes 2 and 5 hand it to pagego. The drawing paths share the head and tail
 * bands, clip page content between them and add scrollbar and page-edge hints on top. Most methods
 * return early while pageRenderer is null or isBuilding is set. The noUpPage/noDownPage flags on
 * pageswitch and pagego are worked out again before each animation, so DrawNextTune knows whether
 * a real page lies under the turning one.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.torberix.util.BackgroundLoader;
import com.torberix.util.DebugConfig;
import com.torberix.util.DebugHelper;

import java.text.DecimalFormat;

/**
 * Implements DrawCallback so an animator can call DrawNextTune to paint what lies under a turning
 * page, and implements OnGestureListener for the scroll and tap modes.
 */
public class OldBookView extends PageEventSwitch
        implements GestureDetector.OnGestureListener, DrawCallback {

    /**
     * Null until set from outside this class, which is why every path that uses it checks for null
     * first.
     */
    PageRenderer pageRenderer;
    /**
     * Set only around the layout step in getNewPage; while it is set, the draw, touch, scroll and
     * progress paths return early or report zero.
     */
    private boolean isBuilding = false; // guards pageRenderer state
    // true while the current touch still counts as a tap
    private boolean tapPending;
    // copy of the last ACTION_DOWN event
    private MotionEvent downEvent;

    /**
     * Applied in onDraw for image documents, adding antialiasing and bitmap filtering to scaled
     * page draws.
     */
    private static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Used for image content when hardware acceleration is off, so each pixel keeps the darker of
     * page and background.
     */
    private static final Xfermode darkenXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    /**
     * Set in getNewPage: AppSettings.textScale for text, textScale / 1.5 for images, so a
     * textScale of 1.5 gives 1.0 for images.
     */
    private float pageScale = 1.0f;
    /**
     * Reused on every image draw instead of allocating a new Matrix per frame.
     */
    private Matrix pageMatrix = new Matrix();

    /**
     * Recorded on ACTION_DOWN; a tap that starts in the centre zone opens the menu instead of
     * turning a page.
     */
    private boolean downInCenter;
    long lastAnimTime = 0;

    /**
     * Posted with delay speed by getNewPage when auto scroll is on and not paused.
     */
    Runnable autoScrollTask = new AutoScrollTask(this);
    /**
     * Posted by scheduleTurn, so page turns run on a later message rather than inside the gesture
     * callback.
     */
    private Runnable turnNextTask = new TurnNextTask(this);
    private Runnable turnPrevTask = new TurnPrevTask(this);

    public OldBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scroll by offset and handle page boundary detection. */
    private void scrollByOffset(int offset) {
        if (!pageRenderer.scrollBy(offset)) {
            if (offset < 0) firePageTopEvent();
            else firePageEndEvent();
            abortAnimation();
        } else {
            firePageNormalEvent();
        }
        refreshPage(true);
    }

    /** Draw only head, tail and overlays, without background or page content. */
    private void drawCurrentPage(Canvas canvas) {
        if (isImage) drawPageContent(canvas, true, true);
        else drawPageSimple(canvas, true, true);
    }

    /** Draw page content into canvas, choosing image vs text path internally. */
    private void drawPage(Canvas canvas, boolean skipBackground) {
        if (isImage) drawPageContent(canvas, skipBackground, false);
        else drawPageSimple(canvas, skipBackground, false);
    }

    /**
     * Draws the image variant. Content is clipped between the bands and scaled by pageScale; the
     * scrollbar and, in mode 0, the edge hint are then drawn on top.
     */
    private void drawPageContent(Canvas canvas, boolean skipBackground, boolean skipContent) {
        // This check comes before the background, so while paused, building or recycled, nothing
        // is drawn at all.
        if (isOnPause || isBuilding || recycled) return;
        if (!skipBackground) drawBackground(canvas);
        // A second check, placed after the background, so the background still appears when the
        // renderer or scrollbar bitmap is missing.
        if (isBuilding || canvas == null || mPaint == null || pageRenderer == null || scrollline == null) return;
        canvas.save();
        try {
            drawHead(canvas);
            drawTail(canvas);
            if (!skipContent) {
                // With hardware acceleration the content is drawn with no transfer mode; otherwise
                // DARKEN blends it with the background.
                if (ishwaccess) mPaint.setXfermode(null);
                else mPaint.setXfermode(darkenXfermode);
                canvas.save();
                // Keeps content out of the bands; on an 800 px screen with a 40 px head and 30 px
                // tail, content may only touch y 40 to 770.
                canvas.clipRect(0.0F, getheadheight(), screenWidth,
                        screenHeight - gettailheight(), Region.Op.INTERSECT);
                pageMatrix.reset();
                pageMatrix.setScale(pageScale, pageScale);
                // setMatrix replaces the canvas matrix instead of concatenating, so the inner
                // save/restore is what brings the previous matrix back.
                canvas.setMatrix(pageMatrix);
                pageRenderer.draw(canvas, mPaint, ishwaccess);
                canvas.restore();
                // Reset so the scrollbar and hint bitmaps below draw with normal blending.
                mPaint.setXfermode(null);
            }
            // The track length passed to the renderer is the visible height minus the scrollbar
            // height: 800 − 30 − 40 − 50 = 680 for a 50 px bar.
            double scrollTop = (double) getheadheight()
                    + pageRenderer.getScrollBarOffset(scrollline.getHeight(),
                    screenHeight - gettailheight() - getheadheight() - scrollline.getHeight());
            if (AppSettings.showScrollBar)
                canvas.drawBitmap(scrollline, (float) (screenWidth - scrollline.getWidth()),
                        getheadheight() + (float) scrollTop, mPaint);
            // Only mode 0 shows edge hints. A positive pagestatus centres tunpageup under the
            // head; a negative one places tunpagedown just above the tail.
            if (tunpagemode == 0 && pagestatus != 0) {
                if (pagestatus > 0) {
                    canvas.drawBitmap(tunpageup,
                            (float) (screenWidth - tunpageup.getWidth()) / 2,
                            getheadheight(), mPaint);
                } else {
                    canvas.drawBitmap(tunpagedown,
                            (float) (screenWidth - tunpagedown.getWidth()) / 2,
                            screenHeight - gettailheight() - tunpagedown.getHeight(), mPaint);
                }
            }
        } catch (Exception e) {
            // Drawing failures are logged and swallowed, so the restore below still balances the
            // save.
            e.printStackTrace();
        }
        canvas.restore();
    }

    /** Move the auto-scroll line one step down, wrapping to the next page at the bottom. */
    static void advanceAutoScrollLine(OldBookView view) {
        if (view.currentlineposition == view.getheadheight()) {
            view.refreshPage(true);
        }
        view.currentlineposition += 2;
        if (view.currentlineposition > view.screenHeight - view.gettailheight()) {
            view.currentlineposition = view.getheadheight();
        }
        if (view.currentlineposition == view.getheadheight()) {
            view.getDownPage();
        }
        view.refreshPage(true);
    }

    /**
     * Static bridge so helper classes in this package can reach the private drawPage with the
     * background included.
     */
    static void drawPageFor(OldBookView view, Canvas canvas) {
        view.drawPage(canvas, false);
    }

    /**
     * Static bridge to the private updateSwitchFlags for helper classes in this package.
     */
    static void updateSwitchFlagsFor(OldBookView view, boolean isCurlUp) {
        view.updateSwitchFlags(isCurlUp);
    }

    /** Whether the point lies in the middle fifth of the screen in both directions. */
    private boolean isInCenterZone(float x, float y) {
        float fifthHeight = screenHeight / 5.0F;
        float fifthWidth = screenWidth / 5.0F;
        return y >= 2.0F * fifthHeight && y <= fifthHeight * 3.0F && x >= 2.0F * fifthWidth && x <= 3.0F * fifthWidth;
    }

    /**
     * Handles touch in mode 1 (pageswitch). Down snapshots the current page into mCurPageBitmap
     * and checks whether a page exists on the curl side. Move cancels the tap past the touch slop.
     * Up either opens the menu, starts a tap turn, or lets pageswitch.onTouch decide. Returns
     * false only when an exception is caught.
     */
    private boolean handleSwitchTouch(MotionEvent event) {
        boolean handled = true;
        try {
            float touchY = event.getY();
            float touchX = event.getX();
            int action = event.getAction();

            // Cancel tap on significant movement
            if (action == 2 && tapPending) {
                int dx = (int) (touchX - downEvent.getX());
                int dy = (int) (touchY - downEvent.getY());
                if (dx * dx + dy * dy > mTouchSlopSquare) {
                    tapPending = false;
                }
            }

            // Handle tap release
            if (action == 1) {
                // A centre tap clears both missing-page flags and cancels the curl before the menu
                // shows.
                if (downInCenter && tapPending) {
                    syncSwitchFlags();
                    pageswitch.noDownPage = false;
                    pageswitch.noUpPage = false;
                    pageswitch.cancel();
                    fireShowMenuEvent();
                    return handled;
                } else if (tapPending) {
                    syncSwitchFlags();
                    // With tapAlwaysForward, a tap always asks for the next page whichever side
                    // the curl is on.
                    if (AppSettings.tapAlwaysForward) updateSwitchFlags(false);
                    else updateSwitchFlags(pageswitch.isCurlUp());
                    pageswitch.startTap(touchX, touchY);
                    invalidate();
                    return handled;
                }
            }

            // On touch down, save event and reset state
            if (action == 0) {
                if (downEvent != null) downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                tapPending = true;
                downInCenter = isInCenterZone(touchX, touchY);
                mCurPageBitmap.eraseColor(0);
                pageswitch.setTouchPoint(touchX + 0.01F, touchY + 0.01F);
                // pageswitch curls this bitmap snapshot, so it must be rendered before pageBitmap
                // is assigned.
                drawPage(mCurPageCanvas, false);
                pageswitch.pageBitmap = mCurPageBitmap;
                // Only the flag on the curl side is set here, from pageUp() or pageDown() on the
                // renderer; unlike getUpPage/getDownPage, no events fire.
                if (pageswitch.isCurlUp()) {
                    if (hasUpContent()) pageswitch.noUpPage = false;
                    else pageswitch.noUpPage = true;
                } else {
                    if (hasDownContent()) pageswitch.noDownPage = false;
                    else pageswitch.noDownPage = true;
                }
            }

            // Every event that reaches here goes to pageswitch. On release, a true result resolves
            // the flags and starts the turn animation; false clears both flags.
            boolean switchResult = pageswitch.onTouch(event, pageswitch.isCurlUp());
            if (event.getAction() == 1) {
                if (switchResult) {
                    syncSwitchFlags();
                    updateSwitchFlags(pageswitch.isCurlUp());
                    pageswitch.startAnimation();
                } else {
                    syncSwitchFlags();
                    pageswitch.noDownPage = false;
                    pageswitch.noUpPage = false;
                }
            }
            doinvalidate();
        } catch (Exception e) {
            // Any exception marks the event as not handled.
            handled = false;
        }
        return handled;
    }

    /**
     * For text, draws the background image if enabled, else the configured colour. For images, the
     * order is: the renderer's colour if getPix gives one, then the background image (only if both
     * image settings are on), then white, then the configured colour. The drawable is loaded once
     * with the application context and kept in backgroundDrawable.
     */
    private void drawBackground(Canvas canvas) {
        if (!isImage) {
            // Text background path
            try {
                if (AppSettings.useBackgroundImage) {
                    if (backgroundDrawable != null) backgroundDrawable.draw(canvas);
                    else {
                        backgroundDrawable = BackgroundLoader.load(getContext().getApplicationContext(), AppSettings.backgroundImage, 1);
                        if (backgroundDrawable != null) backgroundDrawable.draw(canvas);
                    }
                } else {
                    canvas.drawColor(AppSettings.backgroundColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Image background path
            try {
                // getPix returns 0 when there is no renderer colour or its alpha is zero, so 0
                // falls through to the settings.
                int pix = getPix();
                if (pix != 0) {
                    canvas.drawColor(pix);
                } else if (AppSettings.useBackgroundImage && AppSettings.useBackgroundImageForImages) {
                    if (backgroundDrawable != null) backgroundDrawable.draw(canvas);
                    else {
                        backgroundDrawable = BackgroundLoader.load(getContext().getApplicationContext(), AppSettings.backgroundImage, 1);
                        if (backgroundDrawable != null) backgroundDrawable.draw(canvas);
                    }
                } else if (AppSettings.isWhiteBackground()) {
                    // -1 as an ARGB int is opaque white.
                    canvas.drawColor(-1);
                } else {
                    canvas.drawColor(AppSettings.backgroundColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text variant of drawPageContent: no scale matrix and no transfer mode. It returns before
     * drawing the background when the renderer is null. The scrollbar is skipped in demomode or
     * when scrollline is null.
     */
    private void drawPageSimple(Canvas canvas, boolean skipBackground, boolean skipContent) {
        if (isOnPause || isBuilding || recycled || pageRenderer == null || canvas == null) return;
        canvas.save();
        if (!skipBackground) drawBackground(canvas);
        try {
            drawHead(canvas);
            drawTail(canvas);
            if (!skipContent) {
                canvas.save();
                int getheadheightraw = getheadheight();
                int gettailheightraw = gettailheight();
                canvas.clipRect(0, getheadheightraw, screenWidth,
                        screenHeight - gettailheightraw);
                pageRenderer.draw(canvas, mPaint, ishwaccess);
                canvas.restore();
            }
            if (AppSettings.showScrollBar && !demomode && scrollline != null)
                canvas.drawBitmap(scrollline, screenWidth - scrollline.getWidth(),
                        getheadheight() + pageRenderer.getScrollBarOffset(scrollline.getHeight(),
                                screenHeight - gettailheight() - getheadheight() - scrollline.getHeight()), mPaint);
            if (tunpagemode == 0 && pagestatus != 0) {
                if (pagestatus > 0) {
                    canvas.drawBitmap(tunpageup,
                            (float) (screenWidth - tunpageup.getWidth()) / 2,
                            getheadheight(), mPaint);
                } else {
                    canvas.drawBitmap(tunpagedown,
                            (float) (screenWidth - tunpagedown.getWidth()) / 2,
                            screenHeight - gettailheight() - tunpagedown.getHeight(), mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    /** Update the slide switch direction flags based on curl direction. */
    private void updateSwitchFlags(boolean isCurlUp) {
        if (isCurlUp) {
            if (getUpPage()) {
                pageswitch.noUpPage = false;
            } else {
                pageswitch.noUpPage = true;
            }
        } else {
            if (getDownPage()) {
                pageswitch.noDownPage = false;
            } else {
                pageswitch.noDownPage = true;
            }
        }
    }

    /** Ask the renderer for the previous page, if it is ready. */
    private boolean hasUpContent() {
        return pageRenderer != null && !isBuilding && pageRenderer.pageUp();
    }

    /**
     * Handles touch in modes 2 and 5 (pagego). touchPos follows Y in mode 5 and X in mode 2. The
     * sign of the drag delta sets direction: 1 for negative, 2 for positive. Returns false when
     * pagego is null or an exception is caught, and true otherwise.
     */
    private boolean handleGoTouch(MotionEvent event) {
        boolean handled = false;
        try {
            if (pagego == null)
                return false;
            float touchY = event.getY();
            float touchX = event.getX();
            int action = event.getAction();
            if (tunpagemode == 5)
                pagego.touchPos = touchY;
            else if (tunpagemode == 2)
                pagego.touchPos = touchX;
            // Cancel tap on significant movement
            if (action == 2) {
                // downEvent comes from the ACTION_DOWN that began this gesture.
                int dx = (int) (touchX - downEvent.getX());
                int dy = (int) (touchY - downEvent.getY());
                if (tapPending && dx * dx + dy * dy > mTouchSlopSquare)
                    tapPending = false;
                // While dragging, the direction changes only when the sign flips, and only
                // hasDownContent/hasUpContent are consulted, so no page events fire mid-drag.
                float go = pagego.getDelta();
                if (go < 0.0f) {
                    if (pagego.direction != 1) {
                        syncGoFlags();
                        pagego.direction = 1;
                        if (hasDownContent())
                            pagego.noDownPage = false;
                        else
                            pagego.noDownPage = true;
                    }
                } else if (go == 0.0f) {
                    syncGoFlags();
                    pagego.direction = 0;
                } else if (go > 0.0f && pagego.direction != 2) {
                    syncGoFlags();
                    pagego.direction = 2;
                    if (hasUpContent())
                        pagego.noUpPage = false;
                    else
                        pagego.noUpPage = true;
                }
            }
            // Handle tap release
            if (action == 1) {
                if (downInCenter && tapPending) {
                    syncGoFlags();
                    pagego.direction = 0;
                    // Zeroing both positions makes the drag delta zero, so nothing appears turned
                    // under the menu.
                    pagego.touchPos = pagego.downPos = 0.0f;
                    pagego.noDownPage = false;
                    pagego.noUpPage = false;
                    fireShowMenuEvent();
                    return true;
                }
                // A plain tap becomes a one-pixel drag: touchPos is set one unit before or after
                // downPos by screen half and tapAlwaysForward, and updateGoDirection reads the
                // sign before a 1000 ms animation.
                if (tapPending) {
                    if (tunpagemode == 5) {
                        if (touchY > screenHeight * 0.5) {
                            pagego.touchPos = pagego.downPos - 1.0f;
                        } else if (AppSettings.tapAlwaysForward) {
                            pagego.touchPos = pagego.downPos - 1.0f;
                        } else {
                            pagego.touchPos = pagego.downPos + 1.0f;
                        }
                    } else if (tunpagemode == 2) {
                        if (touchX > screenWidth * 0.5) {
                            pagego.touchPos = pagego.downPos - 1.0f;
                        } else if (AppSettings.tapAlwaysForward) {
                            pagego.touchPos = pagego.downPos - 1.0f;
                        } else {
                            pagego.touchPos = pagego.downPos + 1.0f;
                        }
                    }
                    syncGoFlags();
                    pagego.direction = 0;
                    updateGoDirection();
                    pagego.startAnimation(1000);
                    invalidate();
                    return true;
                }
            }
            // On touch down, save event and reset state
            if (action == 0) {
                // Stops any running slide and clears direction before the new gesture starts.
                pagego.abortAnimation();
                pagego.direction = 0;
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                tapPending = true;
                downInCenter = isInCenterZone(touchX, touchY);
                // prepare runs before downPos is recorded and the current page is rendered into
                // pagego.pageCanvas for the slide.
                pagego.prepare();
                if (tunpagemode == 5)
                    pagego.downPos = downEvent.getY();
                else if (tunpagemode == 2)
                    pagego.downPos = downEvent.getX();
                drawPage(pagego.pageCanvas, false);
            }
            // A true result means the gesture completes a turn: the direction is resolved and a
            // 400 ms animation starts.
            if (pagego.onTouch(event)) {
                syncGoFlags();
                pagego.direction = 0;
                updateGoDirection();
                pagego.startAnimation(400);
                invalidate();
                return true;
            }
            // Down is consumed so the following move and up events keep coming to this view.
            if (action == 0)
                return true;
            // A release that did not turn a page resets positions and flags.
            if (action == 1) {
                syncGoFlags();
                pagego.direction = 0;
                pagego.touchPos = pagego.downPos = 0.0f;
                pagego.noDownPage = false;
                pagego.noUpPage = false;
            }
            invalidate();
            handled = true;
        } catch (Exception e) {
        }
        return handled;
    }

    /** Clear the status bar tail area on the canvas to remove any residual content. */
    private void clearTailArea(Canvas canvas) {
        if (canvas != null) {
            canvas.save();
            canvas.clipRect(0, screenHeight - gettailheight(), screenWidth, screenHeight);
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.restore();
            drawTail(canvas);
        }
    }

    /**
     * Posts the turn task instead of turning inline; does nothing while there is no renderer or a
     * layout is running.
     */
    private void scheduleTurn(boolean isPrevious) {
        if (pageRenderer != null && !isBuilding && !isBuilding) {
            if (isPrevious) {
                post(turnPrevTask);
            } else {
                post(turnNextTask);
            }
        }
    }

    /** Ask the renderer for the next page, if it is ready. */
    private boolean hasDownContent() {
        return pageRenderer != null && !isBuilding && pageRenderer.pageDown();
    }

    /**
     * While the curl side has a page, the flag for the opposite side is checked again; a side
     * already marked missing is left unchanged.
     */
    private void syncSwitchFlags() {
        if (!pageswitch.isCurlUp() && !pageswitch.noDownPage) {
            if (hasUpContent()) pageswitch.noUpPage = false;
            else pageswitch.noUpPage = true;
        } else if (pageswitch.isCurlUp() && !pageswitch.noUpPage) {
            if (hasDownContent()) pageswitch.noDownPage = false;
            else pageswitch.noDownPage = true;
        }
    }

    /**
     * Same as syncSwitchFlags for pagego: direction 1 rechecks the up flag, direction 2 rechecks
     * the down flag, and direction 0 changes nothing.
     */
    private void syncGoFlags() {
        if (pagego.direction == 1 && !pagego.noDownPage) {
            if (hasUpContent()) pagego.noUpPage = false;
            else pagego.noUpPage = true;
        } else if (pagego.direction == 2 && !pagego.noUpPage) {
            if (hasDownContent()) pagego.noDownPage = false;
            else pagego.noDownPage = true;
        }
    }

    /** Analyze the drag delta and update pagego.direction (0 = none, 1 = next page, 2 = previous page),
     *  and resolve the missing-page flags accordingly. */
    final void updateGoDirection() {
        float delta = pagego.getDelta();
        if (delta < 0.0f) {
            if (pagego.direction != 1) {
                syncGoFlags();
                pagego.direction = 1;
                if (getDownPage())
                    pagego.noDownPage = false;
                else
                    pagego.noDownPage = true;
            }
        } else if (delta == 0.0f) {
            syncGoFlags();
            pagego.direction = 0;
        } else if (delta > 0.0f && pagego.direction != 2) {
            syncGoFlags();
            pagego.direction = 2;
            if (getUpPage())
                pagego.noUpPage = false;
            else
                pagego.noUpPage = true;
        }
    }

    /**
     * Returns true and fires the down event when the renderer advances. At the end it aborts
     * animation and fires the end event. Returns false with no event when the renderer is null or
     * building.
     */
    final boolean getDownPage() {
        boolean flag = false;
        if (pageRenderer != null && !isBuilding) {
            if (pageRenderer.pageDown()) {
                firePageDownEvent();
                flag = true;
            } else {
                abortAnimation();
                firePageEndEvent();
            }
        }
        return flag;
    }

    /**
     * Lays out the renderer again for the current size. The height is the screen minus head and
     * tail. Text uses the full width; images use the width inside the margins divided by
     * pageScale, e.g. (1080 − 40 − 40) / 1.0 = 1000. Afterwards it clears the cached bitmap,
     * resets pagestatus and restarts auto scroll from the head line.
     */
    private synchronized void getNewPage() {
        // Also returns while screenWidth is 10; synchronized together with the isBuilding check,
        // so a second call during layout returns at once.
        if (isBuilding || screenWidth == 10 || recycled) {
            return;
        }
        try {
            if (pageRenderer != null) {
                abortAnimation();
                isBuilding = true;
                initCanvas();
                if (!isImage) {
                    pageScale = AppSettings.textScale;
                    pageRenderer.layout(pageScale, screenWidth, (screenHeight - getheadheight() - gettailheight()), false);
                } else {
                    pageScale = AppSettings.textScale / 1.5f;
                    pageRenderer.layout(pageScale,
                            Math.round((screenWidth - AppSettings.marginLeft - AppSettings.marginRight) / pageScale),
                            (screenHeight - getheadheight() - gettailheight()), false);
                }
                if (mCurPageBitmap != null) {
                    mCurPageBitmap.eraseColor(0);
                }
                isBuilding = false;
                pagestatus = 0;
                if (AppSettings.autoScroll) {
                    stopmove = false;
                    pagestatus = 0;
                    currentlineposition = getheadheight();
                    if (!AppSettings.autoScrollPaused) {
                        stopmove = false;
                        postDelayed(autoScrollTask, speed);
                    }
                }
                refreshPage(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts the alpha byte: 0x00FFFFFF has alpha 0 and becomes 0, while 0x80FFFFFF is kept as
     * is.
     */
    private int getPix() {
        int color = 0;
        if (pageRenderer != null && !isBuilding) {
            color = pageRenderer.getBackgroundColor();
            // fully transparent colors count as no color
            if ((color >> 24 & 0xff) == 0) {
                color = 0;
            }
        }
        return color;
    }

    final boolean getUpPage() {
        boolean flag = false;
        if (pageRenderer != null && !isBuilding) {
            if (pageRenderer.pageUp()) {
                firePageUpEvent();
                flag = true;
            } else {
                abortAnimation();
                firePageTopEvent();
            }
        }
        return flag;
    }

    /**
     * Paints what lies under the turning page. If there is no page in that direction, only the
     * bands are drawn; otherwise the page content is drawn without the background. Modes other
     * than 1, 2 and 5 draw nothing.
     */
    @Override
    public void DrawNextTune(Canvas canvas) {
        switch (tunpagemode) {
            case 1 :
                if (!pageswitch.isCurlUp() && pageswitch.noDownPage) {
                    drawCurrentPage(canvas);
                } else if (pageswitch.isCurlUp() && pageswitch.noUpPage) {
                    drawCurrentPage(canvas);
                } else {
                    drawPage(canvas, true);
                }
                break;
            case 2 :
            case 5 :
                if (pagego.direction == 1 && pagego.noDownPage) {
                    drawCurrentPage(canvas);
                } else if (pagego.direction == 2 && pagego.noUpPage) {
                    drawCurrentPage(canvas);
                } else {
                    drawPage(canvas, true);
                }
                break;
            default :
                break;
        }
    }

    /**
     * Starts a zero-duration scroll of -2 px from the current offset, which computeScroll then
     * applies through the normal boundary checks.
     */
    public final void nudgeScroll() {
        try {
            abortAnimation();
            if (pageRenderer != null && mScroller != null) {
                mScroller.startScroll(0, Math.round(pageRenderer.getScrollOffset()), 0, -2, 0);
                refreshPage(true);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * In mode 1, re-renders mCurPageCanvas so the curl snapshot stays current. immediate calls
     * doinvalidate; otherwise postInvalidate, which Android allows from any thread.
     */
    public final void refreshPage(boolean immediate) {
        if ((isOnPause) || (isBuilding))
            return;
        try {
            switch (tunpagemode) {
                case 1 :
                    drawPage(mCurPageCanvas, false);
                    break;
                default :
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (immediate)
            doinvalidate();
        else
            postInvalidate();
    }

    /**
     * Modes 0, 3 and 4 step mScroller; mode 1 delegates to pageswitch and modes 2/5 to pagego.
     * Other modes return without drawing.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (pageRenderer == null || isBuilding) {
            return;
        }
        try {
            switch (tunpagemode) {
                case 0 :
                case 3 :
                case 4 :
                    Scroller scroller = mScroller;
                    if (scroller.computeScrollOffset()) {
                        int curY = scroller.getCurrY();
                        int maxY = pageRenderer.getMaxScroll();
                        int minY = pageRenderer.getMinScroll();
                        // Check if the scroll is out of the page range
                        if (curY >= maxY || curY <= minY) {
                            if (curY > 0) {
                                firePageTopEvent();
                            } else {
                                firePageEndEvent();
                            }
                            abortAnimation();
                            refreshPage(true);
                        } else { // The scroll is in range, move the view normally.
                            if (pageRenderer.scrollTo(curY)) {
                                firePageNormalEvent();
                                // Posts the invalidate instead of drawing at once, so the next
                                // frame continues the scroll.
                                refreshPage(false);
                            } else {
                                if (curY > 0) {
                                    firePageTopEvent();
                                } else {
                                    firePageEndEvent();
                                }
                                abortAnimation();
                            }
                        }
                    }
                    break;
                case 1 :
                    if (pageswitch != null) {
                        pageswitch.computeScroll(this);
                    }
                    break;
                case 2 :
                case 5 :
                    // When pagego reports true, touchPos snaps back to downPos, which makes the
                    // drag delta zero for the next gesture.
                    if (pagego != null && pagego.computeScroll(this)) {
                        pagego.touchPos = pagego.downPos;
                        refreshPage(true);
                    }
                    break;
                default :
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doPause() {
        // Set first so that refreshPage and the draw paths stop before the renderer pauses.
        isOnPause = true;
        abortAnimation();
        if (pageRenderer != null) {
            pageRenderer.pause();
        }
        super.doPause();
    }

    public int getCurrentLine() {
        if (pageRenderer == null || isBuilding)
            return 0;
        return pageRenderer.getCurrentLine();
    }

    public int getCurrentPosition() {
        if (pageRenderer == null || isBuilding)
            return 0;
        return pageRenderer.getCurrentPosition();
    }

    /**
     * The double progress is truncated, e.g. 42.87 becomes 42.
     */
    @Override
    public int getProgress() {
        if (pageRenderer == null || isBuilding)
            return 0;
        return (int) getdoubleProgress();
    }

    @Override
    public String getProgressString() {
        // Up to two decimals with trailing zeros dropped: 3.14159 gives "3.14" and 3.0 gives "3".
        java.text.NumberFormat numberformat = new DecimalFormat("####.##");
        return numberformat.format(getdoubleProgress());
    }

    @Override
    public double getdoubleProgress() {
        if (pageRenderer == null) {
            return 0;
        } else {
            return pageRenderer.getProgress();
        }
    }

    /**
     * Modes 1, 2 and 5 return false because onTouchEvent handles them itself. Modes 0, 3 and 4
     * stop any motion and redraw.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        switch (tunpagemode) {
            case 0 :
            case 3 :
            case 4 :
                abortAnimation();
                refreshPage(true);
                break;
            case 1 :
            case 2 :
            case 5 :
                return false;
            default :
                break;
        }
        return true;
    }

    /**
     * Before a renderer exists or during layout, only the background is drawn. Modes 0, 3 and 4
     * draw the page without the background; modes 1, 2 and 5 go through drawCanvasTunpage and
     * drawCanvasTunpage1. Auto scroll mode 2 adds a line at currentlineposition.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recycled)
            return;
        if (pageRenderer == null || isBuilding) {
            drawBackground(canvas);
            return;
        }
        try {
            if (DebugConfig.enabled) {
                if (AppSettings.debug)
                    DebugHelper.trace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (isImage) {
                canvas.save();
                try {
                    // The return happens inside try, so finally still restores the saved canvas.
                    if (isOnPause) {
                        return;
                    }
                    canvas.setDrawFilter(drawFilter);
                    switch (tunpagemode) {
                        case 0 :
                        case 3 :
                        case 4 :
                            drawPage(canvas, true);
                            break;
                        case 2 :
                        case 5 :
                            drawCanvasTunpage1(canvas, this);
                            break;
                        case 1 :
                            drawCanvasTunpage(canvas, this);
                            break;
                        default :
                            break;
                    }
                    if (AppSettings.autoScrollMode == 2) {
                        mPaint.setColor(AppSettings.lineColor);
                        if (isImage && AppSettings.isWhiteBackground()) {
                            // -16777216 as an ARGB int is opaque black, used for the line on white
                            // image backgrounds.
                            mPaint.setColor(-16777216);
                        }
                        if (DebugConfig.enabled) {
                            // With debug on, only a 10 px stub of the line is drawn instead of the
                            // full width.
                            if (AppSettings.debug)
                                canvas.drawLine(0.0F, currentlineposition, 10.0F, currentlineposition, mPaint);
                            else
                                canvas.drawLine(0.0F, currentlineposition, screenWidth, currentlineposition, mPaint);
                        } else
                            canvas.drawLine(0.0F, currentlineposition, screenWidth, currentlineposition, mPaint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    canvas.restore();
                }
                return;
            } else if (!isOnPause) {
                if (isBuilding) {
                    return;
                }
                canvas.save();
                switch (tunpagemode) {
                    case 0 :
                    case 3 :
                    case 4 :
                        drawPage(canvas, true);
                        break;
                    case 2 :
                    case 5 :
                        drawCanvasTunpage1(canvas, this);
                        break;
                    case 1 :
                        drawCanvasTunpage(canvas, this);
                        break;
                    default :
                        break;
                }
                if (AppSettings.autoScrollMode == 2) {
                    mPaint.setColor(AppSettings.lineColor);
                    if (DebugConfig.enabled) {
                        if (AppSettings.debug)
                            canvas.drawLine(0.0F, currentlineposition, 10.0F, currentlineposition, mPaint);
                        else
                            canvas.drawLine(0.0F, currentlineposition, screenWidth, currentlineposition, mPaint);
                    } else
                        canvas.drawLine(0.0F, currentlineposition, screenWidth, currentlineposition, mPaint);
                }
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 1, 2 and 5 ignore flings. Modes 3 and 4 turn a page. Mode 0 starts mScroller.fling
     * from the current offset, clamped to the renderer limits, with the velocity scaled by
     * flingVelocityScale; for example, 0.5 × -3000 gives -1500.
     */
    @Override
    public boolean onFling(MotionEvent event, MotionEvent event2, float xVelocity, float yVelocity) {
        if (pageRenderer == null || isBuilding) {
            return true;
        }
        switch (tunpagemode) {
            case 1 :
            case 2 :
            case 5 :
                return false;
            default :
                return true;
            case 3 :
            case 4 :
                if (!isEventMoved(event, event2)) {
                    return true;
                }
                // A fling below 500 px/s on both axes is ignored. Otherwise the dominant axis
                // decides, and a positive velocity on it schedules the previous page.
                if (Math.abs(xVelocity) > 500 || Math.abs(yVelocity) > 500) {
                    if (Math.abs(xVelocity) >= Math.abs(yVelocity)) {
                        if (xVelocity > 0) {
                            scheduleTurn(true);
                        } else {
                            scheduleTurn(false);
                        }
                    } else {
                        if (yVelocity > 0) {
                            scheduleTurn(true);
                        } else {
                            scheduleTurn(false);
                        }
                    }
                }
                return true;
            case 0 :
                int initialVelocityY = Math.round(AppSettings.flingVelocityScale * yVelocity);
                if (pageRenderer != null) {
                    int maxY = pageRenderer.getMaxScroll();
                    int minY = pageRenderer.getMinScroll();
                    mScroller.fling(0, pageRenderer.getScrollOffset(), 0, initialVelocityY, 0, 0, minY, maxY);
                    refreshPage(true);
                }
                return true;
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (pageRenderer == null || isBuilding) {
            return;
        }
        // Only in mode 0: a press in the upper half fires auto move 1 and one in the lower half
        // fires 2.
        if ((AppSettings.longPressAutoScroll || AppSettings.autoScroll) && tunpagemode == 0) {
            float screeMid = (float) (screenHeight / 2);
            if (event.getY() < screeMid) {
                fireAutoMoveEvent(1);
            } else {
                fireAutoMoveEvent(2);
            }
        }
    }

    /**
     * Only mode 0 scrolls, and only while |pagestatus| is below 2. Image drags are divided by
     * pageScale, so 30 px at 0.75 becomes 40. Text drags are multiplied by 1.1, so 30 becomes 33.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        if (event == null || event2 == null || pageRenderer == null || isBuilding) {
            return false;
        }
        switch (tunpagemode) {
            case 1 :
            case 2 :
            case 5 :
                return false;
            default :
                return true;
            case 3 :
            case 4 :
                return false;
            case 0 :
                if (Math.abs(pagestatus) < 2) {
                    if (isImage) {
                        int scaledDistY = Math.round(distanceY / pageScale);
                        scrollByOffset(scaledDistY);
                    } else {
                        scrollByOffset(Math.round(distanceY * 1.1F));
                    }
                }
                return true;
        }
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Modes 0 and 3 split the height into thirds. The top third goes back (forward with
     * tapAlwaysForward) and the bottom third goes forward. In the middle band, taps in the outer
     * fifths turn by half, and anything else opens the menu. Mode 4 applies the same rules across
     * the width. For example, on a 1920 px height, y 500 is below 640 and counts as the top third.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        abortAnimation();
        float thirdHeight = (float) screenHeight / 3;
        float thirdWidth = (float) screenWidth / 3;
        float fifthHeight = (float) screenHeight / 5;
        float fifthWidth = (float) screenWidth / 5;
        float touchX = event.getX();
        float touchY = event.getY();
        switch (tunpagemode) {
            case 0 :
            case 3 :
                if (touchY < 1 * thirdHeight) {
                    if (AppSettings.tapAlwaysForward) {
                        scheduleTurn(false);
                    } else {
                        scheduleTurn(true);
                    }
                } else if (touchY > 2f * thirdHeight) {
                    scheduleTurn(false);
                } else if (touchX < fifthWidth || touchX > 4 * fifthWidth) {
                    if (touchY < screenHeight / 2.0F && !AppSettings.tapAlwaysForward) {
                        scheduleTurn(true);
                    } else {
                        scheduleTurn(false);
                    }
                } else {
                    fireShowMenuEvent();
                }
                break;
            case 4 :
                if (touchX < 1 * thirdWidth) {
                    if (AppSettings.tapAlwaysForward) {
                        scheduleTurn(false);
                    } else {
                        scheduleTurn(true);
                    }
                } else if (touchX > 2 * thirdWidth) {
                    scheduleTurn(false);
                } else if (touchY < fifthHeight || touchY > 4 * fifthHeight) {
                    if (touchX < screenWidth / 2.0F && !AppSettings.tapAlwaysForward) {
                        scheduleTurn(true);
                    } else {
                        scheduleTurn(false);
                    }
                } else {
                    fireShowMenuEvent();
                }
                break;
            case 1 :
            case 2 :
            case 5 :
            default :
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Ignored while ischangepop is set, for a zero size, or when the size matches the stored
        // one, so getNewPage only runs on a real change.
        if (ischangepop)
            return;
        if (width == 0 || height == 0) {
            return;
        }
        if (width == screenWidth && height == screenHeight) {
            return;
        }
        String str = "onSizeChanged w=" + width + "  h=" + height + " oldw=" + oldWidth + " oldh=" + oldHeight;
        screenWidth = width;
        screenHeight = height;
        getNewPage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed until a renderer exists.
        if (pageRenderer == null) {
            return true;
        }
        // Any running animation stops on every touch event before dispatch.
        abortAnimation();
        switch (tunpagemode) {
            case 1 :
                return handleSwitchTouch(event);
            case 2 :
            case 5 :
                return handleGoTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBatinfo(String batinfo) {
        // Cached page canvases still hold the old tail, so the band is cleared and redrawn on them
        // before the superclass updates.
        this.batinfo = batinfo;
        try {
            switch (tunpagemode) {
                case 1 :
                    clearTailArea(mCurPageCanvas);
                    break;
                case 2 :
                case 5 :
                    if (pagego != null) clearTailArea(pagego.pageCanvas);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setBatinfo(batinfo);
    }

    public void setCurrentLine(int line) {
        if (pageRenderer != null && !isBuilding) {
            pageRenderer.setCurrentLine(line);
            // In mode 1 the cached curl bitmap is erased, and refreshPage draws it again at the
            // new line.
            if (tunpagemode == 1 && mCurPageBitmap != null)
                mCurPageBitmap.eraseColor(0);
            refreshPage(true);
        }
    }

    public void setCurrentPosition(int position) {
        if (pageRenderer != null && !isBuilding) {
            pageRenderer.setCurrentPosition(position);
            // Same as setCurrentLine: in mode 1 the stale curl snapshot is cleared before the
            // redraw.
            if (tunpagemode == 1)
                mCurPageBitmap.eraseColor(0);
            refreshPage(true);
        }
    }
}
