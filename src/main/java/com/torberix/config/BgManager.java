/*
 * Reads and writes one background mode's display settings (colours, brightness, image choice,
 * scale mode and a few flags) in a SharedPreferences file, using six built-in default sets for
 * modes 1 to 6. loadBgItem reads every key with that mode's default as the fallback, then hands
 * the result to saveBgItem. saveBgItem writes only while the "colorback" key is missing, so the
 * first load seeds an empty file and later loads leave it alone. resetBgPreferences wipes the file
 * and writes its own literal defaults for the mode. saveBgMode only queues the mode number on an
 * editor the caller supplies.
 */
package com.torberix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.torberix.R;

public class BgManager {
	
	/** 根据背景模式同步、加载存储的背景设置项目，具体参见BgItem*/
	public static BgItem loadBgItem(Context c,SharedPreferences sharedpreferencs,int mode)
	{
		// The item is filled field by field: each getX call returns the stored value when the key
		// exists and the mode's default otherwise, so the result merges what is stored with the
		// defaults.
		BgItem bgItem=new BgItem();
		// Holds the localized default name for the chosen mode; it is used only as the fallback
		// for "bgmodename".
		String modeName=null;
		// Reused as the default for both colour keys; Color.parseColor reads #AARRGGBB, so
		// "#FF000000" gives 0xFF000000 (-16777216 as an int) and "#FFFFFFFF" gives -1.
		int color=0;
		// Modes 1 to 6 are matched; the cases are listed as 2..6 and then 1, but their order has
		// no effect, since each one breaks.
		switch(mode)
		{
			case 2:
				modeName=c.getResources().getString(R.string.bg_help_name_2);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", false);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 50);
				
				color=Color.parseColor("#FFFFFFFF");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
				
				color=Color.parseColor("#FF000000");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
				
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", false);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				// "bgscalemode" and "imageindex" are stored as strings, as the config screen's
				// ListPreference rows for these keys require, and are parsed here; a stored value
				// that is not an integer makes parseInt throw NumberFormatException out of this
				// method.
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",false);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				// The fallback for dbval differs by mode: 98 for modes 2 to 4, 80 for mode 5, 60
				// for mode 6 and 70 for mode 1.
				bgItem.dbVal=sharedpreferencs.getInt("dbval",98);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",true);
				break;
			case 3:
				modeName=c.getResources().getString(R.string.bg_help_name_3);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", true);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 40);
				
				color=Color.parseColor("#FFCEEBCE");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
				
				color=Color.parseColor("#FF323232");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
				
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", false);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",false);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				bgItem.dbVal=sharedpreferencs.getInt("dbval",98);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",true);
				break;
			case 4:
				modeName=c.getResources().getString(R.string.bg_help_name_4);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", true);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 25);
				
				color=Color.parseColor("#FF969696");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
				
				color=Color.parseColor("#FF262626");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
				
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", false);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",false);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				bgItem.dbVal=sharedpreferencs.getInt("dbval",98);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",true);
				break;
			case 5:
				modeName=c.getResources().getString(R.string.bg_help_name_5);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", true);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 40);
				
				color=Color.parseColor("#FF232323");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
				
				color=Color.parseColor("#FFfffff0");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
				
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", false);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				// Modes 5 and 6 are the ones whose fallbacks turn usedb on and statuslight off.
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",true);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				bgItem.dbVal=sharedpreferencs.getInt("dbval",80);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",false);
				break;
			case 6:
				modeName=c.getResources().getString(R.string.bg_help_name_6);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", true);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 50);
			
				color=Color.parseColor("#ff000000");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
			
				color=Color.parseColor("#fffffafa");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
			
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", false);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",true);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				bgItem.dbVal=sharedpreferencs.getInt("dbval",60);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",false);
				break;
			case 1:
				modeName=c.getResources().getString(R.string.bg_help_name_1);
				bgItem.modeName=sharedpreferencs.getString("bgmodename", modeName);
				bgItem.useMeLight=sharedpreferencs.getBoolean("usemelight", false);
				bgItem.lightSet=sharedpreferencs.getInt("lightset", 50);
				
				color=Color.parseColor("#FFFFFFFF");
				bgItem.backColor=sharedpreferencs.getInt("colorback",color);
				
				color=Color.parseColor("#FF000000");
				bgItem.frontColor=sharedpreferencs.getInt("colorfront",color);
				
				// Mode 1 is the only mode whose fallback turns the image background on.
				bgItem.useImage=sharedpreferencs.getBoolean("isuseimage", true);
				bgItem.gifUseImage=sharedpreferencs.getBoolean("isgifuseimage",false);
				bgItem.scaleMode=Integer.parseInt(sharedpreferencs.getString("bgscalemode", "1"));
				bgItem.imageIndex=Integer.parseInt(sharedpreferencs.getString("imageindex", "4")); 
				bgItem.sdcardImage=sharedpreferencs.getBoolean("issdcardimage",false);
				bgItem.imagePath=sharedpreferencs.getString("imagepath", "");
				bgItem.useDb=sharedpreferencs.getBoolean("usedb",false);
				bgItem.readDb=sharedpreferencs.getBoolean("readdb",true);
				bgItem.dbVal=sharedpreferencs.getInt("dbval",70);
				bgItem.statusLight=sharedpreferencs.getBoolean("statuslight",true);
				break;
			// For an unknown mode the item keeps whatever the BgItem constructor set, and it is
			// still passed to saveBgItem below, which may write those values into an empty file.
			default:
				// 未知模式：不加载任何属性
				break;
		}
		// Seeds a fresh file with the merged values, so later reads find stored keys instead of
		// falling back; once "colorback" exists, this call writes nothing.
		saveBgItem(sharedpreferencs,bgItem);
		return bgItem;
	}
	/** 存储背景模式 */
	public static void saveBgMode(SharedPreferences.Editor editor,int mode)
	{
		// Stored as text, so mode 3 becomes "3"; nothing is saved until the caller commits or
		// applies the editor.
		editor.putString("bgmode",String.valueOf(mode));
	}
	/**
	 * 存储背景项目内容。以colorback属性是否存在作为
	 * 是否已经设置过与背景模式相关的属性的标志。
	 * */
	public static void saveBgItem(SharedPreferences sharedpreferencs,BgItem bgItem)
	{
		// "colorback" acts as the marker: after this block commits, it exists, so the file is
		// seeded at most once until it is cleared. The block writes no "bgmodename" or
		// "issdcardimage".
		if(!sharedpreferencs.contains("colorback"))
		{
			SharedPreferences.Editor ed=sharedpreferencs.edit();
			ed.putBoolean("usemelight", bgItem.useMeLight);
			ed.putInt("lightset", bgItem.lightSet);
			ed.putBoolean("isuseimage", bgItem.useImage);
			ed.putBoolean("isgifuseimage",bgItem.gifUseImage);
			ed.putString("bgscalemode",String.valueOf(bgItem.scaleMode));
			ed.putString("imageindex", String.valueOf(bgItem.imageIndex));
			ed.putBoolean("isgifuseimage",bgItem.gifUseImage);
			ed.putString("imagepath",bgItem.imagePath);
			ed.putBoolean("usedb",bgItem.useDb);
			ed.putBoolean("readdb",bgItem.readDb);
			ed.putInt("dbval",bgItem.dbVal);
			ed.putInt("colorback", bgItem.backColor);
			ed.putInt("colorfront", bgItem.frontColor);
			ed.putBoolean("statuslight",bgItem.statusLight);
			// commit writes synchronously on the calling thread, and its boolean result is not
			// checked.
			ed.commit();
		}
	}
	/**
	 * 清空设置，并按背景模式写入默认的背景模式内容
	 * */
	public static void resetBgPreferences(Context c,SharedPreferences sharedpreferencs,int mode)
	{
		// The clear is committed on its own, so the file is empty even when the mode matches no
		// case and the method returns before writing any defaults.
		SharedPreferences.Editor ed=sharedpreferencs.edit();
		ed.clear();
		ed.commit();
		
		// These literal values are a second defaults table, separate from the fallbacks in
		// loadBgItem; editing one table does not change the other.
		switch(mode)
		{
			case 1:
				// Each case writes the full key set, including "bgmodename", "issdcardimage" and
				// the "colorback" marker, so a later loadBgItem reads these values and its
				// saveBgItem call writes nothing.
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_1));
				ed.putBoolean("usemelight", false);
				ed.putInt("lightset", 50);
				ed.putInt("colorback", Color.parseColor("#FFFFFFFF"));
				ed.putInt("colorfront", Color.parseColor("#FF000000"));
				ed.putBoolean("isuseimage", true);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",false);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 98);
				ed.putBoolean("statuslight",true);
				break;
			case 2:
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_2));
				ed.putBoolean("usemelight", false);
				ed.putInt("lightset", 50);
				ed.putInt("colorback", Color.parseColor("#FFFFFFFF"));
				ed.putInt("colorfront", Color.parseColor("#FF000000"));
				ed.putBoolean("isuseimage", false);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",false);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 98);
				ed.putBoolean("statuslight",true);
				break;
			case 3:
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_3));
				ed.putBoolean("usemelight", true);
				ed.putInt("lightset", 40);
				ed.putInt("colorback", Color.parseColor("#FFCEEBCE"));
				ed.putInt("colorfront", Color.parseColor("#FF323232"));
				ed.putBoolean("isuseimage", false);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",false);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 98);
				ed.putBoolean("statuslight",true);
				break;
			case 4:
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_4));
				ed.putBoolean("usemelight", true);
				ed.putInt("lightset", 25);
				ed.putInt("colorback", Color.parseColor("#FF969696"));
				ed.putInt("colorfront", Color.parseColor("#FF262626"));
				ed.putBoolean("isuseimage", false);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",false);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 98);
				ed.putBoolean("statuslight",true);
				break;
			case 5:
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_5));
				ed.putBoolean("usemelight", true);
				ed.putInt("lightset", 50);
				ed.putInt("colorback", Color.parseColor("#FF232323"));
				ed.putInt("colorfront", Color.parseColor("#FFfffff0"));
				ed.putBoolean("isuseimage", false);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",false);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 60);
				ed.putBoolean("statuslight",false);
				break;
			case 6:
				ed.putString("bgmodename", c.getResources().getString(R.string.bg_help_name_6));
				ed.putBoolean("usemelight", true);
				ed.putInt("lightset", 50);
				ed.putInt("colorback", Color.parseColor("#ff000000"));
				ed.putInt("colorfront", Color.parseColor("#fffffafa"));
				ed.putBoolean("isuseimage", false);
				ed.putBoolean("isgifuseimage",false);
				ed.putString("bgscalemode", "1");
				ed.putString("imageindex", "4");
				ed.putBoolean("issdcardimage",false);
				ed.putString("imagepath", "");
				ed.putBoolean("usedb",true);
				ed.putBoolean("readdb",true);
				ed.putInt("dbval", 60);
				ed.putBoolean("statuslight",false);
				break;
			// An unknown mode returns with the file left empty by the earlier clear.
			default:
				return;
		}
		// A single commit writes all the defaults queued by the chosen case.
		ed.commit();
	}
}
