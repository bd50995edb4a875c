/*
 * Click listener that calls finish on the given ColorConfig, whatever view was clicked.
 */
package com.torberix.config;

import android.view.View;

class ColorConfigClickListener implements View.OnClickListener {
	final ColorConfig config;
    ColorConfigClickListener(ColorConfig config){
    	this.config = config;
    }

	@Override
	public void onClick(View v) {
		config.finish();
	}
}
