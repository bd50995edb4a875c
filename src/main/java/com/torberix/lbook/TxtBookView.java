package com.torberix.lbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torberix.vipimage.AppSettings;

/**
 * TxtBook显示版面
 * 
 */
public class TxtBookView extends ReadView {

	/**
	 * Built as a ReadView.
	 */
	public TxtBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Paints the layout around the page in the colour of the current background.
	 */
	public void paintBackGround(ViewGroup layout) {
		layout.setBackgroundColor(AppSettings.bgColorIndex);
	}
}
