/*
 * Loads the reading-screen style from commRead.json and applies it to the page-flip, scroll-list
 * and settings layouts. It reads one text colour, one background colour, and a list of named
 * drawables that are stored by name in a static map. load parses the file once and keeps the root
 * in config until clear recycles the drawables and resets everything. The applyListPage,
 * applyBottomPage and applyMenuPage methods each call load first, then look up known view ids and
 * set colours or named icons. A missing view or icon is skipped without error.
 */
package com.torberix.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读界面,滚屏界面,自定义主题界面，阅读设置界面样式设置
 */
public class ReadStyle extends StyleHelper {
	/**
	 * Color.WHITE is the int -1, which applyBackColor and applyTextColor treat as "no colour". So
	 * while these defaults are in place, views keep their own colours.
	 */
	public static int textColor = Color.WHITE;
	public static int backColor = Color.WHITE;
	public static JsonObject config; // 配置文件commRead.json的根节点
	/**
	 * Named icons from the "drawables" array, keyed by their "name" field, are filled by
	 * parseConfig and emptied by clear.
	 */
	private static HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
	
	/**
	 * 按名称获取图片
	 * @return 返回图片
	 */
	public static Drawable getDrawable(String name) {
		// A null name returns null without a lookup, and an unknown name also returns null.
		if (name == null)
			return null;
		return drawables.get(name);
	}
	
	/**
	 * 清空样式中背景图像
	 */
	public static void clear() {
		// Every cached drawable is recycled before the map is emptied, so callers must not keep
		// using drawables obtained from getDrawable.
		for (Map.Entry<String, Drawable> entry : drawables.entrySet()) {
			recycleDrawable(entry.getValue());
		}
		drawables.clear();
		textColor = Color.WHITE;
		backColor = Color.WHITE;
		// Resetting config lets the next load parse the file again and refill the map.
		config=null;
	}
	
	/**
	 * 加载相关样式文件定义信息
	 */
	public static void load(Context context) {
		// After a successful parse later calls do nothing, so a style switch needs clear first.
		if (config != null) {
			return;
		}
		AareadApp app=(AareadApp) context.getApplicationContext();
		if(app==null) return;
		Boolean isApkStyle=AareadApp.isBuiltInStyle;
		String path=AareadApp.styleName+"/";
		if(!isApkStyle){
			path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		String fileName=path+"commRead.json";
		InputStream fileIs=openStream(context,isApkStyle,fileName);
		try{
			BufferedInputStream jsonBuff = new BufferedInputStream(fileIs);
			// config is set only if parsing succeeds. A failed parse leaves it null, and the next
			// apply* call retries the read.
			config = new JsonObject(jsonBuff);
			jsonBuff.close();
			fileIs.close();
			parseConfig(context, config, isApkStyle, path);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 滚屏界面ListView样式配置
	 */
	public static void applyListPage(Context context, View partial) {
		// load runs first so the icon map and colours are ready. Every lookup sits in one try, so
		// the first exception stops styling for the views after it.
		try {
			load(context);

			// 列表页top的实现效果
			View headLiner = partial.findViewById(R.id.read_scrolllist_topLiner);
			// Both header containers get backColor, which is skipped while it is still white.
			applyBackColor(headLiner);
			headLiner = partial.findViewById(R.id.read_scrollcontent_hasCenterTop);
			applyBackColor(headLiner);
			
			TextView centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTitle);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnBack);
			// Each icon key must match a "name" in the "drawables" array, or only the text colour
			// is applied.
			applyDrawableTop(centerText, "backselect");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnconfig);
			applyDrawableTop(centerText, "tuneselect");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnSound);
			applyDrawableTop(centerText, "sound");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnView);
			applyDrawableTop(centerText, "landswitch");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnlight);
			applyDrawableTop(centerText, "appconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbookName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtauthorName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName1);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName2);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName3);
			// The three config entries get left-side icons instead of top icons.
			applyDrawableLeft(centerText, "colorconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName4);
			applyDrawableLeft(centerText, "readconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName5);
			applyDrawableLeft(centerText, "replaceconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtAdvName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtBatteryName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTimeName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName1);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName2);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName3);
			applyTextColor(centerText);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 滚屏界面，阅读界面标题栏BottomView实现样式设置
	 */
	public static void applyBottomPage(Context context, View partial) {
		// This applies the same header styling as applyListPage, adds the task-bar container, and
		// sets icons on three bottom buttons.
		try {
			load(context);

			// 列表页top的实现效果
			View headLiner = partial.findViewById(R.id.read_scrollList_bottomLiner);
			applyBackColor(headLiner);
			headLiner = partial.findViewById(R.id.read_scrollcontent_hasCenter);
			applyBackColor(headLiner);
			headLiner = partial.findViewById(R.id.read_viewtaskbar_layout);
			applyBackColor(headLiner);
			
			TextView centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTitle);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnBack);
			applyDrawableTop(centerText, "backselect");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnconfig);
			applyDrawableTop(centerText, "tuneselect");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnSound);
			applyDrawableTop(centerText, "sound");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnView);
			applyDrawableTop(centerText, "landswitch");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbtnlight);
			applyDrawableTop(centerText, "appconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtbookName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtauthorName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName1);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName2);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName3);
			applyDrawableLeft(centerText, "colorconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName4);
			applyDrawableLeft(centerText, "readconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtChapterName5);
			applyDrawableLeft(centerText, "replaceconfig");
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtAdvName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtBatteryName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTimeName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName1);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName2);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_scrollcontent_txtTagName3);
			applyTextColor(centerText);
			// 底部按钮区域效果
			centerText = (TextView) partial.findViewById(R.id.read_viewtaskbar_btn_gohome);
			// The bottom-bar keys "bottom_open", "bottom_prev" and "bottom_next" come from the
			// same named drawable map.
			applyDrawableTop(centerText, "bottom_open");
			centerText = (TextView) partial.findViewById(R.id.read_viewtaskbar_btn_moveprev);
			applyDrawableTop(centerText, "bottom_prev");
			centerText = (TextView) partial.findViewById(R.id.read_viewtaskbar_btn_movenext);
			applyDrawableTop(centerText, "bottom_next");

		} catch (Exception e) {

		}
	}
	
	/**
	 * 滚屏界面,自定义界面,阅读设置界面样式设置
	 */
	public static void applyMenuPage(Context context, View partial) {
		// This colours the title view's background and three status labels, then sets ImageView
		// icons by name.
		try {
			load(context);

			// 列表页top的实现效果
			View headLiner = partial.findViewById(R.id.read_scrollcontent_txtTitle);
			applyBackColor(headLiner);
			TextView centerText = (TextView) partial.findViewById(R.id.read_viewdefine_txtAdvName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_viewdefine_txtBatteryName);
			applyTextColor(centerText);
			centerText = (TextView) partial.findViewById(R.id.read_viewdefine_txtTimeName);
			applyTextColor(centerText);
			// 配置按钮图标
			ImageView backImage = (ImageView) partial.findViewById(R.id.read_viewDefine_btnConfig);
			applyImageDrawable(backImage, "appconfig");

			// 声音播放标记
			backImage = (ImageView) partial.findViewById(R.id.read_scrollcontent_txtbtnSound);
			// The sound view is given the "nosound" icon here, while the other two pages use
			// "sound".
			applyImageDrawable(backImage, "nosound");

			// 返回按钮图标
			backImage = (ImageView) partial.findViewById(R.id.read_viewdefine_txtbtnBack);
			applyImageDrawable(backImage, "bottom_return");

		} catch (Exception e) {

		}
	}
	
	/**
	 * 对Json对象数据解析
	 */
	private static void parseConfig(Context context, JsonObject style, Boolean isApkStyle, String path) {
		if (style == null)
			return;
		try {
			// A value such as "#FF336699" is parsed into an ARGB int. An unparseable value falls
			// back to white, while an empty or blank value keeps the current colour.
			String info = style.optString("txtColor");
			if (info != null && info.trim().length() > 0) {
				try {
					textColor = Color.parseColor(info);
				} catch (Exception e) {
					textColor = Color.WHITE;
				}
			}

			info = style.optString("backColor");
			if (info != null && info.trim().length() > 0) {
				try {
					backColor = Color.parseColor(info);
				} catch (Exception e) {
					backColor = Color.WHITE;
				}
			}

			// Each entry is an object with a "name" plus whatever createStateDrawable reads from
			// it.
			JsonArray items = style.optJsonArray("drawables");
			for (int i = 0; i < items.length(); i++) {
				JsonObject item = items.optJsonObject(i);
				if (item != null) {
					String key = item.optString("name");
					// When a name repeats, the first entry wins, and names already cached from an
					// earlier load are not rebuilt.
					if (!drawables.containsKey(key)) {
						Drawable d = loadDrawable(context,isApkStyle, path, item);
						if (d != null) {
							// Bounds are set to the drawable's minimum size, so it can be placed
							// on a view at its natural size.
							d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
							drawables.put(key, d);
						}
					}
				}
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * View背景颜色设置
	 */
	public static void applyBackColor(View view) {
		// -1 equals Color.WHITE, so a white back colour is never applied.
		if (view != null && backColor != -1) {
			view.setBackgroundColor(backColor);
		}
	}
	
	/**
	 * 顶部图标设置
	 */
	public static void applyDrawableTop(TextView StatusImage, String key) {
		// Both the key and the view must be present, or nothing changes, not even the text colour.
		if (key == null)
			return;
		if (StatusImage == null)
			return;
		Drawable d = drawables.get(key);
		if (d != null) {
			// This call also sets the left, right and bottom compound drawables to null, removing
			// any icon already there.
			StatusImage.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		}
		// The text colour is applied even when no icon with this key is loaded.
		applyTextColor(StatusImage);
	}
	
	/**
	 * ImageView状态实现图片背景显示
	 */
	public static boolean applyImageDrawable(ImageView statusImage, String key) {
		// This returns true only when the view exists and an icon with this key is cached.
		if (key == null)
			return false;
		if (statusImage == null)
			return false;
		Drawable d = drawables.get(key);
		if (d != null) {
			statusImage.setImageDrawable(d);
			return true;
		}
		return false;
	}
	
	/**
	 * TextView 颜色设置
	 */
	public static boolean applyTextColor(TextView centerText) {
		// This returns false for a null view or while textColor is -1, that is, white.
		if (centerText != null && textColor != -1) {
			centerText.setTextColor(textColor);
			return true;
		}
		return false;
	}
	
	/**
	 * 加载图片背景
	 */
	private static Drawable loadDrawable(Context context,Boolean isApkStyle, String path, JsonObject item) {
		// Errors from building the drawable are printed and give null, so parseConfig skips that
		// entry.
		if (item == null)
			return null;
		try {
			return createStateDrawable(context,isApkStyle, path, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 左侧图标设置
	 */
	public static void applyDrawableLeft(TextView StatusImage, String key) {
		// This mirrors applyDrawableTop but puts the icon on the left, which clears the other
		// three positions.
		if (key == null)
			return;
		if (StatusImage == null)
			return;
		Drawable d = drawables.get(key);
		if (d != null) {
			StatusImage.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		}
		applyTextColor(StatusImage);
	}
	
}
