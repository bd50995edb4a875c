/*
 * Provides a SurfaceView base for a reader page that loads reader settings, sizes one shared Paint
 * to the configured text scale, and draws a one-line header along the top and a footer along the
 * bottom, each split into three clipped text slots. Construction runs initView, which registers
 * the view as its own surface callback, squares the touch slop and derives lineHeight.
 * setupBuffers later reloads settings, chooses a software or hardware layer for the page mode, and
 * allocates the page bitmap plus a mode-specific back buffer, renderer or flipper. setHeaderText
 * caches the widths that drawHeader lays out from, and touch, start, page and surface events go to
 * every registered PageListener in list order.
 */
package com.torberix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.torberix.download.BitmapPool;
import com.torberix.util.TextTransform;
import com.torberix.vipimage.BitmapDrawer;
import com.torberix.vipimage.PageFlipper;
import com.torberix.vipimage.PageRenderer;
import com.torberix.vipimage.PageScroller;
import com.torberix.vipimage.ReaderSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for page views that handles common functionality like
 * headers, footers, and mode switches.
 */
public abstract class BasePageView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Used for bitmap allocation in setupBuffers and for header and footer placement; both
     * dimensions start at 10.
     */
    protected int viewWidth = 10;
    protected int viewHeight = 10;

    /**
     * Copied from ReaderSettings.pageMode in setupBuffers: mode 1 adds a back buffer and renderer,
     * mode 2 adds a page flipper, and modes 0, 3 and 4 get only the page bitmap.
     */
    protected int mode = 0;

    protected boolean enabled = true;
    /**
     * Static, so one canvas is shared by every instance of this class and each setupBuffers call
     * points it at that instance's newest pageBitmap; backCanvas below works the same way.
     */
    protected static Canvas pageCanvas;
    protected Bitmap pageBitmap;
    /**
     * Raw list whose elements are cast to PageListener at each dispatch, so an element of another
     * type throws ClassCastException when an event is sent.
     */
    public ArrayList listeners;
    protected long lastUpdateTime = 0;
    protected PageScroller loader;
    protected PageFlipper pageDrawer;
    protected static Canvas backCanvas;
    protected Bitmap backBitmap;
    protected PageRenderer renderer;
    protected SurfaceHolder surfaceHolder;
    protected Bitmap themeBitmapA = null;
    protected Bitmap themeBitmapB = null;
    protected Bitmap themeBitmapC = null;
    protected int defaultPadding = 30;
    protected boolean darkMode = false;
    /**
     * When true, the header and footer report zero height, are not drawn, and setupBuffers skips
     * reloading settings.
     */
    protected boolean hidden;
    /**
     * When set, setupBuffers applies a software layer whatever the page mode or acceleration
     * setting.
     */
    protected boolean useSoftwareLayer = false;
    protected String prefixText = "";
    protected String suffixText = "";
    protected Paint paint;
    protected int lineHeight = 16;
    /**
     * Incremented by touchDown, decremented by touchUp, and reset to zero by resetTouchCount,
     * cancelTouch and clearSwipe.
     */
    protected int touchCount = 0;
    /**
     * Set once the absolute touch count reaches 2; this class never sets it back to false.
     */
    protected boolean multiTouch = false;
    protected boolean ready = false;
    protected boolean locked = false;

    protected int frameCount = 0;

    /**
     * Length of the left header string at its last measurement; drawHeader measures again only
     * when the length changes, so a new string of the same length keeps the old width.
     */
    protected int headerLength;
    protected String headerLeft;
    protected String headerCenter;
    protected String headerRight;
    protected int headerLeftWidth;
    protected int headerCenterWidth;
    protected int headerRightWidth;

    /**
     * Same cache for the clock text: going from "9:59" to "10:00" changes the length from 4 to 5
     * and triggers a new measurement.
     */
    protected int timeLength;
    protected int timeWidth;
    protected String footerLeft;
    protected String footerRight;
    protected int footerLeftWidth;
    protected int footerRightWidth;
    /**
     * Paint's default size, kept so every rescale multiplies this base by textScale rather than
     * compounding on an already scaled size.
     */
    private float baseTextSize;
    /**
     * Square of the scaled touch slop; a slop of 8 px stores 64.
     */
    protected int touchSlopSquared;

    public BasePageView(Context context) {
        super(context);
        initView();
    }

    /**
     * darkMode is unboxed here, so passing null throws NullPointerException; the flag picks the
     * text color in drawClippedText and adds a DARKEN transfer mode in setupBuffers.
     */
    public BasePageView(Context context, AttributeSet attrs, Boolean darkMode) {
        super(context, attrs);
        this.darkMode = darkMode;
        initView();
    }

    public BasePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    // Abstract methods to be implemented by subclasses
    public abstract int getHeaderPrefix();
    /**
     * drawHeader puts this string before headerLeft, while setHeaderText measures with
     * getHeaderPrefix; when the two strings differ in length, drawHeader measures the left slot
     * again.
     */
    public abstract String getTitlePrefix();

    // Draws text with clipping to prevent overflow
    private void drawClippedText(Canvas canvas, String text, float x, float top, float right, float bottom) {
        // Saving first lets restore drop the clip; the paint color set below is not restored and
        // stays for later drawing.
        canvas.save();

        // Black is used only in dark mode when the black-text setting is on; every other case uses
        // ReaderSettings.textColor.
        if (darkMode) {
            if (ReaderSettings.useBlackText()) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(ReaderSettings.textColor);
            }
        } else {
            paint.setColor(ReaderSettings.textColor);
        }

        canvas.clipRect(x, top, right, bottom, Region.Op.INTERSECT);
        // Baseline sits 4 px above the slot bottom; in a slot from 0 to 24 the text baseline is at
        // 20.
        BitmapDrawer.drawText(canvas, text, x, bottom - 4, paint);
        canvas.restore();
    }

    // Handles layer type for hardware acceleration
    private void applyLayerType(int layer) {
        // Reflection lets this run on platforms whose View lacks setLayerType; a request for the
        // type already in use is skipped, and failures are only printed.
        try {
            if (currentLayerType() != layer) {
                View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, layer, paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getDeclaredMethod finds only methods declared on View itself, so an inherited setLayerType
     * would not count.
     */
    private boolean hasSetLayerType() {
        boolean cur = true;

        try {
            View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
        } catch (Exception e) {
            cur = false;
        }

        return cur;
    }

    /**
     * Returns 0, which is View.LAYER_TYPE_NONE, when the reflective call fails.
     */
    private int currentLayerType() {
        int cur = 0;

        try {
            cur = (int) View.class.getMethod("getLayerType").invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cur;
    }

    // Initializes the view and its components
    private void initView() {
        // Load settings if needed
        if (!hidden) {
            ReaderSettings.loadSettings(getContext());
        }

        this.surfaceHolder = getHolder();
        // Registering this view as the callback routes surfaceCreated to dispatchSurfaceReady.
        this.surfaceHolder.addCallback(this);

        this.loader = new PageScroller(getContext());
        this.listeners = new ArrayList();

        Context context = getContext();
        int scaledTouchSlop;
        // Without a context, the unscaled default slop is used instead of the display-scaled
        // value.
        if (context == null) {
            scaledTouchSlop = ViewConfiguration.getTouchSlop();
        } else {
            scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        this.touchSlopSquared = scaledTouchSlop * scaledTouchSlop;

        // Initialize paint
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Read before setTextSize below, so it holds the unscaled default.
        this.baseTextSize = this.paint.getTextSize();

        this.paint.setSubpixelText(true);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);

        // Theme bitmaps are fetched only here; setupBuffers does not reload them.
        this.themeBitmapA = ReaderSettings.getThemeBitmapA(getContext());
        this.themeBitmapB = ReaderSettings.getThemeBitmapB(getContext());
        this.themeBitmapC = ReaderSettings.getThemeBitmapC(getContext());

        // Calculate line height
        this.paint.setTextSize(this.baseTextSize * ReaderSettings.textScale);

        // ascent is negative, so the difference is the full glyph height: with ascent -15.2 and
        // descent 4.1 it is 19.3, and lineHeight becomes ceil(19.3) + 4 = 24.
        float top = this.paint.getFontMetrics().descent - this.paint.getFontMetrics().ascent;
        this.lineHeight = (int) (Math.ceil(top) + 4.0d);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public int getHeaderHeight() {
        // Zero height also makes drawFooter and drawHeader skip drawing, since they check the same
        // flags.
        return !ReaderSettings.showHeader || this.hidden ? 0 : this.lineHeight;
    }

    // Measures text width
    public int measureTextWidth(String text) {
        // Fractional widths are truncated, so 57.8 px becomes 57; null or empty text measures 0.
        return (text == null || text.length() == 0) ? 0 : (int) this.paint.measureText(text);
    }

    // Notifies listeners of page changes
    public void dispatchPageChanged(int page) {
        // Listeners are called in insertion order; adding or removing one during dispatch makes
        // the ArrayList iterator throw ConcurrentModificationException.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((PageListener) it.next()).onPageChanged(page);
        }
    }

    // Draws the header
    public void drawHeader(Canvas canvas) {
        // Skip if headers disabled or texts missing
        if (!ReaderSettings.showHeader || this.hidden) return;
        // All three parts must be set, so nothing draws until setHeaderText has run.
        if (this.headerLeft == null || this.headerCenter == null || this.headerRight == null) return;

        // Build header text with prefix
        String headerText = getTitlePrefix() + this.headerLeft;
        String headerTextB = this.headerCenter;
        String headerTextC = this.headerRight;

        // Update width if text changed
        if (this.headerLength != headerText.length()) {
            this.headerLeftWidth = measureTextWidth(headerText);
            this.headerLength = headerText.length();
        }

        // Calculate available width
        int availableWidth = this.viewWidth - this.headerLeftWidth - this.headerRightWidth;

        // Draw header parts with clipping
        drawClippedText(canvas, headerText, 0.0f, 0.0f, this.headerLeftWidth, getHeaderHeight());
        // The right slot is pinned to the right edge and clipped to its cached width.
        drawClippedText(canvas, headerTextC, (float) (this.viewWidth - this.headerRightWidth), 0.0f, (float) this.viewWidth, getHeaderHeight());

        // Center text if space allows
        if (availableWidth > this.headerCenterWidth) {
            int centerOffset = (availableWidth - this.headerCenterWidth) / 2;
            drawClippedText(canvas, headerTextB, (float) (this.headerLeftWidth + centerOffset), 0.0f, (float) (this.viewWidth - this.headerRightWidth - 2), getHeaderHeight());
        } else {
            drawClippedText(canvas, headerTextB, (float) (this.headerLeftWidth + 2), 0.0f, (float) (this.viewWidth - this.headerRightWidth - 2), getHeaderHeight());
        }
    }

    // Sets header text with the configured text conversion
    public void setHeaderText(String partA, String partB, String partC) {
        // Apply text conversion based on settings
        switch (ReaderSettings.textConvertMode) {
            case 0:
                this.headerLeft = partA;
                this.headerCenter = partB;
                this.headerRight = partC;
                break;
            case 1:
                this.headerLeft = TextTransform.convertPrimary(partA);
                this.headerCenter = TextTransform.convertPrimary(partB);
                this.headerRight = TextTransform.convertPrimary(partC);
                break;
            case 2:
                this.headerLeft = TextTransform.convertSecondary(partA);
                this.headerCenter = TextTransform.convertSecondary(partB);
                this.headerRight = TextTransform.convertSecondary(partC);
                break;
            default:
                this.headerLeft = partA;
                this.headerCenter = partB;
                this.headerRight = partC;
                break;
        }

        // Build full header text and calculate widths
        String fullHeader = getHeaderPrefix() + this.headerLeft;
        this.headerLength = fullHeader.length();
        this.headerLeftWidth = measureTextWidth(fullHeader);
        this.headerCenterWidth = measureTextWidth(partB);
        this.headerRightWidth = measureTextWidth(partC);
    }

    protected boolean isSwipe(MotionEvent startEvent, MotionEvent endEvent) {
        // A swipe is movement of more than 30 raw screen pixels on either axis: dx 31 with dy 0
        // qualifies, dx 30 with dy 30 does not, and a null event never does.
        return startEvent != null && endEvent != null && (Math.abs(endEvent.getRawX() - startEvent.getRawX()) > 30.0f || Math.abs(endEvent.getRawY() - startEvent.getRawY()) > 30.0f);
    }

    public int getFooterHeight() {
        return (!ReaderSettings.showFooter || this.hidden) ? 0 : this.lineHeight;
    }

    // Draws the footer with the current time
    public void drawFooter(Canvas canvas) {
        // Skip if footers disabled
        if (!ReaderSettings.showFooter || this.hidden) return;

        // Get current time
        String currentTime = "" + DateFormat.format("k:mm", System.currentTimeMillis());
        String pageInfo = this.footerLeft;
        String readingTime = this.footerRight;

        // footerLeft and footerRight, together with their cached widths, must be assigned before
        // the footer draws.
        if (currentTime == null || pageInfo == null || readingTime == null) return;

        // Update width if text changed
        if (this.timeLength != currentTime.length()) {
            this.timeWidth = measureTextWidth(currentTime);
            this.timeLength = currentTime.length();
        }

        // Calculate available width
        int availableWidth = this.viewWidth - this.timeWidth - this.footerRightWidth;

        // Draw footer parts with clipping
        drawClippedText(canvas, currentTime, 0.0f, (float) (this.viewHeight - getFooterHeight()), (float) this.timeWidth, (float) this.viewHeight);
        drawClippedText(canvas, readingTime, (float) (this.viewWidth - this.footerRightWidth), (float) (this.viewHeight - getFooterHeight()), (float) this.viewWidth, (float) this.viewHeight);

        // Center the middle text if space allows
        if (availableWidth > this.footerLeftWidth) {
            int centerOffset = (availableWidth - this.footerLeftWidth) / 2;
            drawClippedText(canvas, pageInfo, (float) (this.timeWidth + centerOffset), (float) (this.viewHeight - getFooterHeight()), (float) (this.viewWidth - this.footerRightWidth - 2), (float) this.viewHeight);
        } else {
            drawClippedText(canvas, pageInfo, (float) (this.timeWidth + 2), (float) (this.viewHeight - getFooterHeight()), (float) (this.viewWidth - this.footerRightWidth - 2), (float) this.viewHeight);
        }
    }

    // Clips the canvas to the page bounds when all buffers are ready
    protected void clipToPage(Canvas canvas) {
        // Validate parameters
        if (canvas == null || this.pageBitmap == null || this.pageBitmap.isRecycled() ||
                this.backBitmap == null || this.backBitmap.isRecycled() || this.renderer == null) {
            return;
        }

        canvas.save();
        canvas.clipRect(0, 0, this.viewWidth, this.viewHeight);
        canvas.restore();
    }

    // Invalidates the page
    public void invalidatePage() {
        // postInvalidate can be called from threads other than the UI thread.
        postInvalidate(0, 0, this.viewWidth, this.viewHeight);
    }

    // Releases the loader if it has not been released yet
    protected void releaseLoader() {
        // The isReleased check keeps release from running twice on the same loader.
        if (this.loader != null && !this.loader.isReleased()) {
            this.loader.release();
        }
    }

    // Initializes buffers based on mode
    protected void setupBuffers() {
        // Any exception during setup is printed and swallowed, which can leave some buffers
        // unallocated.
        try
        {
            // Load settings if needed
            if (!hidden) {
                ReaderSettings.loadSettings(getContext());
            }

            this.mode = ReaderSettings.pageMode;

            // Handle layer type for hardware acceleration
            try {
                // A software layer is chosen when useSoftwareLayer is set, when acceleration is
                // off, or when the mode is outside 0, 2, 3 and 4; otherwise a hardware layer is
                // chosen.
                if (hasSetLayerType()) {
                    if (useSoftwareLayer) {
                        // applyLayerType skips a type that is already current, so switching to the
                        // other type first forces the target layer to be applied again.
                        if (currentLayerType() == View.LAYER_TYPE_SOFTWARE) {
                            applyLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                        applyLayerType(View.LAYER_TYPE_SOFTWARE);
                    } else if (ReaderSettings.hardwareAcceleration) {
                        if (this.mode != 2 && this.mode != 0 && this.mode != 4 && this.mode != 3) {
                            if (currentLayerType() == View.LAYER_TYPE_SOFTWARE) {
                                applyLayerType(View.LAYER_TYPE_HARDWARE);
                            }
                            applyLayerType(View.LAYER_TYPE_SOFTWARE);
                        } else {
                            if (currentLayerType() == View.LAYER_TYPE_HARDWARE) {
                                applyLayerType(View.LAYER_TYPE_SOFTWARE);
                            }
                            applyLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                    } else {
                        if (currentLayerType() == View.LAYER_TYPE_SOFTWARE) {
                            applyLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                        applyLayerType(View.LAYER_TYPE_SOFTWARE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Size and lineHeight are recomputed because the settings reload above may have
            // changed textScale.
            this.paint.setTextSize(this.baseTextSize * ReaderSettings.textScale);

            float top = this.paint.getFontMetrics().descent - this.paint.getFontMetrics().ascent;
            this.lineHeight = (int) (Math.ceil(top) + 4.0d);

            // DARKEN keeps the darker of the source and destination pixels for everything drawn
            // later with this paint.
            if (this.darkMode) {
                this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            }

            this.pageBitmap = BitmapPool.createPageBitmap(this.viewWidth, this.viewHeight);
            // Color 0 is fully transparent, so every page buffer starts empty.
            this.pageBitmap.eraseColor(0);
            this.pageCanvas = new Canvas(this.pageBitmap);

            // Modes 0, 3 and 4 stop after the page bitmap; mode 1 adds the back bitmap and
            // renderer, and mode 2 adds the flipper.
            if (this.mode != 0 && this.mode != 3 && this.mode != 4) {
                if (this.mode == 1) {
                    this.backBitmap = BitmapPool.createBackBitmap(this.viewWidth, this.viewHeight);
                    this.backBitmap.eraseColor(0);
                    this.backCanvas = new Canvas(this.backBitmap);
                    this.renderer = new PageRenderer(getContext(), this.viewWidth, this.viewHeight);
                }

                if (this.mode == 2) {
                    this.pageDrawer = new PageFlipper(getContext(), this.viewWidth, this.viewHeight);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Touch event handling
    public void resetTouchCount() {
        this.touchCount = 0;
    }

    public void cancelTouch() {
        this.touchCount = 0;
    }

    public void touchDown() {
        // Reaching an absolute count of 2 flags multi-touch before listeners are notified.
        this.touchCount += 1;

        if (Math.abs(this.touchCount) >= 2)
            this.multiTouch = true;

        Iterator it = this.listeners.iterator();

        while (it.hasNext()) {
            ((PageListener) it.next()).onTouchDown(this);
        }
    }

    public void touchUp() {
        // Decrementing below zero is possible, so the check uses the absolute value and a count of
        // -2 also sets multiTouch.
        this.touchCount -= 1;

        if (Math.abs(this.touchCount) >= 2)
            this.multiTouch = true;

        Iterator it = this.listeners.iterator();

        while (it.hasNext()) {
            ((PageListener) it.next()).onTouchUp(this);
        }
    }

    public void clearSwipe() {
        this.touchCount = 0;
    }

    // Dispatches start event to listeners
    public void dispatchStart() {
        // Sends onStart to every listener in list order.
        Iterator it = this.listeners.iterator();

        while (it.hasNext()) {
            ((PageListener) it.next()).onStart();
        }
    }

    // Dispatches surface ready event to listeners
    public void dispatchSurfaceReady() {
        Iterator it = this.listeners.iterator();

        while (it.hasNext()) {
            ((PageListener) it.next()).onSurfaceReady();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {}

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Listeners learn that the surface exists here; surfaceChanged and surfaceDestroyed send
        // nothing.
        dispatchSurfaceReady();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}

}
