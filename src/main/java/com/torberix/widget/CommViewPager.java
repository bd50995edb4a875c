/*
 * Extends ViewPager so that, before each draw, it switches the shared ScreenUpdater to update mode
 * 1 when it is in any other mode, and refreshes itself on e-ink devices with the setting on.
 */
package com.torberix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.torberix.util.DeviceFlags;
import com.torberix.util.ScreenUpdater;
import com.torberix.vipimage.AppSettings;

public class CommViewPager extends ViewPager {

	public CommViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// The second test is already covered by the first, so this amounts to updateMode !=
			// 1.
			if (ScreenUpdater.updateMode != 1
					|| (ScreenUpdater.updateMode == 2))
				ScreenUpdater.applyUpdateMode(1, null);

			if (DeviceFlags.einkDevice && AppSettings.useElink == true) {
				ScreenUpdater.refreshView(this, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drawing sits outside the try, so a failed mode switch or refresh is printed and the
		// pages are still drawn.
		super.onDraw(canvas);
	}

}
