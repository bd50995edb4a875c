/*
 * Forwards every touch on a ShuWebView to its gesture detector and returns the detector's result
 * as the listener's answer.
 */
package com.torberix.shu;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener
{
	final ShuWebView webView;

	WebViewTouchListener(ShuWebView shuWebView)
	{
		this.webView = shuWebView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		return webView.gestureDetector.onTouchEvent(e);
	}
}
