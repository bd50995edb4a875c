/*
 * Supplies the look of each row in the main book list. The style is loaded once from
 * mainBookList.json and kept in static fields. load parses the file and builds eight drawables:
 * the two expand images, the divider, the row background and four button images. apply is called
 * for each row with its views; it sets the cached drawables and also reads the three text styles
 * from config on every call. config serves as the loaded flag, so clear must run before load can
 * pick up a new style, and apply does nothing before a successful load.
 */
package com.torberix.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class MainBookListStyle extends StyleHelper
{
	/**
	 * Non-null after a successful parse even if loadImages then fails; load skips all of its work
	 * while this is set.
	 */
	public static JsonObject config = null;
	public static Drawable expandUpImage = null;
	public static Drawable expandDownImage = null;
	public static Drawable divider = null;
	public static Drawable background = null;

	public static Drawable button1Image = null;
	public static Drawable button2Image = null;
	public static Drawable button3Image = null;
	public static Drawable button4Image = null;	
	
	
	public MainBookListStyle() {

	}
	
	/**
	 * Recycles each cached drawable through recycleDrawable and nulls it, then resets config so
	 * the next load reads the file again.
	 */
	public static void clear () {
		if (expandUpImage != null) {
			recycleDrawable(expandUpImage);
			expandUpImage = null;
		}
		if (expandDownImage != null) {
			recycleDrawable(expandDownImage);
			expandDownImage = null;
		}
		if (divider != null) {
			recycleDrawable(divider);
			divider = null;
		}
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		if (button1Image != null) {
			recycleDrawable(button1Image);
			button1Image = null;
		}
		if (button2Image != null) {
			recycleDrawable(button2Image);
			button2Image = null;
		}		
		if (button3Image != null) {
			recycleDrawable(button3Image);
			button3Image = null;
		}	
		if (button4Image != null) {
			recycleDrawable(button4Image);
			button4Image = null;
		}							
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
		InputStream is = openStream(context, isBuiltInStyle, prefix + "mainBookList.json");
		try {
			BufferedInputStream bis = new BufferedInputStream(is);
			config = new JsonObject(bis);
			bis.close();
			is.close();
			loadImages(context, config, isBuiltInStyle, prefix);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public static void apply (Context context, 
			                  View line, 
			                  TextView textViewBookName,
			                  TextView textViewNotRead,
			                  TextView textViewDate,
			                  ImageButton button1, 
			                  ImageButton button2,
			                  ImageButton button3, 
			                  ImageButton button4) {
		
		if (config == null) return;
		
    	// The prefix is rebuilt here because text styles are resolved from config when apply runs,
    	// not cached by load.
    	AareadApp app = (AareadApp)context.getApplicationContext();
    	if (app == null) return;
		boolean isBuiltInStyle = AareadApp.isBuiltInStyle;
		String prefix = "";
		prefix = AareadApp.styleName + "/";
		if (false == isBuiltInStyle) {
			prefix = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		// Sets the row background first, then the three text styles, the divider and the four
		// button images.
		setBackground (line);
		
		JsonObject jslItem;
		jslItem = config.optJsonObject("textViewBookName");
		applyTextStyle (context, 
				        isBuiltInStyle, 
				        textViewBookName, 
				        jslItem, 
				        prefix);
		
		jslItem = config.optJsonObject("textViewNotRead");
		applyTextStyle (context, 
		        isBuiltInStyle, 
		        textViewNotRead, 
		        jslItem, 
		        prefix);	
		
		jslItem = config.optJsonObject("textViewDate");
		applyTextStyle (context, 
		        isBuiltInStyle, 
		        textViewDate, 
		        jslItem, 
		        prefix);
		
		View tmp;
		// The divider goes on the inner view l_bookcase_r_m_ll rather than on the row itself.
		tmp = (View)line.findViewById(R.id.l_bookcase_r_m_ll);
		setDividerBackground (tmp);
		
		setButton1Image(button1);
		setButton2Image(button2);
		setButton3Image(button3);
		setButton4Image(button4);
	}	
	

	
	/**
	 * Each image key is read only while its field is still null, so a drawable that is already
	 * built is kept. An exception partway through leaves the fields built before it filled and the
	 * rest null.
	 */
	private static void loadImages (Context context, JsonObject config, Boolean isBuiltInStyle, String prefix) {	  
		try {
			JsonObject jslItem;
			// The keys are spelled "exapndDownImage" and "exapndUpImage", and the style file must
			// use exactly these spellings for the expand images to load.
			jslItem = config.optJsonObject("exapndDownImage");
			if ((jslItem != null) && (expandDownImage == null)) {
				expandDownImage = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}
			jslItem = config.optJsonObject("exapndUpImage");
			if ((jslItem != null) && (expandUpImage == null)) {
				expandUpImage = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}			
			jslItem = config.optJsonObject("divider");
			if ((jslItem != null) && (divider == null)) {
				divider = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}	
			jslItem = config.optJsonObject("backGround");
			if ((jslItem != null) && (background == null)) {
				background = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}
			jslItem = config.optJsonObject("button1");
			if ((jslItem != null) && (button1Image == null)) {
				button1Image = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}
			jslItem = config.optJsonObject("button2");
			if ((jslItem != null) && (button2Image == null)) {
				button2Image = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}
			jslItem = config.optJsonObject("button3");
			if ((jslItem != null) && (button3Image == null)) {
				button3Image = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}
			jslItem = config.optJsonObject("button4");
			if ((jslItem != null) && (button4Image == null)) {
				button4Image = createStateDrawable (context, isBuiltInStyle, prefix, jslItem);
			}			
		}catch (Exception e) {
			
		}
	}	
	/**
	 * Sets only the four button images, leaving text, background and divider as they are.
	 */
	public static void applyButtons (ImageButton button1, 
							         ImageButton button2,
							         ImageButton button3, 
							         ImageButton button4) {
		setButton1Image(button1);
		setButton2Image(button2);
		setButton3Image(button3);
		setButton4Image(button4); 
	}	
	
	/**
	 * Returns true only when both the view and the cached divider exist and the drawable was set;
	 * false means the view kept its own background.
	 */
	public static boolean setDividerBackground (View view) {
		if (view == null)  return false;
		if (divider == null) return false;
		view.setBackgroundDrawable(divider);
		return true;
	}
	
	public static boolean setExpandUpImage (ImageView img) {
		if (img == null) return false;
		if (expandUpImage == null) return false;
		img.setImageDrawable(expandUpImage);
		return true;
	}
	
	public static boolean setBackground (View view) {
		if (view == null) return false;
		if (background == null) return false;
		view.setBackgroundDrawable(background);
		return true;
	}	
	
	public static boolean setExpandDownImage (ImageView img) {
		if (img == null) return false;
		if (expandDownImage == null) return false;
		img.setImageDrawable(expandDownImage);
		return true;
	}
	
	/**
	 * Like the other setters, returns false and changes nothing when the view or its cached image
	 * is null.
	 */
	public static boolean setButton1Image (ImageView img) {
	 
		if (img == null) return false;
		if (button1Image == null) return false;
		img.setImageDrawable(button1Image);
		return true;
	}
	
	public static boolean setButton2Image (ImageView img) {
	
		if (img == null) return false;
		if (button2Image == null) return false;
		img.setImageDrawable(button2Image);
		return true;
	}

	public static boolean setButton3Image (ImageView img) {

		if (img == null) return false;
		if (button3Image == null) return false;
		img.setImageDrawable(button3Image);
		return true;
	}
	
	public static boolean setButton4Image (ImageView img) {

		if (img == null) return false;
		if (button4Image == null) return false;
		img.setImageDrawable(button4Image);
		return true;
	}
}
