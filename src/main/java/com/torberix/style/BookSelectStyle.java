/*
 * Reads the bookSelectList.json style for the current style and applies it to a window's views.
 * apply chooses the folder: the style name itself when AareadApp.isBuiltInStyle is true, otherwise
 * a cache folder under AppSettings.appPath. It parses the JSON once and records lightStatus in a
 * static field. It then hands the root object and its bottomBanner, topBanner and listBanner
 * sections to StyleHelper routines for the parent widget, bottom bar, header and list. Each banner
 * helper catches its own exceptions, so a bad section does not stop the others from being applied.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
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

public class BookSelectStyle extends StyleHelper {
	/**
	 * Holds the lightStatus flag from the last successfully parsed file and starts as true; a
	 * parse failure leaves the previous value in place.
	 */
	public static boolean lightStatus=true;
	
	public static void apply(Context ctx, Window window)
	{
		AareadApp app = (AareadApp) ctx.getApplicationContext();
		// Without the application object the style is not touched at all.
		if(app==null ) return;
		
		Boolean b = AareadApp.isBuiltInStyle;
		String s = AareadApp.styleName+"/";
		// For example, style name dark gives "dark/" for a built-in style or appPath +
		// "/cache/dark/" for a downloaded one; the trailing slash lets file names be appended
		// directly.
		if(b==false)
			s= AppSettings.appPath+"/cache/"+AareadApp.styleName+"/";
		
		InputStream is = openStream(ctx,b,s+"bookSelectList.json");
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			// The streams are closed only when parsing succeeds; a parse exception skips both
			// closes and goes straight to the catch below.
			JsonObject obj = new JsonObject(inf);
			inf.close();
			is.close();
			
			lightStatus = obj.optBoolean("lightStatus",true);
			
			View parentView = window.findViewById(R.id.parent_is_Widget);
			// The root object itself carries the background for the whole window, keyed by the
			// parent_is_Widget view.
			applyBackground(ctx,b,s,obj,parentView);
			
			applyBottomBanner(ctx,window,obj,b,s);
			applyTopBanner(ctx,window,obj,b,s);
			applyListBanner(ctx,window,obj,b,s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private static void applyListBanner(Context ctx, Window window,
			JsonObject obj, Boolean b, String path) {
		ListView lstview = null;
		try
		{
			// If the list view cannot be cast, the method returns early and the list keeps its
			// layout look.
			lstview = (ListView) window.findViewById(android.R.id.list);
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject o = obj.optJsonObject("listBanner");
			if(o!=null)
				applyListStyle(ctx,null,lstview,o,path);
		}
		catch(Exception e){}
	}




	private static void applyTopBanner(Context ctx, Window window, JsonObject obj,
			Boolean b, String path) {
		TextView headView =null;
		ViewGroup topView = null;
		try
		{
			// Both lookups share one try, so a failed cast on either view abandons all header
			// styling.
			headView = (TextView) window.findViewById(R.id.header_title);
			topView =  (ViewGroup) window.findViewById(R.id.tblLayout_Header);
			
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject j = obj.optJsonObject("topBanner");
			if(j!=null)
			{
				// The header background comes from topBanner and the title style from its nested
				// headTitle object; a missing headTitle changes only the background.
				applyBackground(ctx,b,path,j,topView);
				
				JsonObject jtxt = j.optJsonObject("headTitle");
				if(jtxt!=null)
				{
					applyTextStyle(ctx,b,headView,jtxt,path);
				}
			}
		}
		catch(Exception e){}
	}




	private static void applyBottomBanner(Context ctx, Window window, JsonObject obj,
			Boolean b, String path) {
		
		ViewGroup bottomView =  null;
		try
		{
			// A failed cast here returns before any bottom-bar styling, including the buttons.
			bottomView =  (ViewGroup) window.findViewById(R.id.tblLayout_Bottom);
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject j = obj.optJsonObject("bottomBanner");
			if(j!=null)
			{
				applyBackground(ctx,b,path,j,bottomView);
				
				// The buttons array is positional: entry 0 goes to btnSitTop and entry 1 goes to
				// btnDelete.
				JsonArray arr = j.optJsonArray("buttons");
				if(arr!=null)
				{
					Button btn = null;
					if( obj.length()>0)
					{
						btn = (Button) window.findViewById(R.id.btnSitTop);
						applyTextStyle(ctx,b,btn,arr.optJsonObject(0),path);
					}
					if(obj.length()>1)
					{
						btn = (Button) window.findViewById(R.id.btnDelete);
						applyTextStyle(ctx,b,btn,arr.optJsonObject(1),path);
					}
					
				}
			}
		}
		catch(Exception e){}		
	}
	
	
}
