package com.torberix.lbook;

import android.content.Context;
import android.util.AttributeSet;

/**
 * TxtBook显示版面
 * 
 */
public class TxtBookView extends ReadView {

	/**
	 * Adds no behaviour of its own; everything comes from ReadView.
	 */
	public TxtBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
