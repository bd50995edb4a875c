package com.torberix.vipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Reading view for a comic chapter part: one picture fitted to the width between header and
 * tail, scrolled a screen at a time; the end of the picture fires the page-end event.
 */
public class ComicView extends PageEventSwitch {
	private Bitmap image;
	private int offset = 0;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public ComicView(Context context) {
		super(context);
	}

	public ComicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Opens the picture at path, at its end when toEnd is set (coming back from the next part).
	 */
	public void loadImage(String path, boolean toEnd, boolean redraw) {
		// The old picture is freed before the next one is decoded, so only one is held in memory.
		if (image != null)
			image.recycle();
		// decodeFile returns null for a file it cannot read, and then only background and tail are
		// drawn.
		image = BitmapFactory.decodeFile(path);
		isOnPause = false;
		// getMaxOffset depends on the new picture, so this must come after the decode.
		offset = toEnd ? getMaxOffset() : 0;
		if (redraw)
			refresh(true);
	}

	public void getNewPage() {
		refresh(true);
	}

	public void refresh(boolean redraw) {
		if (redraw)
			postInvalidate();
	}

	/** Height of the picture scaled to the view width, in view pixels. */
	private int getImageHeight() {
		if (image == null || image.getWidth() == 0)
			return 0;
		// A long multiply keeps tall pictures from overflowing int: 800x30000 at width 1080 gives
		// 40500.
		return (int) ((long) image.getHeight() * screenWidth / image.getWidth());
	}

	private int getPageHeight() {
		return screenHeight - getheadheight() - gettailheight();
	}

	private int getMaxOffset() {
		// This is 0 when the picture fits the page, so the first forward turn fires the page-end
		// event.
		return Math.max(0, getImageHeight() - getPageHeight());
	}

	/** Moves by one page; at either end the top or end event is fired instead. */
	public void turnPage(boolean forward) {
		int max = getMaxOffset();
		if (forward) {
			if (offset >= max) {
				firePageEndEvent();
				return;
			}
			// The last step is clamped so the final page ends exactly at the picture's bottom.
			offset = Math.min(max, offset + getPageHeight());
		} else {
			if (offset <= 0) {
				firePageTopEvent();
				return;
			}
			offset = Math.max(0, offset - getPageHeight());
		}
		firePositionChangedEvent();
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth = w;
		screenHeight = h;
		// Keeps offset in range after a resize, such as a rotation, that shortens the scroll span.
		offset = Math.min(offset, getMaxOffset());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (recycled || isOnPause)
			return;
		drawBackground(canvas);
		if (image != null && !image.isRecycled() && screenWidth > 0) {
			// Image pixels per view pixel; source rows are view offsets times this.
			float scale = (float) image.getWidth() / screenWidth;
			// On the last page the remaining picture can be shorter than the page, so only that
			// part is drawn.
			int visible = Math.min(getPageHeight(), getImageHeight() - offset);
			src.set(0, (int) (offset * scale), image.getWidth(), (int) ((offset + visible) * scale));
			dst.set(0, getheadheight(), screenWidth, getheadheight() + visible);
			canvas.drawBitmap(image, src, dst, mPaint);
		}
		drawTail(canvas);
	}

	/** A tap in the upper third goes back, in the lower third forward, elsewhere opens the menu. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float y = event.getY();
			if (y < screenHeight / 3f)
				turnPage(false);
			else if (y > screenHeight * 2 / 3f)
				turnPage(true);
			else
				fireShowMenuEvent();
		}
		// Returns true for every action, including DOWN, so the matching UP is delivered here.
		return true;
	}

	@Override
	public void doRecycle() {
		super.doRecycle();
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	@Override
	public int getPix() {
		return 0;
	}

	@Override
	public String getProgressString() {
		return myLocalFormatter.format(getdoubleProgress()) + "%";
	}

	@Override
	public int getProgress() {
		return (int) getdoubleProgress();
	}

	@Override
	public double getdoubleProgress() {
		int max = getMaxOffset();
		// A picture no taller than the page counts as fully read.
		return max == 0 ? 100.0 : offset * 100.0 / max;
	}
}
