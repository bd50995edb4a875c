package com.torberix.download.service;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The lock screen's slider: dragged to the right it follows the finger; let go past two thirds of
 * its width it unlocks, otherwise it slides back.
 */
public class SliderRelativeLayout extends RelativeLayout {
	/** Pixels per millisecond when sliding back. */
	static final float speed = 0.6f;
	static final int frameDelay = 15;

	int offset = 0;
	final Handler handler = new Handler();
	final Runnable slideBackTask = new SliderAnimator(this);
	private Handler mainHandler;
	private float downX;

	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops a slide back in progress, so the slider stays under the finger.
			handler.removeCallbacks(slideBackTask);
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Only rightward drags move it. Moving left of the starting point keeps it at 0.
			offset = Math.max(0, (int) (event.getX() - downX));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Integer math: with a width of 300, only an offset past 200 unlocks. Without a main
			// handler it always slides back.
			if (offset > getWidth() * 2 / 3 && mainHandler != null) {
				mainHandler.sendEmptyMessage(0);
			} else {
				handler.postDelayed(slideBackTask, frameDelay);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(Math.max(0, offset), 0);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
