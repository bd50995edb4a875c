/*
 * Reads the shared UI style file commUI.json and applies it to one screen, given either as a View
 * or as a Window. loadUi and loadUiWindow run the same steps. They read the file on every call,
 * set lightStatusOn, style the main layout background, then the top banner and its title, then the
 * list, then the bottom banner. Each load returns the "bottomBanner" node, which callers pass to
 * applyButton or applyButtonWindow together with one of the static key names. Failures are mostly
 * swallowed, leaving the affected view unstyled.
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
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * UI统一界面样式处理
 */
public class UiStyle extends StyleHelper {
	/**
	 * Each key names a child object of the node passed to applyButton, normally the "bottomBanner"
	 * node returned by a load call.
	 */
	public static String okButtonKey = "buttonOk";// 确认按钮
	public static String returnButtonKey = "buttonReturn";// 返回按钮
	public static String removeButtonKey = "buttonRemove"; // 删除、移除按钮
	public static String addButtonKey = "buttonAdd"; // 添加按钮
	public static String downloadButtonKey = "buttonDownload"; // 下载按钮
	public static String updateBlankButtonKey = "buttonUpdateBlank";
	public static String listButtonKey = "buttonList"; // 列表按钮
	/**
	 * The second and third list buttons use the same "buttonList" entry as listButtonKey, so they
	 * are styled alike.
	 */
	public static String secondListButtonKey = "buttonList";
	public static String thirdListButtonKey = "buttonList";
	public static String openButtonKey = "buttonOpen"; // 打开文件按钮
	public static String uploadButtonKey = "buttonUpload"; // 上传文件按钮
	/**
	 * This is read from "lightStatus" on each load and defaults to true when the key is absent.
	 */
	public static boolean lightStatusOn = true;// 手机状态栏处理
	
	/**
	 * 加载相关UI样式定义信息
	 * @return bottomBanner节点,失败时为null
	 */
	public static JsonObject loadUi(Context context, View partial,
			int mainLayoutId, int topLayoutId, int topTitleId,
			int listBannerId, int bottomBannerId) {
		// Nothing is cached: every call opens and parses commUI.json again.
		AareadApp app = (AareadApp) context.getApplicationContext();
		if (app == null)
			return null;
		Boolean isApkStyle = AareadApp.isBuiltInStyle;
		String path = AareadApp.styleName + "/";
		if (!isApkStyle) {
			path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		String fileName = path + "commUI.json";
		InputStream fileIs = openStream(context, isApkStyle, fileName);
		try {
			BufferedInputStream jsonBuff = new BufferedInputStream(fileIs);
			JsonObject jsonConfig = new JsonObject(jsonBuff);
			jsonBuff.close();
			fileIs.close();
			// When the file lacks "lightStatus" the value becomes true, replacing whatever an
			// earlier screen set.
			lightStatusOn = jsonConfig.optBoolean("lightStatus", true);// 手机状态栏处理

			View layout = partial.findViewById(mainLayoutId);
			// This dereferences layout, so a mainLayoutId not found in partial throws here. The
			// catch then returns null before any banner is styled.
			layout.findViewById(0);
			applyBackground(context, isApkStyle, path, jsonConfig, layout);

			// The banners are styled in a fixed order, and an exception escaping one of these
			// calls would skip the later ones.
			applyTopBanner(context, partial, jsonConfig, isApkStyle, path,topLayoutId, topTitleId);
			applyListBanner(context, partial, jsonConfig, isApkStyle, path, listBannerId);
			// The caller gets the bottom-banner node, or null when the file has none.
			return applyBottomBanner(context, partial, jsonConfig, isApkStyle,path, bottomBannerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 客户端加载对应的样式信息(从commUI.json文件中读取通用样式信息)
	 * @return bottomBanner节点,失败时为null
	 */
	public static JsonObject loadUiWindow(Context context, Window partial,
			int mainLayoutId, int topLayoutId, int topTitleId,
			int listBannerId, int bottomBannerId) {
		// This follows the same steps as loadUi, except that views are looked up through the
		// Window.
		AareadApp app = (AareadApp) context.getApplicationContext();   
		if (app == null)
			return null;
		Boolean isApkStyle = AareadApp.isBuiltInStyle;  //当前使用的是客户端的样式
		String path = AareadApp.styleName + "/";   
		if (!isApkStyle) {   //客户端使用的下载的样式
			path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
		}
		String fileName = path + "commUI.json";  //使用通用的样式
		
		//读取对应样式的通用配置文件信息（本质上是一个Json文件）
		InputStream fileIs = openStream(context, isApkStyle, fileName);
		try {
			BufferedInputStream jsonBuff = new BufferedInputStream(fileIs);
			JsonObject jsonConfig = new JsonObject(jsonBuff);
			jsonBuff.close();
			fileIs.close();
			//通用样式文件中手机状态栏是否点亮
			lightStatusOn = jsonConfig.optBoolean("lightStatus", true); // 手机状态栏处理

			View layout = partial.findViewById(mainLayoutId);         
			layout.findViewById(0);

			//通过样式文件设置根布局的背景信息
			applyBackground(context, isApkStyle, path, jsonConfig, layout);
			//应用顶部标题柱的样式信息
			applyTopBannerWindow(context, partial, jsonConfig, isApkStyle, path,topLayoutId, topTitleId);
			//应用列表标题柱的样式信息
			applyListBannerWindow(context, partial, jsonConfig, isApkStyle, path,listBannerId);
			return applyBottomBannerWindow(context, partial, jsonConfig,isApkStyle, path, bottomBannerId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * listView的样式设置(获取ListView的页面配置的相关)
	 * @param listBannerId 列表控件ID
	 */
	private static void applyListBanner(Context context, View partial,JsonObject style, Boolean isApkStyle, String path, int listBannerId) {
		// If the found view is not a ListView the cast fails, and the method prints the error and
		// returns without styling.
		ListView bottomBanner = null;
		try {
			bottomBanner = (ListView) partial.findViewById(listBannerId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject item = style.optJsonObject("listBanner");
			if (item != null) {// 处理列表页VieW资源
				// The list is styled only when the file has a "listBanner" object. Errors are
				// ignored.
				applyListStyle(context, null, bottomBanner, item, path);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 顶部banner样式
	 * @param context 应用上下文
	 * @param partial 需要设置样式的View对象
	 * @param isApkStyle 是否客户端内置样式
	 * @param path 样式存放路径;
	 */
	private static void applyTopBanner(Context context,View partial, JsonObject style, Boolean isApkStyle, String path, int topBannerId, int topTitleId) {
		TextView centerText = null;
		ViewGroup topBanner = null;

		try {
			centerText = (TextView) partial.findViewById(topTitleId);   //获取顶部标题文本框
			topBanner = (ViewGroup) partial.findViewById(topBannerId);  //获取顶部标题布局
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// With no "topBanner", neither the banner background nor the title is changed.
			JsonObject item = style.optJsonObject("topBanner");   //从样式文件中获取"topBanner"的内容
			if (item != null) {
				applyBackground(context, isApkStyle, path, item, topBanner);  //设置顶部布局的背景

				// 更改标题样式
				item = item.optJsonObject("headTitle");
				// "headTitle" is nested inside "topBanner", so a title style outside that object
				// is ignored.
				if (item != null) {
					applyTextStyle(context, isApkStyle, centerText, item, path);
				}
			}
		} catch (Exception e) {

		}
	}

	
	/**
	 *执行使用styleJson中key指定的样式为partial中buttonId指定ID的按钮应用样式
	 * @param context 上下文
	 * @param partial 需要设置样式的View对象
	 * @param styleJson 样式信息
	 * @param key 样式键
	 */
	public static void applyButton(Context context, View partial,JsonObject styleJson, String key, int buttonId) {
		// A buttonId of -1 means there is no button, and the call does nothing.
		if (styleJson == null || key == null || buttonId == -1)
			return;
		try {
			JsonObject item = styleJson.optJsonObject(key);
			if (item == null)
				return;
			
			// A view with this id that is not a Button makes the cast throw, and the empty catch
			// leaves it unstyled.
			Button btn = (Button) partial.findViewById(buttonId);
			if (btn == null)
				return;
			AareadApp app = (AareadApp) context.getApplicationContext();
			if (app == null)
				return;
			Boolean isApkStyle = AareadApp.isBuiltInStyle;
			// The path is rebuilt from the current AareadApp style settings, so it matches the
			// folder that the load methods read.
			String path = AareadApp.styleName + "/";
			if (!isApkStyle) {
				path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
			}

			applyTextStyle(context, isApkStyle, btn, item, path);
		} catch (Exception e) {

		}
	}

	/**
	 * listView的样式设置(客户端加载通用样式中对应list的样式信息)
	 * @param listBannerId 列表控件ID
	 */
	private static void applyListBannerWindow(Context context,Window partial, JsonObject style, Boolean isApkStyle,
			String path, int listBannerId) {
		// This mirrors applyListBanner, with the ListView looked up through the Window.
		ListView bottomBanner = null;
		try {
			bottomBanner = (ListView) partial.findViewById(listBannerId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			JsonObject item = style.optJsonObject("listBanner");
			if (item != null) {// 处理列表页VieW资源
				applyListStyle(context, null, bottomBanner, item, path);
			}
		} catch (Exception e) {

		}
	}

	/**
	 *
	 * 顶部布局的样式设置,具体使用样式需参考commUI.json文件
	 * @param context Context context,上下文
	 * @param partial Window partial，窗口对象
	 * @param style JsonObject,json对象
	 * @param isApkStyle boolean isApkStyle,是否使用客户端内置样式
	 * @param path String path,文件路径
	 * @param topBannerId 需要修改的顶部布局ID
	 * @param topTitleId 顶部布局标题ID
	 */
	private static void applyTopBannerWindow(Context context,Window partial, JsonObject style, Boolean isApkStyle,String path, int topBannerId, int topTitleId) {
		TextView centerText = null;
		ViewGroup topBanner = null;
		
		try {
			centerText = (TextView) partial.findViewById(topTitleId); //获取顶部标题文本框
			topBanner = (ViewGroup) partial.findViewById(topBannerId); //获取顶部标题布局
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// This mirrors applyTopBanner: the background comes from "topBanner" and the title
			// style from its "headTitle" child.
			JsonObject item = style.optJsonObject("topBanner");   //获取样式文件（json文件）中"topBanner"的内容
			if (item != null) {
				applyBackground(context, isApkStyle, path, item, topBanner);//修改上面获取的对象的根背景属性

				// 更改标题样式
				item = item.optJsonObject("headTitle"); //获取样式对象中"headTitle"的内容
				if (item != null) {
					applyTextStyle(context, isApkStyle, centerText, item, path); //通过样式文件设置文本框的属性
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 执行客户端使用通用样式文件中通用样式文件对用户按钮（BUTTON）为partial中buttonId指定ID的按钮应用样式
	 * @param context Context,应用上下文
	 * @param partial Window,需要设置样式的窗口对象
	 * @param styleJson JsonObject,客户端commUI.json文件中实际读取的json对象
	 * @param key String,样式键
	 * @param buttonId int,需要设置样式的具体控件
	 */
	public static void applyButtonWindow(Context context, Window partial,JsonObject styleJson, String key, int buttonId) {
		// This has the same guards and steps as applyButton, with the button found through the
		// Window.
		if (styleJson == null || key == null || buttonId == -1)
			return;
		try {
			//从styleJson对象中获取key对应的样式对象
			JsonObject item = styleJson.optJsonObject(key);
			if (item == null)
				return;
			
			//从窗口中获取控件ID为buttonId的控件（按钮button）
			Button btn = (Button) partial.findViewById(buttonId);
			if (btn == null)
				return;
			AareadApp app = (AareadApp) context.getApplicationContext();
			if (app == null)
				return;
			Boolean isApkStyle = AareadApp.isBuiltInStyle; //是否使用客户端内置资源
			String path = AareadApp.styleName + "/";
			if (!isApkStyle) {
				path = AppSettings.appPath + "/cache/" + AareadApp.styleName + "/";
			}
			applyTextStyle(context, isApkStyle, btn, item, path);
		} catch (Exception e) {

		}
	}
	
	/**
	 * 读取通用样式文件中通用Bottom样式应用
	 * @param bottomBannerId 需要设置的控件ID
	 */
	private static JsonObject applyBottomBanner(Context context, View partial,JsonObject style, Boolean isApkStyle, String path,int bottomBannerId) {
		ViewGroup bottomBanner = null;
		try {
			// A view that is not a ViewGroup makes this return null, so the load call gives the
			// caller no node.
			bottomBanner = (ViewGroup) partial.findViewById(bottomBannerId);
		} catch (Exception e) {
			return null;
		}
		try {
			JsonObject item = style.optJsonObject("bottomBanner");
			if (item != null) {
				applyBackground(context, isApkStyle, path, item, bottomBanner);
			}
			// The node is returned even when it is null, meaning the file has no "bottomBanner".
			return item;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 读取通用样式文件中通用Bottom样式应用
	 * @param bottomBannerId 需要设置的控件ID
	 */
	private static JsonObject applyBottomBannerWindow(Context context,Window partial, JsonObject style, Boolean isApkStyle,
			String path, int bottomBannerId) {
		ViewGroup bottomBanner = null;
		try {
			bottomBanner = (ViewGroup) partial.findViewById(bottomBannerId);
		} catch (Exception e) {
			return null;
		}
		try {
			// This mirrors applyBottomBanner, looking the container up through the Window.
			JsonObject item = style.optJsonObject("bottomBanner");
			if (item != null) {
				applyBackground(context, isApkStyle, path, item, bottomBanner);
			}
			return item;
		} catch (Exception e) {

		}
		return null;
	}
}
