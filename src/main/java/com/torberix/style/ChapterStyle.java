/*
 * Loads the chapter-list style from chapterAdapter.json and keeps it in static fields for the list
 * rows to use. The file comes from the built-in style folder or from the downloaded style's cache
 * folder. It holds four row backgrounds, plus text colours and optional text sizes for selected
 * and unselected rows. load fills these fields through applyConfig, and the apply* methods put
 * them onto views. clear releases everything so that the next load rebuilds it from the current
 * style.
 */
package com.torberix.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * 章节列表页面样式处理
 */
public class ChapterStyle extends StyleHelper {
	public static Drawable fineBackground;  //正常章节文件默认背景
	public static Drawable emptyBackground;  //空白章节文件默认背景
	public static Drawable selectedBackground;  //已选中章节文件背景
	public static Drawable notSelectedBackground;  //未选中章节文件背景
	public static ColorStateList selectedTextColor;
	public static ColorStateList notSelectedTextColor;
	/**
	 * Each *SizeSet flag records whether the style file gave a txtSize, and its matching size
	 * field is only used while the flag is true.
	 */
	public static boolean selectedTextSizeSet;
	public static boolean notSelectedTextSizeSet;
	public static int selectedTextSize;
	public static int notSelectedTextSize;
	
	/**
	 * 清空样式中背景图像
	 */
	public static void clear(){
		// Each drawable is recycled before its field is nulled. This matters because applyConfig
		// only fills null background fields, so a style switch needs clear first or the old images
		// stay.
		if(fineBackground!=null){
			recycleDrawable(fineBackground);
			fineBackground=null;
		}
		if(emptyBackground!=null){
			recycleDrawable(emptyBackground);
			emptyBackground=null;
		}
		if(selectedBackground!=null){
			recycleDrawable(selectedBackground);
			selectedBackground=null;
		}
		if(notSelectedBackground!=null){
			recycleDrawable(notSelectedBackground);
			notSelectedBackground=null;
		}
		selectedTextColor=null;
		notSelectedTextColor=null;
		// With the flags false and the colours null, applySelectedText and applyNotSelectedText
		// change nothing and return false until load runs again.
		selectedTextSizeSet=false;
		notSelectedTextSizeSet=false;
	}
	
	/**
	 * 加载相关样式文件定义信息
	 */
	public static void load(Context context){
		// The size flags are reset before reading, so a missing file or a file without txtSize
		// leaves the sizes switched off.
		notSelectedTextSizeSet=false;
		selectedTextSizeSet=false;
		AareadApp app=(AareadApp) context.getApplicationContext();
		if(app==null) return;
		Boolean isApkStyle=AareadApp.isBuiltInStyle;
		// With styleName "dark", a built-in style reads "dark/chapterAdapter.json", while a
		// downloaded one reads appPath + "/cache/dark/chapterAdapter.json".
		String path=AareadApp.styleName+"/";
		if(!isApkStyle){
			path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		String fileName=path+"chapterAdapter.json";
		InputStream fileIs=openStream(context,isApkStyle,fileName);
		try{
			BufferedInputStream jsonBuff = new BufferedInputStream(fileIs);
			JsonObject jsonConfig = new JsonObject(jsonBuff);
			jsonBuff.close();
			fileIs.close();
			// This runs only after the JSON parses. Any failure while opening or parsing is
			// printed, and the earlier static values are left as they were.
			applyConfig(context,jsonConfig,isApkStyle,path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 对Json对象数据进行分析,定义相应样式
	 * @param jsonConfig Json对象
	 */
	private static void applyConfig(Context context, JsonObject jsonConfig, Boolean isApkStyle, String path) {
		try{
			JsonObject fineChapter=jsonConfig.optJsonObject("fineChapter");
			if(fineChapter!=null){
				JsonObject item=fineChapter.optJsonObject("backGround");
				if(item!=null){
					// A background is only created while its field is null, so calling load again
					// without clear keeps the drawable from the first load.
					if(fineBackground==null){
						fineBackground=createStateDrawable(context, isApkStyle, path, item);
					}
				}
			}
			
			// The same local variable is reused for each section, including "emptyChapter",
			// "selectedChapter" and "notselectedChapter".
			fineChapter=jsonConfig.optJsonObject("emptyChapter");
			if(fineChapter!=null){
				JsonObject item=fineChapter.optJsonObject("backGround");
				if(item!=null){
					if(emptyBackground==null){
						emptyBackground=createStateDrawable(context, isApkStyle, path, item);
					}
				}
			}
			
			fineChapter=jsonConfig.optJsonObject("selectedChapter");
			if(fineChapter!=null){
				JsonObject item=fineChapter.optJsonObject("backGround");
				if(item!=null){
					if(selectedBackground==null){
						selectedBackground=createStateDrawable(context, isApkStyle, path, item);
					}
				}
				item=fineChapter.optJsonObject("txtColor");
				if(item!=null){
					// Unlike the backgrounds, the text colour is replaced on every load whenever
					// txtColor is present.
					selectedTextColor=createColorStateList(item);
				}
				// For "txtSize": 18 the flag becomes true and the size 18. When the key is absent
				// the flag is false and the stored default of 16 is never applied.
				selectedTextSizeSet=!fineChapter.isNull("txtSize");
				selectedTextSize=fineChapter.optInt("txtSize", 16);
			}
			
			fineChapter=jsonConfig.optJsonObject("notselectedChapter");
			if(fineChapter!=null){
				JsonObject item=fineChapter.optJsonObject("backGround");
				if(item!=null){
					if(notSelectedBackground==null){
						notSelectedBackground=createStateDrawable(context, isApkStyle, path, item);
					}
				}
				item=fineChapter.optJsonObject("txtColor");
				if(item!=null){
					notSelectedTextColor=createColorStateList(item);
				}
				notSelectedTextSizeSet=!fineChapter.isNull("txtSize");
				notSelectedTextSize=fineChapter.optInt("txtSize", 16);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 使用已选中章节背景
	 */
	public static boolean applySelectedBackground(View v) {
		if (v != null && selectedBackground != null) {
			v.setBackgroundDrawable(selectedBackground);
			return true;
		}
		return false;
	}
	
	/**
	 * 使用已选中章节文字颜色
	 */
	public static boolean applySelectedText(TextView v) {
		// The text size may be applied even when the method returns false, because true means only
		// that a colour was set.
		if (v != null) {
			if (selectedTextSizeSet) {
				v.setTextSize(selectedTextSize);
			}
			if (selectedTextColor != null) {
				v.setTextColor(selectedTextColor);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 使用未选中章节背景
	 */
	public static boolean applyNotSelectedBackground(View v) {
		if (v != null && notSelectedBackground != null) {
			v.setBackgroundDrawable(notSelectedBackground);
			return true;
		}
		return false;
	}
	
	/**
	 * 使用未选中章节文字颜色
	 */
	public static boolean applyNotSelectedText(TextView v) {
		// This works like applySelectedText, using the unselected size and colour.
		if (v != null) {
			if (notSelectedTextSizeSet) {
				v.setTextSize(notSelectedTextSize);
			}
			if (notSelectedTextColor != null) {
				v.setTextColor(notSelectedTextColor);
				return true;
			}
		}
		return false;
	}
}
