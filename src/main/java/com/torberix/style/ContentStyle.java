/*
 * Loads content.json for a named style and applies it to the reading screen's container, top and
 * bottom bars. It also caches values that list views use to mark unread items. apply resolves the
 * folder from the Boolean built-in flag, parses the file, and styles the radio buttons and image
 * buttons. It then passes ThmbDefine to applyThumbDefine, which updates the application's page
 * bitmap and fills the static unRead fields read later by applyUnReadBackground and
 * applyUnReadTextColor. reset clears those fields along with the other style classes' caches; it
 * must run before switching styles, or the cached unread drawable and color stay as they were.
 */
package com.torberix.style;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.cache.CacheImagwView;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ContentStyle extends StyleHelper {
	/**
	 * This flag defaults to false, unlike in the activity styles, and content.json also falls back
	 * to false.
	 */
	public static boolean lightStatus=false;
	

	
	public static void reset()
	{
		// The drawable is recycled before being dropped, because applyThumbDefine builds a new one
		// only when the field is null.
		if(unReadBackground != null)
		{
			recycleDrawable(unReadBackground);
			unReadBackground = null;
		}

		// Nulling the color lets the next applyThumbDefine rebuild it from the new style.
		unReadTextColor = null;

		useCustomTextSize = false;
		useCustomBackColor = false;
		
		// ExplorerAdapterStyle.reset nulls its styleJson so its load parses the file again; the
		// other classes are cleared in the same pass.
		MainBookListStyle.clear();
		ChapterStyle.clear();
		ExplorerAdapterStyle.reset();
		SitTopChildStyle.clear();
		TopAdapterStyle.clear();
		BookTopStyle.clear();
		CommonStyle.clear();
		ReadStyle.clear();
	}
	
	public static void apply(Activity ctx, Boolean b, String s,
							 ViewGroup topView, View topBanner, RadioButton[] rbList,
							 ViewGroup bottomView, ImageButton [] btnList
							 )
	{
		
		// Here s is the bare style name, and the slash or cache prefix is added locally.
		String path2 = s+"/";
		
		if(b==false)
			path2=AppSettings.appPath+"/cache/"+s+"/";

		InputStream is = openStream(ctx,b,path2+"content.json");
		
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			JsonObject obj = new JsonObject(inf);
			inf.close();
			is.close();

			lightStatus = obj.optBoolean("lightStatus",false);

            // A missing backColor falls back to opaque white; an unparsable color is ignored and
            // leaves topView's background untouched.
            String cc = obj.optString("backColor","#ffffffff");
            try
            {
                topView.setBackgroundColor(Color.parseColor(cc));
            }
            catch(Exception e){}

			JsonObject j = obj.optJsonObject("topBanner");
			if(j!=null)
			{
				applyBackground(ctx,b,path2,j,topBanner);
				// One topbButton object styles every radio button alike.
				JsonObject jtxt = j.optJsonObject("topbButton");
				if(jtxt!=null)
				{
					applyRadioButtons(ctx,b,rbList,jtxt,path2);
				}
			}

			j = obj.optJsonObject("bottomBanner");
			if(j!=null)
			{
				applyBackground(ctx,b,path2,j,bottomView);
				JsonArray jarr = j.optJsonArray("buttons");
				if(jarr!=null)
				{
					// Buttons are matched to array entries by index.
					applyImageButtons(ctx, b, btnList, jarr, path2);
				}
			}
			
			j = obj.optJsonObject("ThmbDefine");
			if(j!=null)
			{
				// ThmbDefine is optional; without it the page bitmap and unread settings keep
				// their previous state.
				applyThumbDefine(ctx, b, path2, j);
			}


			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
	}
	
	private static void applyThumbDefine(Context ctx, Boolean b, String path2, JsonObject j) {
		
		// Both flags are cleared first, so a style whose unRead section lacks these keys does not
		// inherit the previous style's choice.
		useCustomTextSize = false;
		useCustomBackColor = false;
		
		AareadApp a = (AareadApp)ctx.getApplicationContext();
		
		// The readyFlag comes from showThmbBitmap and defaults to true.
		a.readyFlag = j.optBoolean("showThmbBitmap",true);

		String cc = j.optString("bookColor","#ffffffff");
        try
        {
            // The bookColor value defaults to opaque white and goes to setCq2Value; an unparsable
            // string is ignored.
            AareadApp.setCq2Value(Color.parseColor(cc));
        }
        catch(Exception e){}
        
        cc = j.optString("thmbBitmap","");
        // A thmbBitmap file name takes precedence, and thmbBitmapColor is read only when no file
        // name is given; a bitmap that fails to load leaves the page bitmap unchanged.
        if(cc!=null&&cc.length()>0)
        {
        	Bitmap bmp = loadBitmap(ctx,b,path2,cc);
			if(bmp!=null)
			{
				a.drawToPageBitmap(bmp);
			}
				
        }
        else
        {
        	
        	cc = j.optString("thmbBitmapColor","");
            if(cc!=null&&cc.length()>0)
            {

				try
				{
					a.erasePageBitmap(Color.parseColor(cc));
				}
				catch(Exception e){}
				
            }
        }
        
        
        JsonObject j2 = j.optJsonObject("unRead");
        if(j2!=null)
        {
			JsonObject j3 = j2.optJsonObject("backGround");
			// The drawable is built only if none is cached yet, so reset must clear it before a
			// new style's drawable can take its place.
			if(j3!=null &&unReadBackground==null)
				unReadBackground= createStateDrawable(ctx,b,path2,j3);
        
			// The flag is true only when backColor is present and not JSON null; if the value then
			// fails to parse, the flag stays true with the old unReadBackColor.
			useCustomBackColor = !j2.isNull("backColor");
			if(useCustomBackColor)
			{
				try
				{
					unReadBackColor = Color.parseColor(j2.optString("backColor","0"));
				}
				catch(Exception e){}
			}
        
			j3 = j2.optJsonObject("txtColor");
			if(j3!=null &&unReadTextColor==null)
				unReadTextColor = createColorStateList(j3);
        
			// The same rule applies to txtSize: when it is absent the size still becomes 10, but
			// it goes unused because the flag is false.
			useCustomTextSize = !j2.isNull("txtSize");
			unReadTextSize = j2.optInt("txtSize",10);
        }

		
	}

	private static void applyImageButtons(Context ctx, Boolean b,
										  ImageButton[] btnList, JsonArray jarr, String path2) {
		// Entries pair with buttons by index, and null entries skip their button; for example, 5
		// entries and 4 buttons style buttons 0 to 3 and ignore the fifth entry.
		for(int i=0;i<jarr.length();i++)
		{
			if(i>=btnList.length ) break;
			JsonObject jo = jarr.optJsonObject(i);
			if(jo!=null)
				applyImageStyle(ctx,b,btnList[i],jo,path2);
		}
	}

	private static void applyRadioButtons(Context ctx, Boolean b,
			RadioButton[] rbList, JsonObject j, String path2) {
		
		// Every radio button gets the same text style object.
		for ( int i=0;i<rbList.length;i++)
		{
			applyTextStyle(ctx,b,rbList[i],j,path2);
		}
	}

	/**
	 * Returns true only when content.json names a LoadingImage; the density string, empty by
	 * default, is passed to loadDrawable along with it.
	 */
	public static boolean setLoadingImage(Context ctx, Boolean b, String s,
			CacheImagwView content) {

		String path2 = s+"/";
		
		if(b==false)
			path2=AppSettings.appPath+"/cache/"+s+"/";
		Logger.log("yywview","setLoading root="+path2+"  isass="+b);

		InputStream is = openStream(ctx,b,path2+"content.json");
		
		try{
			BufferedInputStream inf = new BufferedInputStream(is);
			JsonObject obj = new JsonObject(inf);
			inf.close();
			is.close();
			String cc = obj.optString("LoadingImage","");
			String d = obj.optString("density","");
			if(cc!=null&&cc.length()>0)
			{
				content.setImageDrawable(loadDrawable(ctx,b,d,path2,cc));
				return true;
			}

		}
		catch(Exception e)
		{
			Logger.log("yywview","setLoading error="+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	public static Drawable unReadBackground;
	public static ColorStateList unReadTextColor;
	public static int unReadTextSize;
	public static int unReadBackColor;
    public static boolean useCustomTextSize=false;
    public static boolean useCustomBackColor=false;
	
	public static boolean applyUnReadBackground(View v)
	{
		if(v!=null)
		{
			try
			{
				// With a custom color, the view's existing GradientDrawable is recoloured and true
				// is returned. Otherwise it gets a fixed color, and any cached unReadBackground
				// then replaces the background. A background that is not a GradientDrawable throws
				// ClassCastException, which is caught and yields false.
				if(useCustomBackColor)
				{
					GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
					if(gradientDrawable!=null)
					{
						gradientDrawable.setColor(unReadBackColor);
						return true;
					}
				}
				else
				{

					GradientDrawable gradientDrawable = (GradientDrawable) v.getBackground();
					if(gradientDrawable!=null)
					{
						gradientDrawable.setColor(Color.parseColor("#7fff00"));
					}
				}
			
				if(unReadBackground!=null)
				{
					v.setBackgroundDrawable(unReadBackground);
					return true;
				}
			}
			catch(Exception e){}
		}
		return false;
	}
	
	public static boolean applyUnReadTextColor(TextView fileName)
	{
		if(fileName!=null)
		{
            // The text size is applied whenever the style asks for it, but the return value
            // reports only whether the unread text color was set.
            if(useCustomTextSize)
            {
                fileName.setTextSize(unReadTextSize);

            }

			if(unReadTextColor!=null)
			{
				fileName.setTextColor(unReadTextColor);
				return true;
			}
		}
		return false;
	}
	
	
}
