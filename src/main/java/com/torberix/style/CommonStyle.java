/*
 * Loads the shared screen style from commAdapter.json, found either in the built-in style folder
 * or in the downloaded style's cache folder. It keeps a default background, a remove-button
 * background, a divider background and a base text colour in static fields. The parsed root is
 * kept in config, which also marks the style as loaded, so load reads the file once until clear
 * resets it. The apply* methods set these values on views and return whether anything was applied.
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
 *  公共界面样式处理
 */
public class CommonStyle extends StyleHelper {
	public static Drawable background;  //默认背景
	public static Drawable buttonRemoveBackground;  //移除按钮背景
	public static Drawable dividerBackground;   //分隔条背景图
	public static ColorStateList textColor;   //文字基色
	/**
	 * A non-null value means load has already run. Other code may read further keys from this
	 * node.
	 */
	public static JsonObject config;//配置文件commAdapter.json的根节点
	
	
	/**
	 * 清空样式中背景图像
	 */
	public static void clear() {
		// Each drawable is recycled and then nulled, so the next applyConfig recreates it; it
		// would skip a field that is still set.
		if (background != null) {
			recycleDrawable(background);
			background = null;
		}
		if (buttonRemoveBackground != null) {
			recycleDrawable(buttonRemoveBackground);
			buttonRemoveBackground = null;
		}
		if (dividerBackground != null) {
			recycleDrawable(dividerBackground);
			dividerBackground = null;
		}
		textColor = null;
		// Clearing config is what lets the next load read the style file again.
		config=null;
	}
	
	/**
	 * 加载相关样式文件定义信息
	 */
	public static void load(Context context){
		// Only the first call after startup or after clear reads the file, and later calls return
		// at once.
		if(config!=null){
			return;
		}
		AareadApp app=(AareadApp) context.getApplicationContext();
		if(app==null) return;
		Boolean isApkStyle=AareadApp.isBuiltInStyle;
		String path=AareadApp.styleName+"/";
		if(!isApkStyle){
			path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		String fileName=path+"commAdapter.json";
		InputStream fileIs=openStream(context,isApkStyle,fileName);
		try{
			BufferedInputStream jsonBuff = new BufferedInputStream(fileIs);
			// config is assigned only when parsing succeeds, so a parse failure leaves it null and
			// the next load tries again. A failure inside applyConfig does not, because config is
			// already set.
			config = new JsonObject(jsonBuff);
			jsonBuff.close();
			fileIs.close();
			applyConfig(context, config, isApkStyle, path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 对Json对象数据进行分析,定义相应样式
	 * @param style Json对象
	 */
	private static void applyConfig(Context context,JsonObject style, Boolean isApkStyle, String path) {
		if (style == null) return;
		try{
			// Drawables are created only for empty fields, so values from an earlier load survive
			// until clear.
			if(background==null){
				background=loadDrawable(context,isApkStyle, path, style, "backGround");
			}
			
			if(buttonRemoveBackground==null){
				buttonRemoveBackground=loadDrawable(context,isApkStyle, path, style, "buttonRemove");
			}
			
			if(dividerBackground==null){
				dividerBackground=loadDrawable(context, isApkStyle, path, style, "divider");
			}
			
			// The text colour is replaced whenever txtColor is present.
			JsonObject item=style.optJsonObject("txtColor");
            if(item!=null){
            	textColor=createColorStateList(item);
            }
		}catch(Exception e){
		}
	}
	
	/**
	 * 使用默认的背景图。
	 */
	public static boolean applyBackground(View v) {
		// This returns false when the view is null or the style defined no "backGround".
		return applyDrawable(v, background);
	}
	
	/**
	 * 使用标准字色。
	 * @param v  TextView
	 * @return  true设置文字颜色成功。false设置文字颜色失败。
	 */
	public static boolean applyTextColor(TextView v) {
		if (v != null && textColor != null) {
			v.setTextColor(textColor);
			return true;
		}
		return false;
	}
	
	/**
	 * 使用移除按钮背景图
	 * @param v  需要设置背景的控件
	 * @return  true设置控件背景成功。false设置控件背景失败。
	 */
	public static boolean applyButtonRemoveBackground(View v) {
		return applyDrawable(v, buttonRemoveBackground);
	}
	
	/**
	 *  使用标准分隔条背景图。
	 * @param v 需要设置背景的控件
	 * @return  true设置控件背景成功。false设置控件背景失败。
	 */
	public static boolean applyDividerBackground(View v) {
		// This makes the same check as applyDrawable, done inline.
		if (v != null && dividerBackground != null) {
			v.setBackgroundDrawable(dividerBackground);
			return true;
		}
		return false;
	}
	
	
	/**
	 *  使用背景加载控件背景
	 * @param v 需要设置背景的控件
	 * @return  true设置控件背景成功。false设置控件背景失败。
	 */
	private static boolean applyDrawable(View v, Drawable drawable) {
		if (v != null && drawable != null) {
			v.setBackgroundDrawable(drawable);
			return true;
		}
		return false;
	}
	
	
	/**
	 * 加载图片背景
	 * @param context Context
	 * @param style  JsonObject
	 * @param key String
	 * @return Drawable
	 */
	private static Drawable loadDrawable(Context context,Boolean isApkStyle, String path, JsonObject style,String key){
		try{
			// A missing key gives null without an exception. Errors from building the drawable are
			// printed, and null is returned.
			JsonObject item=style.optJsonObject(key);
			if(item!=null){
				return createStateDrawable(context, isApkStyle, path, item);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
}
