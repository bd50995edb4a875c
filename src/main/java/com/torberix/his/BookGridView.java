/*
 * GridView that paints a tiled background bitmap behind its cells in multi-column mode, sets its
 * column count from the screen width, and saves the three icon-mode flags to preferences. It also
 * reroutes redraw requests. When DeviceFlags.updateModeApi is set, and for the invalidate family
 * also DeviceFlags.einkDevice and AppSettings.useElink, each request goes through reflection to an
 * overload that takes one more int, the token returned by nextUpdateMode. Otherwise the standard
 * View method runs. The static columnCount, set by setMode, is shared by every instance and is the
 * usual token.
 */
package com.torberix.his;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.GridView;

import com.torberix.AareadApp;
import com.torberix.util.DeviceFlags;
import com.torberix.util.ScreenUpdater;
import com.torberix.vipimage.AppSettings;

import java.lang.reflect.Method;

public class BookGridView extends GridView {

    /**
     * Shared by all instances and changed only by setMode. It serves as the token that
     * nextUpdateMode returns on most calls.
     */
    public static int columnCount = 34;

    /**
     * Anti-aliasing and bitmap filtering smooth the background bitmap when it is scaled into each
     * tile.
     */
    private Paint bitmapPaint;

    private boolean multiColumn = true;

    public String label = "none";

    public boolean activeFlag = true;

    public boolean pendingFlag = false;

    /**
     * Counts redraw requests since the last reset, and is compared with AppSettings.updInterval.
     */
    private int invalidateCount = 0;

    private int defaultUpdateMode() {
        return nextUpdateMode(false);
    }

    // returns 34 once the counter passes AppSettings.updInterval, else the mode chosen by setMode
    private int nextUpdateMode(boolean fromPost) {
        // With updInterval 5, calls one to five return columnCount, and the sixth resets the count
        // to 0 and returns 34. So with this interval, every sixth request gets 34.
        invalidateCount++;
        if (invalidateCount > AppSettings.updInterval) {
            invalidateCount = 0;
            return 34;
        }
        return columnCount;
    }

    public BookGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        // An empty StateListDrawable holds no drawables, so no selection highlight is painted
        // under the cells.
        StateListDrawable sn = new StateListDrawable();
        setSelector(sn);
        setDrawSelectorOnTop(false);
    }

    /**
     * Mode 0 maps to 34, mode 1 to 3, and mode 2 to 5. Any other value leaves columnCount
     * unchanged.
     */
    public static void setMode(int mode) {
        if (mode == 0) {
            columnCount = 34;
        } else if (mode == 1) {
            columnCount = 3;
        } else if (mode == 2) {
            columnCount = 5;
        } else {
            return;
        }
    }

    /**
     * Sets the column count and then saves the favIcons, bookIcons and hisIcons flags.
     * Single-column mode always uses one column.
     */
    public void layoutColumns(Activity a, boolean multi) {
        multiColumn = multi;
        int columns = 1;
        if (multiColumn) {
            DisplayMetrics metrics = new DisplayMetrics();
            a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The screen width in dp is divided by a per-column width of 80 + threadMax +
            // 10*brightnessLevel, rounding down. For example, 1080 px at density 2.0 is 540 dp,
            // and with threadMax 40 and brightnessLevel 2 this gives 540/140, so 3 columns.
            int maxWidth = (int) (((int) (metrics.widthPixels / metrics.density)) / (80f + AppSettings.threadMax + 10f
                    * AppSettings.brightnessLevel));
            this.setCacheColorHint(Color.parseColor("#00000000"));
            this.setBackgroundColor(Color.TRANSPARENT);
            this.setFadingEdgeLength(0);
            // Above five, one column is dropped, so a result of 8 becomes 7. The next check raises
            // anything under 3 to 3.
            if (maxWidth > 5) {
                maxWidth--;
            }

            if (maxWidth < 3)
                maxWidth = 3;
            columns = maxWidth;
        } else {
            this.setCacheColorHint(Color.TRANSPARENT);
            this.setBackgroundColor(Color.TRANSPARENT);
        }
        this.setNumColumns(columns);
        try {
            // Preferences are written on every call. Any exception while saving is ignored, and
            // the column count is already set by then.
            SharedPreferences configSettings = a.getSharedPreferences("aareaderconfig", 0);
            SharedPreferences.Editor prefsPrivateEditor = configSettings.edit();
            prefsPrivateEditor.putBoolean("ishisicons", AppSettings.hisIcons);
            prefsPrivateEditor.putBoolean("isbookicons", AppSettings.bookIcons);
            prefsPrivateEditor.putBoolean("isfavicons", AppSettings.favIcons);
            prefsPrivateEditor.commit();
        } catch (Exception ex) {

        }
	}

	public boolean isMultiColumn() {
        return multiColumn;
    }

    /**
     * Draws the background tiles before super.dispatchDraw, so the cells are painted over them.
     * Any exception is logged, and if it is thrown before the super call, the children are not
     * drawn for that frame.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            if (multiColumn) {
                // The application context must be an AareadApp, because its scaledWidth and
                // scaledHeight give the tile size.
                AareadApp aa = (AareadApp) getContext().getApplicationContext();
                Bitmap b = AareadApp.pageBitmap;
                if (b != null) {

                    // The tiles start at the first child's top, which is negative after scrolling,
                    // so the background moves with the content.
                    int ts = 0;
                    if (getChildCount() > 0) {
                        ts = this.getChildAt(0).getTop();
                    }

                    int w = aa.scaledWidth;
                    int h = aa.scaledHeight;
                    int ww = this.getWidth();
                    int wh = this.getHeight();
                    Rect srcRect = new Rect(0, 0, 0, 0);
                    // tile the background bitmap, scrolling with the first child
                    for (int dh = ts; dh < wh; dh += h) {

                        for (int dw = 0; dw < ww; dw += w) {
                            srcRect.set(dw, dh, dw + w, dh + h);
                            // A null source rectangle draws the whole bitmap, scaled into each w
                            // by h destination rectangle.
                            canvas.drawBitmap(b, null, srcRect, bitmapPaint);
                        }
                    }
                }
            }
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidate() {
        try {
            // Only on an e-ink device with useElink does this path change anything. Without
            // updateModeApi, ScreenUpdater.refreshView runs and the normal invalidate still
            // follows.
            if (DeviceFlags.einkDevice && AppSettings.useElink) {
                if (DeviceFlags.updateModeApi) {

                    // device-specific overload that takes an extra update mode
                    Class<?> partypes[] = new Class[1];
                    partypes[0] = Integer.TYPE;
                    // Each reflective redraw request advances the counter in nextUpdateMode.
                    int token = defaultUpdateMode();

                    try {
                        // getClass is final, so super.getClass() is this object's runtime class.
                        // getMethod finds a public overload declared anywhere up the class
                        // hierarchy.
                        Method method = super.getClass().getMethod("invalidate",
                                partypes);
                        Object arglist[] = new Object[1];
                        arglist[0] = new Integer(token);
                        method.invoke(this, arglist);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // Returns even when the lookup or the call failed, so in that case no
                    // invalidation takes place.
                    return;
                }

                ScreenUpdater.refreshView(this, false);
            }

            super.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        try {
            // The same three conditions as in invalidate(), but here, without updateModeApi, the
            // call goes straight to the standard method with no ScreenUpdater step.
            if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.updateModeApi) {

                int token = defaultUpdateMode();
                try {
                    Class<?> partypes1[] = new Class[5];
                    partypes1[0] = Integer.TYPE;
                    partypes1[1] = Integer.TYPE;
                    partypes1[2] = Integer.TYPE;
                    partypes1[3] = Integer.TYPE;
                    partypes1[4] = Integer.TYPE;
                    Method method = super.getClass().getMethod("invalidate",
                            partypes1);
                    Object arglist[] = new Object[5];
                    arglist[0] = new Integer(l);
                    arglist[1] = new Integer(t);
                    arglist[2] = new Integer(r);
                    arglist[3] = new Integer(b);
                    arglist[4] = new Integer(token);

                    // The four bounds are passed through unchanged, followed by the mode token.
                    method.invoke(this, arglist);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return;
            }
            super.invalidate(l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidate(Rect r) {
        try {
            // Same routing as the other invalidate overloads: the rectangle and the token go to an
            // invalidate(Rect, int) overload.
            if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.updateModeApi) {

                int token = defaultUpdateMode();
                try {
                    Class<?> partypes1[] = new Class[2];
                    partypes1[0] = Rect.class;
                    partypes1[1] = Integer.TYPE;
                    Method method = super.getClass().getMethod("invalidate",
                            partypes1);
                    Object arglist[] = new Object[2];
                    arglist[0] = r;
                    arglist[1] = new Integer(token);

                    method.invoke(this, arglist);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return;
            }
            super.invalidate(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        try {
            // Same routing for drawable invalidation, through an invalidateDrawable(Drawable, int)
            // overload.
            if (DeviceFlags.einkDevice && AppSettings.useElink && DeviceFlags.updateModeApi) {

                int token = defaultUpdateMode();
                try {
                    Class<?> partypes1[] = new Class[2];
                    partypes1[0] = Drawable.class;
                    partypes1[1] = Integer.TYPE;
                    Method method = super.getClass().getMethod(
                            "invalidateDrawable", partypes1);
                    Object arglist[] = new Object[2];
                    arglist[0] = drawable;
                    arglist[1] = new Integer(token);

                    method.invoke(this, arglist);

                } catch (Exception e) {
                    e.printStackTrace();

                }
                return;
            }
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postInvalidate() {

        // Unlike the invalidate overrides, the post variants check only updateModeApi, not the
        // e-ink and useElink settings. Reflection failures are caught and logged, and nothing is
        // posted.
        if (DeviceFlags.updateModeApi) {

            int token = defaultUpdateMode();
            try {
                Class<?> partypes1[] = new Class[1];
                partypes1[0] = Integer.TYPE;

                Method method = super.getClass().getMethod("postInvalidate",
                        partypes1);
                Object arglist[] = new Object[1];
                arglist[0] = new Integer(token);

                method.invoke(this, arglist);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return;
        }
        super.postInvalidate();
    }

    @Override
    public void postInvalidate(int l, int t, int r, int b) {

        if (DeviceFlags.updateModeApi) {

            // Calls nextUpdateMode directly with true, where the other overrides go through
            // defaultUpdateMode. Both advance the same counter.
            int token = nextUpdateMode(true);
            try {
                Class<?> partypes1[] = new Class[5];
                partypes1[0] = Integer.TYPE;
                partypes1[1] = Integer.TYPE;
                partypes1[2] = Integer.TYPE;
                partypes1[3] = Integer.TYPE;
                partypes1[4] = Integer.TYPE;
                Method method = super.getClass().getMethod("postInvalidate",
                        partypes1);
                Object arglist[] = new Object[5];
                arglist[0] = new Integer(l);
                arglist[1] = new Integer(t);
                arglist[2] = new Integer(r);
                arglist[3] = new Integer(b);
                arglist[4] = new Integer(token);

                method.invoke(this, arglist);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return;
        }

        super.postInvalidate(l, t, r, b);
    }

    @Override
    public void postInvalidateDelayed(long delayMilliseconds) {

        if (DeviceFlags.updateModeApi) {

            // The delay is boxed as a Long to match the long parameter of the
            // postInvalidateDelayed(long, int) overload.
            int token = nextUpdateMode(true);
            try {
                Class<?> partypes1[] = new Class[2];
                partypes1[0] = Long.TYPE;
                partypes1[1] = Integer.TYPE;
                Method method = super.getClass().getMethod(
                        "postInvalidateDelayed", partypes1);
                Object arglist[] = new Object[2];
                arglist[0] = new Long(delayMilliseconds);
                arglist[1] = new Integer(token);

                method.invoke(this, arglist);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return;
        }

        super.postInvalidateDelayed(delayMilliseconds);
    }

    @Override
    public void postInvalidateDelayed(long delayMilliseconds, int left, int top, int right, int bottom) {

        if (DeviceFlags.updateModeApi) {

            // Looks up an overload with the delay, the four bounds and the token, six parameters
            // in all.
            int token = nextUpdateMode(true);
            try {
                Class<?> partypes1[] = new Class[6];
                partypes1[0] = Long.TYPE;
                partypes1[1] = Integer.TYPE;
                partypes1[2] = Integer.TYPE;
                partypes1[3] = Integer.TYPE;
                partypes1[4] = Integer.TYPE;
                partypes1[5] = Integer.TYPE;
                Method method = super.getClass().getMethod(
                        "postInvalidateDelayed", partypes1);
                Object arglist[] = new Object[6];
                arglist[0] = new Long(delayMilliseconds);
                arglist[1] = new Integer(left);
                arglist[2] = new Integer(top);
                arglist[3] = new Integer(right);
                arglist[4] = new Integer(bottom);
                arglist[5] = new Integer(token);

                method.invoke(this, arglist);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return;
        }

        // Without updateModeApi, the delayed request for the region is posted through the standard
        // View method.
        super.postInvalidateDelayed(delayMilliseconds, left, top, right, bottom);
    }

}
