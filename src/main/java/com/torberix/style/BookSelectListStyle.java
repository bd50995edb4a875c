/*
 * Styles the book selection screen from a per-style JSON file, which is read again on every apply
 * call rather than cached. apply finds the style folder, parses bookSelectList.json into one
 * JsonObject and passes it to helpers that style the root background, the bottom banner, the top
 * banner and the list, in that order. Each helper looks up its views inside a guarded block and
 * returns if that fails, then catches and drops errors from its own styling, so an error in one
 * banner or list section does not stop the sections after it. The only state kept is the
 * lightStatus flag.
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

public class BookSelectListStyle extends StyleHelper
{
	/**
	 * Holds the "lightStatus" value from the most recent successful parse. It is true when the key
	 * is absent and keeps its previous value when the file can't be parsed.
	 */
	public static boolean lightStatus = true;	
	
	public BookSelectListStyle () {
		
	}
	public static void apply (Context context, Window win) {
		AareadApp app = (AareadApp)context.getApplicationContext();
		if (app == null) return;
		Boolean isBuiltInStyle = AareadApp.isBuiltInStyle;		
		String prefix = "";
		// For a built-in style named blue, the file opened is blue/bookSelectList.json; for any
		// other style the path becomes appPath + "/cache/blue/bookSelectList.json".
		prefix = AareadApp.styleName + "/";
		// styles that are not built in are read from the cache folder
		if (false == isBuiltInStyle) {
			prefix = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}	
		InputStream is = openStream(context, isBuiltInStyle, prefix + "bookSelectList.json");		
        try {
        	BufferedInputStream bis = new BufferedInputStream(is);
            // The whole file is parsed before any view is touched, so a parse error jumps to the
            // catch below and leaves the window and lightStatus unchanged.
            JsonObject config = new JsonObject(bis);
            bis.close();
            is.close();        	

            lightStatus = config.optBoolean("lightStatus", true);

            // The top-level config object carries the background for the root view a_lr, while the
            // banners and the list read their own sub-objects.
            applyBackground (context, isBuiltInStyle, prefix, config, win.findViewById(R.id.a_lr));  
            applyBottomBanner (context, win, config, isBuiltInStyle, prefix);
            applyTopBanner (context, win, config, isBuiltInStyle, prefix);
            applyListView (context, win, config, isBuiltInStyle, prefix); 	
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Styles the list from the "ListView01" object. If the cast fails, the method returns after
	 * printing the trace; a missing key leaves the list as laid out.
	 */
	private static void applyListView (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        ListView list;
        try {
        	list = (ListView)win.findViewById(android.R.id.list); 
        } catch (Exception e) {
        	e.printStackTrace();
        	return;
        }
        JsonObject jswListView;
        try {
            jswListView = config.optJsonObject("ListView01");
            if (jswListView != null) {
            	applyListStyle (context, null, list, jswListView, prefix);    
            }
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * Applies the "topBanner" background to the a_st group, then the nested "headTitle" text style
	 * to b_txtHeadTitle; without "topBanner", neither is touched.
	 */
	private static void applyTopBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        TextView headTitle;
        ViewGroup bannerTopGroup;
        try {
        	headTitle = (TextView)win.findViewById(R.id.b_txtHeadTitle);  
            bannerTopGroup = (ViewGroup) win.findViewById(R.id.a_st);  
        } catch (Exception e) {
        	e.printStackTrace();
        	return;
        }
        JsonObject topBanner;
        try {
            topBanner = config.optJsonObject("topBanner");
            if (topBanner != null) {
            	applyBackground (context, isBuiltInStyle, prefix, topBanner, bannerTopGroup);
            	
            	JsonObject jslItem;
            	jslItem = topBanner.optJsonObject("headTitle");
                if (jslItem != null) {
                	applyTextStyle (context, isBuiltInStyle, headTitle, jslItem, prefix);    
                }           	
            }
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * Applies the "bottomBanner" background to a_sb, then styles a_btnBack from entry 0 and
	 * b_btnPrefer from entry 1 of its "buttons" array, matched by position.
	 */
	private static void applyBottomBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        ViewGroup bannerBottomGroup;
        try {
        	bannerBottomGroup = (ViewGroup) win.findViewById(R.id.a_sb);  
        } catch (Exception e) {
        	e.printStackTrace();
        	return;
        }
        JsonObject bottomBanner;
        try {
            bottomBanner = config.optJsonObject("bottomBanner");
            if (bottomBanner != null) {
            	applyBackground (context, isBuiltInStyle, prefix, bottomBanner, bannerBottomGroup);
            	
            	JsonArray jslArray;
                jslArray = bottomBanner.optJsonArray("buttons");
                if (jslArray != null) {
                	if (config.length() > 0) {
                        Button btn = (Button)win.findViewById(R.id.a_btnBack);
                        applyLayout (context, isBuiltInStyle, btn, jslArray.optJsonObject(0), prefix);    
                	}
                	if (config.length() > 1) {
                        Button btn = (Button)win.findViewById(R.id.b_btnPrefer);
                        applyLayout (context, isBuiltInStyle, btn, jslArray.optJsonObject(1), prefix);    
                	}
                }
            }
        } catch (Exception e) {
        	
        }
	}
}
