package com.torberix.vipimage;

import android.graphics.Canvas;

/**
 * Draws the page that a page-turn animation uncovers, when the animator has no bitmap of it.
 */
public interface DrawCallback {
	void DrawNextTune(Canvas canvas);
}
