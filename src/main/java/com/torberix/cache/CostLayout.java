package com.torberix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The reading screen's frame: it paints the page background (a colour or a picture stretched over
 * the whole frame) under its children, unless drawing is switched off.
 */
public class CostLayout extends FrameLayout {
	private boolean useColor = true;
	private int color;
	private Bitmap bitmap;
	private boolean canDraw = true;
	private final Rect bounds = new Rect();

	public CostLayout(Context context) {
		super(context);
		// A FrameLayout skips onDraw unless this is cleared.
		setWillNotDraw(false);
	}

	public CostLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setBackground(boolean useColor, int color, Bitmap bitmap) {
		this.useColor = useColor;
		this.color = color;
		this.bitmap = bitmap;
		invalidate();
	}

	public void setCanDraw(boolean canDraw) {
		this.canDraw = canDraw;
		invalidate();
	}

	/** Lets go of the background picture; the colour stays. */
	public void release() {
		bitmap = null;
		useColor = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!canDraw) {
			return;
		}
		// A recycled picture cannot be drawn, so the colour is used instead.
		if (!useColor && bitmap != null && !bitmap.isRecycled()) {
			bounds.set(0, 0, getWidth(), getHeight());
			// A null source rectangle draws the whole picture, stretched to the frame.
			canvas.drawBitmap(bitmap, null, bounds, null);
		} else {
			canvas.drawColor(color);
		}
	}
}
