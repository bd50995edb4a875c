/*
 * Provides a Button whose two drawing passes catch and discard any exception thrown by the
 * standard Button drawing, so a failure ends that pass quietly instead of propagating.
 */
package com.torberix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class BuffButton extends Button {

	public BuffButton(Context context) {
		super(context);
	}

	public BuffButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BuffButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		// An exception from the full draw pass is dropped without being logged.
		try {
			super.draw(canvas);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The content-only pass follows the same discard rule.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}
	}
}
