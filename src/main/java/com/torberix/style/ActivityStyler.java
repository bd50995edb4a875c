/*
 * Reads a style's topActivity.json and applies it to one window: a background view, a bottom
 * banner with two buttons, a top banner with its title, and the list. applyTopStyle finds the
 * style directory, parses the JSON once and passes the same object to each banner helper. Each
 * helper reads its own section and hands the work to the StyleHelper routines. Each helper also
 * catches its own errors, so a missing view or section leaves only that part unstyled.
 */
package com.torberix.style;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ActivityStyler extends StyleHelper {
	/**
	 * Updated from the "lightStatus" key on every successful parse, and true when the key is
	 * absent. If the descriptor can't be read, it keeps its previous value.
	 */
	public static boolean lightStatus = true;
	public static void applyTopStyle(Context context, Window mWindow) {
		AareadApp aarApp = (AareadApp) context.getApplicationContext();
		if(aarApp == null) {
			return;
		}
		// Built-in styles are read from assets under "<styleName>/", others from the cache folder.
		// For example, styleName "blue" with appPath "/sdcard/app" reads
		// "/sdcard/app/cache/blue/topActivity.json".
		Boolean isBuilt = aarApp.isBuiltInStyle;
		String dirStr = aarApp.styleName + "/";
		if (!isBuilt) {
			dirStr = AppSettings.appPath + "/cache/" + aarApp.styleName + "/";
		}
		// openStream returns null for a missing file; the close call below then throws at the
		// latest, and the catch skips all styling.
		InputStream isstr = StyleHelper.openStream(context, isBuilt,
				dirStr + "topActivity.json");

		try {
			BufferedInputStream buffStream = new BufferedInputStream(isstr);
			JsonObject json = new JsonObject(buffStream);
			buffStream.close();
			isstr.close();
			lightStatus = json.optBoolean("lightStatus", true);
			// The background goes first, then the bottom banner, the top banner and the list.
			applyBackground(context, isBuilt, dirStr, json, mWindow.findViewById(R.id.top_background));
			applyBottomBanner(context, mWindow, json, isBuilt, dirStr);
			applyTopBanner(context, mWindow, json, isBuilt, dirStr);
			applyListBanner(context, mWindow, json, isBuilt, dirStr);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Takes the view with the platform list id; if no such view exists, applyListStyle receives
	 * null and returns at once.
	 */
	private static void applyListBanner(Context context, Window mWindow, JsonObject json, Boolean isBuilt, String dirStr) {
		ListView lView = null;
		try{
			// findViewById gives null rather than throwing, so this catch only sees a failed cast,
			// such as a non-list view carrying this id.
			lView = (ListView) mWindow.findViewById(android.R.id.list);
		}catch(Exception exc){
			exc.printStackTrace();
			return;
		}
		try {
			JsonObject listBanner = json.optJsonObject("listBanner");
			if (listBanner != null) {
				applyListStyle(context, isBuilt, lView, listBanner, dirStr);
			}
		} catch (Exception exc) {
		}
	}

	/**
	 * The "topBanner" background goes on the top_banner group, and its "headTitle" object styles
	 * the top_title text.
	 */
	private static void applyTopBanner(Context context, Window mWindow, JsonObject json, Boolean isBuilt, String dirStr) {
		TextView topTitle = null;
		ViewGroup topBanner = null;
		try{
			topTitle = (TextView) mWindow.findViewById(R.id.top_title);	
			topBanner = (ViewGroup) mWindow.findViewById(R.id.top_banner);
		}catch(Exception exc){
			exc.printStackTrace();
			return;
		}
		try {
			JsonObject bBanner = json.optJsonObject("topBanner");
			if (bBanner != null) {
				applyBackground(context, isBuilt, dirStr, bBanner, topBanner);
				JsonObject titleJson = bBanner.optJsonObject("headTitle");
				if (titleJson != null) {
					applyTextStyle(context, isBuilt, topTitle, titleJson, dirStr);
				}
			}
		} catch (Exception exc) {
		}
	}

	private static void applyBottomBanner(Context context, Window mWindow, JsonObject json, Boolean isBuilt, String dirStr) {
		Button middleButton = null;
		Button leftButton = null;
		ViewGroup bottomBanner = null;
		try {
			bottomBanner = (ViewGroup) mWindow.findViewById( R.id.bottom_banner);
			leftButton = (Button) mWindow.findViewById(R.id.ty_left_select_button);
			middleButton = (Button) mWindow.findViewById(R.id.ty_middle_button);
		} catch (Exception exc) {
			exc.printStackTrace();
			return;
		}
			
		try {
			JsonObject bBanner = json.optJsonObject("bottomBanner");
			if (bBanner != null) {
				applyBackground(context, isBuilt, dirStr, bBanner, bottomBanner);
				JsonArray buttons = bBanner.optJsonArray("buttons");
				if (buttons != null) {
					// Entry 1 of "buttons" styles the left button and entry 0 the middle one;
					// applyTextStyle returns early for a null entry.
					if (leftButton != null) {
						if (json.length() > 1) {
							applyTextStyle(context, isBuilt, leftButton, buttons.optJsonObject(1), dirStr);
						}
					}
					if (middleButton != null) {
						if (json.length() > 0) {
							applyTextStyle(context, isBuilt, middleButton, buttons.optJsonObject(0), dirStr);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
		
	
}
