/*
 * Moves a point from a start to a final position over time. startScroll sets the path, and each
 * computeScrollOffset call updates currX and currY from the animation clock. Mode 0 follows a
 * viscous-fluid curve unless an Interpolator is given. Mode 1 is a decelerating motion clamped to
 * bounds, timed by flingDuration, a static value that loadFlingDuration sets from
 * AppSettings.moveSpeed and every instance shares.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class PageScroller {

	/**
	 * Stretches the 0..1 time fraction to 0..8 before the exponential curve is applied.
	 */
	private static float viscousScale = 8.0f;
	private static float flingDuration;
	private static float viscousNormalizer;

	static {
		// the normalizer must be 1 while it is being computed
		viscousNormalizer = 1.0f;
		// 800 is the same value moveSpeed 1 selects.
		flingDuration = 800.0f;
		// Dividing by the raw curve value at 1 makes a scroll at full time land at exactly 1.
		viscousNormalizer = 1 / viscousFluid(1.0f);
	}

	/**
	 * Below a stretched x of 1, x - (1 - e^-x) gives a slow start; above it, the curve eases up
	 * from the first branch's value at 1, e^-1, toward 1. Example: input 0.5 gives x = 4, and 1 -
	 * e^-3 ≈ 0.950, so 0.368 + 0.950 × 0.632 ≈ 0.969.
	 */
	private static float viscousFluid(float x) {
		x *= viscousScale;
		if (x < 1.0f) {
			x -= (1.0f - (float) Math.exp(-x));
		} else {
			float start = 0.36787945f;
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		return x * viscousNormalizer;
	}

	/**
	 * Sets the shared flingDuration: moveSpeed 0 gives 1600, 1 gives 800 and 2 gives 400; any
	 * other value keeps the previous duration.
	 */
	public static void loadFlingDuration() {
		switch (AppSettings.moveSpeed) {
		case 0:
			PageScroller.flingDuration = 1600.0f;
			break;
		case 1:
			PageScroller.flingDuration = 800.0f;
			break;
		case 2:
			PageScroller.flingDuration = 400.0f;
			break;
		}
	}

	private Interpolator interpolator;
	private int mode;
	private int startX;
	private int startY;
	private int finalX;
	private int finalY;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;
	private int currX;
	private int currY;
	private long startTime;
	private int duration;
	private float durationReciprocal;
	private float deltaX;
	private float deltaY;
	private boolean finished;
	private final float deceleration;
	private float velocity;
	private float xScale = 0.0f;
	private float yScale = 1.0f;

	public PageScroller(Context context) {
		this(context, null);
		loadFlingDuration();
	}

	public PageScroller(Context context, Interpolator interpolator) {
		this.finished = true;
		this.interpolator = interpolator;
		float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		// Scales deceleration by pixels per inch (density × 160) and the platform's scroll
		// friction.
		this.deceleration = 386.0878f * ppi * ViewConfiguration.getScrollFriction();
		loadFlingDuration();
	}

	/**
	 * Starts a mode-0 scroll by (dx, dy) over duration ms and replaces any scroll in progress.
	 * With a duration of 0, elapsed time is never below it, so the next computeScrollOffset jumps
	 * straight to the final point.
	 */
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		this.mode = 0;
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
		this.startX = startX;
		this.startY = startY;
		this.finalX = startX + dx;
		this.finalY = startY + dy;
		this.deltaX = (float) dx;
		this.deltaY = (float) dy;
		this.durationReciprocal = 1.0f / (float) this.duration;
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final int getCurrX() {
		return this.currX;
	}

	public final int getCurrY() {
		return this.currY;
	}

	/**
	 * Returns true on every call while a scroll was active, including the call that reaches the
	 * end; callers then read getCurrX and getCurrY. Example in mode 0: dx = 100 over 200 ms, at
	 * 100 ms the fraction is 0.5, the curve gives about 0.969, and currX = startX + 97.
	 */
	public boolean computeScrollOffset() {
		if (this.finished) {
			return false;
		} else {
			int timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);
			if (timePassed < this.duration) {
				switch (this.mode) {
				case 0:
					float sc = (float) timePassed * this.durationReciprocal;
					if (this.interpolator == null) {
						sc = viscousFluid(sc);
					} else {
						sc = this.interpolator.getInterpolation(sc);
					}

					this.currX = this.startX + Math.round(sc * this.deltaX);
					this.currY = this.startY + Math.round(sc * this.deltaY);
					break;
				case 1:
					// Elapsed ms is divided by flingDuration, so 1600 plays the same motion half
					// as fast as 800.
					float timePassedSeconds = (float) timePassed / PageScroller.flingDuration;
					float distance = this.velocity * timePassedSeconds - this.deceleration * timePassedSeconds * timePassedSeconds / 2.0f;
					this.currX = this.startX + Math.round(distance * this.xScale);
					this.currX = Math.min(this.currX, this.maxX);
					this.currX = Math.max(this.currX, this.minX);
					this.currY = this.startY + Math.round(distance * this.yScale);
					this.currY = Math.min(this.currY, this.maxY);
					this.currY = Math.max(this.currY, this.minY);
					// Clamping to min and max can reach the final point before duration ends, and
					// the scroll then finishes early.
					if (this.currX == this.finalX && this.currY == this.finalY) {
						this.finished = true;
					}
				}
			} else {
				this.currX = this.finalX;
				this.currY = this.finalY;
				this.finished = true;
			}

			return true;
		}
	}

	/**
	 * Jumps to the final point, so the next computeScrollOffset returns false.
	 */
	public void forceFinished() {
		this.currX = this.finalX;
		this.currY = this.finalY;
		this.finished = true;
	}
}
