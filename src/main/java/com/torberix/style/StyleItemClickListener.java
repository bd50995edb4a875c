/*
 * Row-click handler for the style list. Clicking a style that isn't selected yet marks it
 * selected, writes its path to AppSettings.styleName and the "style" preference, calls
 * ContentStyle.reset, sets the application's forceNook flag and calls its loadStyle. Every click
 * then finishes the activity.
 */
package com.torberix.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;

class StyleItemClickListener implements AdapterView.OnItemClickListener {

	final StyleManageActivity activity;
	StyleItemClickListener(StyleManageActivity activity_in) {
		super();
		activity = activity_in;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		v.setSelected(true);
		activity.currentIndex = index;
		// The adapter position indexes activity.styles directly, so that list has to follow the
		// adapter's order.
		StyleItem item = (StyleItem) activity.styles.get(index);
		if(item != null){
			if(item.selected == false){
				SharedPreferences preferences = activity
						.getSharedPreferences("aareaderconfig",
								Context.MODE_PRIVATE);
				item.selected = true;
				AppSettings.styleName = item.path;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("style",
						item.path);
				// commit writes synchronously, so the choice is stored before the style is loaded
				// below.
				editor.commit();
				ContentStyle.reset();
				Logger.log("set waiteChange");
				((AareadApp)activity.getApplicationContext()).forceNook = true;
				((AareadApp)activity.getApplicationContext()).loadStyle();
			}
		}
		activity.finish();
	}	
}
