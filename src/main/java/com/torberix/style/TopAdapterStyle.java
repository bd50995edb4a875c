/*
 * Caches a view style from the "sitTop" section of topAdapter.json: a background drawable, a text
 * color list and a text size, all held in static fields. load parses the file once and fills them;
 * apply copies them onto a container view and the txtBookIndex text view. config acts as the
 * loaded flag, so clear must come before load after a style change, and apply does nothing until
 * load has succeeded.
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

public class TopAdapterStyle extends StyleHelper
{
	
	/**
	 * Set once the file parses, even if loadStyle fails, so load won't retry until clear resets
	 * it.
	 */
	public static JsonObject config = null;
	public static Drawable background = null;
	public static ColorStateList textColor = null;
	public static int textSize = 0;

	
	public TopAdapterStyle () {
	}
	
	/**
	 * Recycles the cached background and resets the rest, so the next load re-reads the file.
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
	
	public static void apply (Context context, View topz, TextView txtBookIndex) {	
		if (config == null) return;
		setBackground (topz, background);
		if (txtBookIndex != null) {
			if (textColor != null) txtBookIndex.setTextColor(textColor);
			// A "txtSize" of 12 becomes 12 scaled pixels; the default of 0 leaves the size from
			// the layout.
			if (textSize > 0) txtBookIndex.setTextSize(textSize);
		}
	}
	
	private static void loadStyle (Context context, JsonObject config, Boolean isBuiltInStyle, String prefix) {	  
		try {
			JsonObject jslItem;
			// BookTopStyle and SitTopChildStyle parse this same file for their own sections; only
			// "sitTop" is read here.
			jslItem = config.optJsonObject("sitTop");
			if (jslItem != null) {
				JsonObject jsonObject;
				jsonObject = jslItem.optJsonObject("backGround");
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
