/*
 * Caches a view style read from the "sitTopChild" section of topAdapter.json: a background, a text
 * background, a text color list and a text size. load parses the file once and fills the static
 * fields; apply copies them onto a container view and its tabName text view. config is the loaded
 * flag, so clear must come before load after a style change, and apply does nothing until load has
 * succeeded.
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

public class SitTopChildStyle extends StyleHelper
{
	
	/**
	 * Set as soon as the file parses, even if loadStyle then fails, so load won't retry until
	 * clear resets it.
	 */
	public static JsonObject config = null;	
	public static Drawable background = null;
	public static Drawable textBackground = null;
	public static ColorStateList textColor = null;
	public static int textSize = 0;


	public SitTopChildStyle () {
	}
	
	/**
	 * Both drawables go through recycleDrawable, while the color list and size are simply reset.
	 */
	public static void clear () {
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		if (textBackground != null) {
			recycleDrawable(textBackground);
			textBackground = null;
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
	
	public static void apply (Context context, View topz, TextView tabName) {
		if (config == null) return;
		setBackground(topz, background);
		if (tabName != null) {
			if (textColor != null) tabName.setTextColor(textColor);
			// A "txtSize" of 16 becomes 16 scaled pixels; the default of 0 keeps the layout size.
			if (textSize > 0) {
				tabName.setTextSize(textSize);
			}
			// The text background is set on tabName itself, apart from the background set on topz.
			setBackground(tabName, textBackground);
		}		
	}
	
	private static void loadStyle (Context context, JsonObject config, Boolean isBuiltInStyle, String prefix) {	  
		try {
			JsonObject jslItem;
			jslItem = config.optJsonObject("sitTopChild");
			if (jslItem != null) {
				JsonObject jsonObject;
				jsonObject = jslItem.optJsonObject("backGround");
				// An existing drawable is kept, so a second loadStyle call won't replace it; the
				// color list and size, by contrast, are overwritten.
				if ((jsonObject != null) && (background == null)) {
					background = createStateDrawable (context, isBuiltInStyle, prefix, jsonObject);					
				}
				jsonObject = jslItem.optJsonObject("txtColor");
				if (jsonObject != null) {
					textColor = createColorStateList(jsonObject);
				}
				jsonObject = jslItem.optJsonObject("txtBackGround");
				if ((jsonObject != null) && (textBackground == null)) {
					textBackground = createStateDrawable (context, isBuiltInStyle, prefix, jsonObject);	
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
