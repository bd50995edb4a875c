/*
 * Caches the look of a view from the "bookTop" section of topAdapter.json in static fields. load
 * parses the file once and builds a background drawable, a text color list and a text size; apply
 * then copies these onto a given view and title. config doubles as the loaded flag, so after a
 * style change clear must run before load, and apply does nothing until load has succeeded.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class BookTopStyle extends StyleHelper
{
	
	/**
	 * Becomes non-null as soon as the file parses, even if loadStyle then fails, so load won't try
	 * again until clear resets it.
	 */
	public static JsonObject config = null;
	public static Drawable background = null;
	public static ColorStateList textColor = null;
	public static int textSize = 0;
		
	public BookTopStyle () {
	}
	
	/**
	 * Recycles the cached background through recycleDrawable and resets every field, so the next
	 * load reads the file again.
	 */
	public static void clear () {	
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		textColor = null;
		textSize = 0;
		config = null;					
	}
	
	public static void load (Context context) {
		if (config != null) return;	
		AareadApp app = (AareadApp)context.getApplicationContext();
		if (app == null) return;
		boolean isBuiltInStyle = AareadApp.isBuiltInStyle;
		String prefix = "";
		prefix = AareadApp.styleName + "/";
		// styles that are not built in are read from the cache folder
		if (false == isBuiltInStyle) {
			prefix = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}	
		InputStream is = openStream(context, isBuiltInStyle, prefix + "topAdapter.json");
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			config = new JsonObject(bis);
			bis.close();
			is.close();

			loadStyle (context, config, isBuiltInStyle, prefix);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public static void apply (Context context, View topz, TextView title) {	
		if (config == null) return;
		setBackground (topz, background);
		if (title != null) {
			if (textColor != null) title.setTextColor(textColor);
			// A "txtSize" of 14 becomes setTextSize(14), which TextView treats as 14 scaled
			// pixels; the default of 0 leaves the size set by the layout.
			if (textSize > 0) title.setTextSize(textSize);
		}
	}
	
	private static void loadStyle (Context context, JsonObject config, Boolean isBuiltInStyle, String prefix) {	  
		try {
			JsonObject jslItem;
			jslItem = config.optJsonObject("bookTop");
			if (jslItem != null) {
				JsonObject jsonObject;
				jsonObject = jslItem.optJsonObject("backGround");
				// The null check on background keeps an existing drawable instead of building a
				// second one.
				if ((jsonObject != null) && (background == null)) {
					background = createStateDrawable (context, isBuiltInStyle, prefix, jsonObject);
				}
				jsonObject = jslItem.optJsonObject("txtColor");
				if (jsonObject != null) {
					textColor = createColorStateList(jsonObject);
				}
				textSize = jslItem.optInt("txtSize", 0);
			}
		} catch (Exception e) {
			
		}	
	}
	private static void setBackground (View view, Drawable d) {
		if (view == null)  return;
		if (d == null) return;
		view.setBackgroundDrawable(d);
	}	
}
