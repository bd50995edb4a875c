/*
 * Applies the configActivity.json style to a window in the same sequence as the other per-screen
 * styles. It resolves the built-in or cached style folder, parses the file once and keeps
 * lightStatus. It then styles the parent widget, the bottom bar with its exit button, the header
 * title and the list.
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

public class ConfigActivityStyle extends StyleHelper {
	/**
	 * Holds the lightStatus flag from the last parsed configActivity.json; it defaults to true
	 * when the key is absent.
	 */
	public static boolean lightStatus=true;
	
	public static void apply(Context ctx, Window window)
	{
		AareadApp app = (AareadApp) ctx.getApplicationContext();
		if(app==null ) return;
		
		Boolean b = AareadApp.isBuiltInStyle;
		String s = AareadApp.styleName+"/";
		// A downloaded style lives under appPath/cache/<styleName>/, and a built-in style is
		// addressed by its name alone.
		if(b==false)
			s= AppSettings.appPath+"/cache/"+AareadApp.styleName+"/";
		
		InputStream is = openStream(ctx,b,s+"configActivity.json");
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			// The whole file is parsed into memory before any view is touched, so a malformed file
			// leaves the window unstyled.
			JsonObject obj = new JsonObject(inf);
			inf.close();
			is.close();
			
			lightStatus = obj.optBoolean("lightStatus",true);
			
			// The window's root widget takes the background described at the top level of the
			// JSON.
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
			// A failed cast returns early, so the list keeps its default look.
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
			// The title and header views are fetched in one try, so a failed cast on either one
			// skips the whole top banner.
			headView = (TextView) window.findViewById(R.id.header_title);
			topView =  (ViewGroup) window.findViewById(R.id.tblLayout_Header);
			
		}
		catch(Exception e){e.printStackTrace();return;}
		
		try
		{
			JsonObject j = obj.optJsonObject("topBanner");
			if(j!=null)
			{
				// The topBanner object supplies the header background, and its headTitle child
				// styles the title text.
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
		
		Button btn = null;
		ViewGroup bottomView =  null;
		try
		{
			// The exit button is looked up together with the bottom bar, so a failed cast on
			// either one abandons all bottom styling.
			btn = (Button) window.findViewById(R.id.btn_bottom_exit_good);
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
					// Only entry 0 of buttons is used, and the null check skips windows that have
					// no exit button.
					if( btn!=null && obj.length()>0)
						applyTextStyle(ctx,b,btn,arr.optJsonObject(0),path); 
				}
			}
		}
		catch(Exception e){}		
	}
	
	
}
