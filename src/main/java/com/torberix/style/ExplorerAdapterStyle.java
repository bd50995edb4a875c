/*
 * Caches the explorerAdapter.json style and the drawables and colors built from it in static
 * fields, so list rows can be styled without re-reading the file. load parses the file only while
 * styleJson is null and then builds the drawables and text color. apply styles a row's name and
 * date text from the cached JSON. The small apply helpers each set one cached drawable or color on
 * a view and return false when the view or the cached value is null, so callers can fall back to
 * their own look. reset recycles the drawables and nulls every field, which lets the next load
 * read the file again.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ExplorerAdapterStyle extends StyleHelper {
	/**
	 * When non-null, this marks the file as already parsed; apply does nothing while it is null.
	 */
	public static JsonObject styleJson=null;

	public static Drawable fileDrawable;
	public static Drawable directionDrawable;
	public static Drawable backgroundDrawable;
	public static Drawable selectedBackgroundDrawable;
	public static ColorStateList textColor;
	public static ColorStateList textColorAlt;
	
	public static void reset()
	{
		// Each drawable is recycled before being dropped, because loadDrawables creates one only
		// when its field is null.
		if( directionDrawable != null)
		{
			recycleDrawable(directionDrawable);
			directionDrawable = null;
		}
		
		if( fileDrawable != null)
		{
			recycleDrawable(fileDrawable);
			fileDrawable = null;
		}
		
		if( selectedBackgroundDrawable != null)
		{
			recycleDrawable(selectedBackgroundDrawable);
			selectedBackgroundDrawable = null;
		}
		
		if( backgroundDrawable != null)
		{
			recycleDrawable(backgroundDrawable);
			backgroundDrawable = null;
		}
		
		textColor=null;
		textColorAlt=null;
		
		styleJson=null;
		
	}
	
	public static void load(Context ctx)
	{
		// Repeated calls are cheap once the file has been parsed; only reset makes load read it
		// again.
		if(styleJson!=null) return;
		
		AareadApp app = (AareadApp) ctx.getApplicationContext();
		if(app==null ) return;
		
		Boolean b = AareadApp.isBuiltInStyle;
		String s = AareadApp.styleName+"/";
		if(b==false)
			s= AppSettings.appPath+"/cache/"+AareadApp.styleName+"/";
		
		InputStream is = openStream(ctx,b,s+"explorerAdapter.json");
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			// styleJson is assigned before the closes, so if closing throws, the style counts as
			// loaded but its drawables are never built.
			styleJson = new JsonObject(inf);
			inf.close();
			is.close();
			
			loadDrawables(ctx,styleJson,b,s);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static void loadDrawables(Context ctx,JsonObject obj, Boolean b,String path) {
		// All lookups share one try, so an error building one drawable silently skips the ones
		// after it.
		try
		{
			JsonObject j = obj.optJsonObject("fileImage");
			if(j!=null&& fileDrawable==null)
				fileDrawable = createStateDrawable(ctx,b,path,j);
			
			j = obj.optJsonObject("directionImage");
			if(j!=null&& directionDrawable==null )
				directionDrawable = createStateDrawable(ctx,b,path,j);
			
			j = obj.optJsonObject("backGround");
			if(j!=null && backgroundDrawable==null)
				backgroundDrawable = createStateDrawable(ctx,b,path,j);
			
			j = obj.optJsonObject("selectedFile");
			if(j!=null)
			{
				JsonObject j2 = j.optJsonObject("backGround");
				if(j2!=null && selectedBackgroundDrawable==null)
					selectedBackgroundDrawable = createStateDrawable(ctx,b,path,j2);
				
				j2 = j.optJsonObject("txtColor");
				// Unlike the drawables, textColor is rebuilt on every call that finds
				// selectedFile.txtColor.
				if(j2!=null)
					textColor = createColorStateList(j2);
			}
		}
		catch(Exception e)
		{
		}		
	}

	public static void apply(Context ctx, View rootView,TextView fileName, TextView textViewDate)
	{
		// Rows are left unstyled until load has parsed the file.
		if(styleJson==null) return;
		AareadApp app = (AareadApp) ctx.getApplicationContext();
		if(app==null ) return;
		
		Boolean b = AareadApp.isBuiltInStyle;
		String s = AareadApp.styleName+"/";
		if(b==false)
			s= AppSettings.appPath+"/cache/"+AareadApp.styleName+"/";
		
		// A missing textViewFileName or textViewDate key passes null to applyTextStyle.
		applyTextStyle(ctx,b,fileName,styleJson.optJsonObject("textViewFileName"),s);
		applyTextStyle(ctx,b,textViewDate,styleJson.optJsonObject("textViewDate"),s);
	}
	
	public static boolean applySelectedBackground(View rootView)
	{
		// The true result tells the caller that the selected look was applied and no fallback is
		// needed.
		if(rootView !=null && selectedBackgroundDrawable!=null)
		{
			rootView.setBackgroundDrawable(selectedBackgroundDrawable);
			return true;
		}
		return false;
	}

	public static boolean applyAltTextColor(TextView textView)
	{
		if(textView!=null &&  textColorAlt!=null)
		{
			 textView.setTextColor(textColorAlt);
			 return true;
		}
		return false;
	}

	public static boolean applyTextColor(TextView textFileName)
	{
		if(textFileName!=null &&  textColor!=null)
		{
			 textFileName.setTextColor(textColor);
			 return true;
		}
		return false;
	}
	
	public static boolean applyDirectionImage(ImageView imgViewFile)
	{
		if(imgViewFile!=null &&  directionDrawable!=null)
		{
			imgViewFile.setImageDrawable(directionDrawable);
			
			return true;
		}
		return false;
	}
	
	public static boolean applyFileImage(ImageView imgViewFile)
	{
		// The cached file drawable is shared by every row it is set on.
		if(imgViewFile!=null && fileDrawable!=null)
		{
			imgViewFile.setImageDrawable(fileDrawable);
			return true;
		}
		return false;
	}
	
	public static boolean applyBackground(View v)
	{
		if(v!=null && backgroundDrawable!=null)
		{
			v.setBackgroundDrawable(backgroundDrawable);
			return true;
		}
		return false;
	}
	
}
