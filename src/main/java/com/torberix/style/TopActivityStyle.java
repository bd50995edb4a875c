/*
 * Styles a screen from topActivity.json, which is read afresh on every apply call. apply parses
 * the file into one config object, sets the root background, then styles the bottom banner, the
 * top banner and the list, in that order. Each helper finds its views in a guarded block that
 * returns on failure, then swallows errors from its own styling, so one broken section does not
 * stop the ones after it. Only the lightStatus flag outlives the call.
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

public class TopActivityStyle extends StyleHelper
{
    /**
     * Holds "lightStatus" from the last file that parsed, and is true when the key is absent; a
     * failed parse keeps the old value.
     */
    public static boolean lightStatus = true;				
		
	public TopActivityStyle() {
		
	}
	public static void apply (Context context, Window win) {		
		AareadApp app = (AareadApp)context.getApplicationContext();
		if (app == null) return;
		Boolean isBuiltInStyle = AareadApp.isBuiltInStyle;	
		String prefix = "";
		// A built-in style named blue opens blue/topActivity.json; other styles use the cache
		// folder path below.
		prefix = AareadApp.styleName + "/";
		// styles that are not built in are read from the cache folder
		if (false == isBuiltInStyle) {
			prefix = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}	
		InputStream is = openStream(context, isBuiltInStyle, prefix + "topActivity.json");		
        try {
        	BufferedInputStream bis = new BufferedInputStream(is);
            // The file is parsed before any view changes, so a bad file leaves the window and
            // lightStatus untouched.
            JsonObject config = new JsonObject(bis);
            bis.close();
            is.close();
            
            lightStatus = config.optBoolean("lightStatus", true);
            
            // The root a_lr takes its background from the top-level object, while the banners use
            // their own sub-objects.
            applyBackground (context, isBuiltInStyle, prefix, config, win.findViewById(R.id.a_lr));
            applyBottomBanner (context, win, config, isBuiltInStyle, prefix);  
            applyTopBanner (context, win, config, isBuiltInStyle, prefix);
            applyListBanner (context, win, config, isBuiltInStyle, prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Styles l_bookcase_r from "listBanner". If that id is not a ListView, the cast throws and the
	 * method returns, leaving the list as it is.
	 */
	private static void applyListBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        ListView listView;
        try {
        	listView = (ListView)win.findViewById(R.id.l_bookcase_r); 
        } catch (Exception e) {
        	e.printStackTrace();
        	return;
        }
        JsonObject listBanner;
        try {
            listBanner = config.optJsonObject("listBanner");
            if (listBanner != null) {
            	applyListStyle (context, null, listView, listBanner, prefix);    
            }
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * Applies the "topBanner" background to a_st and the nested "headTitle" text style to
	 * a_txtHeadTitle.
	 */
	private static void applyTopBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        TextView headTitle;
        ViewGroup bannerTopGroup;
        try {
        	headTitle = (TextView)win.findViewById(R.id.a_txtHeadTitle);  
        	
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
	 * Only the first entry of the "buttons" array is used here, to style a_btnBack; any later
	 * entries are ignored.
	 */
	private static void applyBottomBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        Button returnButton;
        ViewGroup bannerBottomGroup;
        try {
        	returnButton = (Button)win.findViewById(R.id.a_btnBack);   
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
                // A null returnButton, as when the layout lacks a_btnBack, skips the call.
                if ((jslArray != null) && (config.length() > 0) && (returnButton != null)) {
                	applyLayout (context, isBuiltInStyle, returnButton, jslArray.optJsonObject(0), prefix);

                }
            }
        } catch (Exception e) {
        	
        }
	}	
}
