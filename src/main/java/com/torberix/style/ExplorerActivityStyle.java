/*
 * Applies the explorerActivity.json style to the file explorer window. It resolves the style
 * folder, parses the file once and stores lightStatus. It then styles the parent widget, the
 * bottom bar with its two image buttons, the header with its title and current-path text, and the
 * list. Each part looks up its own views and catches its own errors, so a missing view or bad
 * section affects only that part.
 */
package com.torberix.style;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class ExplorerActivityStyle extends StyleHelper {
	/**
	 * Holds the lightStatus flag from the last parsed explorerActivity.json; it is true by default
	 * and when the key is absent.
	 */
	public static boolean lightStatus=true;
	
	public static void apply(Context ctx, Window window)
	{
		AareadApp app = (AareadApp) ctx.getApplicationContext();
		if(app==null ) return;
		
		Boolean b = AareadApp.isBuiltInStyle;
		String s = AareadApp.styleName+"/";
		// A built-in style is read by name, and any other style from appPath/cache/<styleName>/.
		if(b==false)
			s= AppSettings.appPath+"/cache/"+AareadApp.styleName+"/";
		
		InputStream is = openStream(ctx,b,s+"explorerActivity.json");
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			JsonObject obj = new JsonObject(inf);
			inf.close();
			is.close();
			
			lightStatus = obj.optBoolean("lightStatus",true);
			
			// The top-level JSON object describes the background of the whole window.
			View parentView = window.findViewById(R.id.parent_is_Widget);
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
			// A failed cast returns before the listBanner section is read.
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
		TextView pathView = null;
		ViewGroup topView = null;
		try
		{
			// All three lookups share one try, so a failed cast on any of them skips the whole
			// header.
			headView = (TextView) window.findViewById(R.id.header_title);
			pathView = (TextView) window.findViewById(R.id.path);
			topView =  (ViewGroup) window.findViewById(R.id.tblLayout_Header);
			
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject j = obj.optJsonObject("topBanner");
			if(j!=null)
			{
				applyBackground(ctx,b,path,j,topView);
				
				JsonObject jtxt = j.optJsonObject("headTitle");
				if(jtxt!=null)
				{
					applyTextStyle(ctx,b,headView,jtxt,path);
				}
				// The currentPath object styles the path view independently of headTitle, and
				// either one may be missing.
				jtxt = j.optJsonObject("currentPath");
				if(jtxt!=null)
				{
					applyTextStyle(ctx,b,pathView,jtxt,path);
				}
			}
		}
		catch(Exception e){}
	}




	private static void applyBottomBanner(Context ctx, Window window, JsonObject obj,
			Boolean b, String path) {
		
		ImageButton opsBtn = null;
		ImageButton parentBtn = null;
		ViewGroup bottomView =  null;
		try
		{
			// All three bottom views are fetched together, so one failed cast abandons the bottom
			// bar and both buttons.
			opsBtn = (ImageButton)window.findViewById(R.id.btn_bottom_exit_good);
			parentBtn = (ImageButton)window.findViewById(R.id.btnParent);
			bottomView =  (ViewGroup) window.findViewById(R.id.tblLayout_Bottom);
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject j = obj.optJsonObject("bottomBanner");
			if(j!=null)
			{
				applyBackground(ctx,b,path,j,bottomView);
				
				JsonArray arr = j.optJsonArray("buttons");
				if(arr!=null)
				{
					// Entry 0 styles btnParent and entry 1 styles the ops button; the length
					// checks keep optJsonObject in range, and the null checks skip absent buttons.
					if(arr.length() > 0 && parentBtn!=null && obj.length()>0)
						applyImageStyle(ctx,b,parentBtn,arr.optJsonObject(0),path); 
					if(arr.length()>1 && opsBtn!=null && obj.length()>0 )
						applyImageStyle(ctx,b,opsBtn,arr.optJsonObject(1),path);
				}
			}
		}
		catch(Exception e){}		
	}
}
