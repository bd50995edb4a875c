/*
 * Styles the chapter list screen from chapterActivity.json, which is parsed afresh on each apply
 * call. After parsing, apply sets the root background and then styles the bottom banner, the top
 * banner, the info banner and the chapter list in turn, each from its own sub-object of the same
 * config. Every section helper finds its views in a guarded block that returns early on failure,
 * then swallows errors from its styling, so a bad section is skipped while the later ones still
 * run. Nothing is kept between calls except the lightStatus flag taken from the file.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ChapterActivityStyle extends StyleHelper
{	
	/**
	 * Set from "lightStatus" on every successful parse, and true when the key is missing; a failed
	 * parse keeps the last value.
	 */
	public static boolean lightStatus = true;
	
	public ChapterActivityStyle () {
		
	}
	public static void apply (Context context, Window win) {
		AareadApp app = (AareadApp)context.getApplicationContext();
		if (app == null) return;
		Boolean isBuiltInStyle = AareadApp.isBuiltInStyle;			
		String prefix = "";
		// For a built-in style called blue the path is blue/chapterActivity.json; otherwise the
		// cache folder path below replaces it.
		prefix = AareadApp.styleName + "/";
		// styles that are not built in are read from the cache folder
		if (false == isBuiltInStyle) {
			prefix = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}	
		InputStream is = openStream(context, isBuiltInStyle, prefix + "chapterActivity.json");		
        try {
        	BufferedInputStream bis = new BufferedInputStream(is);
            // Parsing happens before any view changes, so an unreadable file leaves the window and
            // lightStatus as they were.
            JsonObject config = new JsonObject(bis);
            bis.close();
            is.close();
            
            lightStatus = config.optBoolean("lightStatus", true);
            
            // The top-level object supplies the background for c_lr.
            applyBackground (context, isBuiltInStyle, prefix, config, win.findViewById(R.id.c_lr));
            applyBottomBanner (context, win, config, isBuiltInStyle, prefix);  
            applyTopBanner (context, win, config, isBuiltInStyle, prefix);
            applyInfoBanner (context, win, config, isBuiltInStyle, prefix);
            applyListBanner (context, win, config, isBuiltInStyle, prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Styles c_lstChapterList from "listBanner" and leaves it untouched when that key is absent.
	 */
	private static void applyListBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        ListView listView;
        try {
        	listView = (ListView)win.findViewById(R.id.c_lstChapterList); 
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
	 * Styles the c_infoBar view from "infoBanner": its background, five info text views and the
	 * modify button.
	 */
	private static void applyInfoBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        View infoBanner;
        try {
        	infoBanner = win.findViewById(R.id.c_infoBar); 
        } catch (Exception e) {
        	e.printStackTrace();
        	return;
        }
        JsonObject jslItem;
        try {
            jslItem = config.optJsonObject("infoBanner");
            if (jslItem != null) {
            	applyBackground (context, isBuiltInStyle, prefix, jslItem, infoBanner);
            	
            	// One "txtInfo" style is shared by all five text views, two on the left and three
            	// on the right, so they can't be styled apart.
            	JsonObject txtInfo = jslItem.optJsonObject("txtInfo");
                if (txtInfo != null) {
                	TextView tv;
                	tv = (TextView)win.findViewById(R.id.c_left_txtInfoView1);
                	applyTextStyle (context, isBuiltInStyle, tv, txtInfo, prefix);      
                	tv = (TextView)win.findViewById(R.id.c_left_txtInfoView2);
                	applyTextStyle (context, isBuiltInStyle, tv, txtInfo, prefix);      
                	tv = (TextView)win.findViewById(R.id.c_right_txtInfoView1);
                	applyTextStyle (context, isBuiltInStyle, tv, txtInfo, prefix);      
                	tv = (TextView)win.findViewById(R.id.c_right_txtInfoView2);
                	applyTextStyle (context, isBuiltInStyle, tv, txtInfo, prefix);  
                	tv = (TextView)win.findViewById(R.id.c_right_txtInfoView3);
                	applyTextStyle (context, isBuiltInStyle, tv, txtInfo, prefix);  
                }
                
                // The modify button is an ImageButton, so it goes through applyImageStyle rather
                // than applyLayout.
                JsonObject btnModify = jslItem.optJsonObject("modifyButton");
                if (btnModify != null) {
                	ImageButton btn = (ImageButton)win.findViewById(R.id.c_btnModifyChapter); 
                	applyImageStyle (context, isBuiltInStyle, btn, btnModify, prefix);
                }
            }
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * Applies the "topBanner" background to a_st, "headTitle" to c_txtHeadTitle and "detailButton"
	 * to c_btnDetail; the two child keys are read only when "topBanner" exists.
	 */
	private static void applyTopBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        Button btn;
        TextView headTitle;
        ViewGroup bannerTopGroup;
        try {
        	btn = (Button)win.findViewById(R.id.c_btnDetail);   
        	headTitle = (TextView)win.findViewById(R.id.c_txtHeadTitle);  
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
                jslItem = topBanner.optJsonObject("detailButton");
                if (jslItem != null) {
                	applyLayout (context, isBuiltInStyle, btn, jslItem, prefix);    
                }                
            }
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * Maps the "buttons" array of "bottomBanner" onto four buttons by position: index 0 styles
	 * a_btnBack, 1 styles c_btnNext, 2 styles c_btnPrior and 3 styles c_btnReturn. Reordering the
	 * array therefore restyles different buttons.
	 */
	private static void applyBottomBanner (Context context, Window win, JsonObject config, Boolean isBuiltInStyle, String prefix) {
        Button firstButton;
        Button secondButton;
        Button thirdButton;
        Button fourthButton;	
        ViewGroup bannerBottomGroup;
        try {
        	// An id missing from the layout gives null, which the checks below skip. A view of the
        	// wrong type throws a ClassCastException here, and the whole banner is left alone.
        	firstButton = (Button)win.findViewById(R.id.a_btnBack);  
        	secondButton = (Button)win.findViewById(R.id.c_btnNext); 
        	thirdButton = (Button)win.findViewById(R.id.c_btnPrior); 
        	fourthButton = (Button)win.findViewById(R.id.c_btnReturn); 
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
                	if ((firstButton != null) && (config.length() > 0)) {
                		applyLayout (context, isBuiltInStyle, firstButton, jslArray.optJsonObject(0), prefix);    
                	}
                	if ((secondButton != null) && (config.length() > 1)) {
                		applyLayout (context, isBuiltInStyle, secondButton, jslArray.optJsonObject(1), prefix);    
                	}
                	if ((thirdButton != null) && (config.length() > 2)) {
                		applyLayout (context, isBuiltInStyle, thirdButton, jslArray.optJsonObject(2), prefix);    
                	}
                	if ((fourthButton != null) && (config.length() > 3)) {
                		applyLayout (context, isBuiltInStyle, fourthButton, jslArray.optJsonObject(3), prefix);    
                	}
                }
            }
        } catch (Exception e) {
        	
        }
	}	
}
