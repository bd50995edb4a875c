/*
 * Click listener that calls finish on the given ColorConfigNight, whatever view was clicked.
 */
package com.torberix.config;

import android.view.View;

class ColorConfigNightClickListener implements View.OnClickListener {
	final ColorConfigNight config;
	ColorConfigNightClickListener(ColorConfigNight config){
    	this.config = config;
    }

	@Override
	public void onClick(View v) {
		config.finish();
	}
}
