/*
 * Holds the process-wide state of the reader app: a singleton, a shared page bitmap, three decor
 * icon bitmaps, the active chapter parser, the in-memory reading history and the current style
 * name. onCreate does only light setup: it loads preferences and the SDK level, applies device
 * quirks and publishes the instance. Heavier setup runs on demand through ensureInitialized for
 * the full path or ensureDeferredInit for the light path. Flags make each path run at most once,
 * and the light path is skipped once the full one has run. History changes go through synchronized
 * methods that share one list object.
 */
package com.torberix;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.torberix.cache.BitmapCache;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.download.AppDataManager;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.TxtChapterParser;
import com.torberix.rule.SiteRuleManager;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.HandlerScreenControl;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class AareadApp extends Application{
	/**
	 * Assigned only at the end of onCreate, so getInstance returns null for any code that runs
	 * earlier in onCreate.
	 */
	private static AareadApp instance;
	/**
	 * Set by initAppState before its own work runs; ensureDeferredInit and initConfigState also
	 * check it.
	 */
	public boolean appInitialized = false;
	public boolean styleInitialized = false;
	public boolean deferredInitialized = false;
	public boolean forceNook=false;
	public static HandlerScreenControl screenControl ;
	public static Bitmap decorBitmapOne;
	public static Bitmap decorBitmapTwo;
	public static Bitmap decorBitmapThree;
	public TxtChapterParser chapterParser;
	public BookDownloader downloadTask=null;
	private AppDataManager dataManager=new AppDataManager();
	private ArrayList historyList=new ArrayList();
	public static boolean isBuiltInStyle=true;
	public static String styleName="style/default";
	public boolean readyFlag=true;		
	 
	/**
	 * Defaults until createPageBitmap replaces them with values scaled by AppSettings.lineScale;
	 * the bitmap itself keeps the unscaled size.
	 */
	public int scaledWidth=160;
	public static Bitmap pageBitmap;
	public int pageBitmapWidth=160;
	public int pageBitmapHeight;
	public int scaledHeight=190;
	// Book colour from the style's thumbnail definition
	public static int cq2Value;
	public static void setCq2Value(int color){
		cq2Value=color;
	}
	public static void setLastFontIndex(int fontIndex){
		
		AppSettings.lastFontIndex=fontIndex;
	}
	public static AareadApp getInstance() {
		return instance;
	}

    /**
     * Called only from initAppState, and only on Ice Cream Sandwich or later.
     */
    private void initAds(Context context){
        GDTAdSdk.init(context, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(1);
        GlobalSetting.setEnableMediationTool(true); // 开启三方聚合调试工具

        // 非默认进程中为 WebView 设置独立的数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getCurrentProcessName(this);
            if (!getPackageName().equals(processName)) { // 判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * Finds the process name by matching this pid among the running app processes; returns null
     * when no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
	public void onCreate() {
	    super.onCreate();
	    // StaticHIsFunc.init runs before instance is assigned, so it cannot rely on getInstance.
	    Logger.log("yywview", "torberix  oncreate");
	    StaticHIsFunc.init(getApplicationContext());
	    AppSettings.loadAllPreferences(getApplicationContext());
	    AppSettings.debugWindow=false;
	    try {
			loadSdkVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    applyDeviceQuirks();
	    this.screenControl =getScreenControl();
	    instance = this;
	}

	/**
	 * Apply device-specific configuration fixes.
	 */
	private void applyDeviceQuirks() {
	    try {
	        // Compares the manufacturer case-insensitively after trimming; a null manufacturer
	        // skips the quirk.
	        if (DeviceFlags.manufacturer != null && DeviceFlags.manufacturer.toLowerCase().trim().equals("blackberry")) {
	            AppSettings.createFileByJava = true;
	            // The flag is also persisted, so later preference loads see it.
	            getSharedPreferences("aareaderconfig", 0).edit().putBoolean("createFileByJava", true).commit();
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Creates the control lazily and stores it in the static field, so every caller shares one
	 * instance.
	 */
	public HandlerScreenControl getScreenControl(){
		if(AareadApp.screenControl==null){
			AareadApp.screenControl=new HandlerScreenControl(this);
		}
		return AareadApp.screenControl;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapCache.clear();
	}
	
	private static void loadSdkVersion(){
		int sdkLevel=0;
		try {
			// If reading SDK_INT throws, the level stays 0.
			sdkLevel=Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}
		AppSettings.sdkLevel=sdkLevel;
	}
	// Page bitmap sized from the line scale and thread setting
	private void createPageBitmap() {
		if(AareadApp.pageBitmap==null){
	  		// With lineScale 1.5 and threadMin 100: (int)52.5 = 52, plus (int)(200*1.5) = 300,
	  		// plus 30, so scaledHeight = 382 and scaledWidth = 240. The bitmap height is
	  		// 100+100+65 = 265.
	  		scaledHeight=(int)(AppSettings.lineScale*35)+(int)((AppSettings.threadMin+100)*AppSettings.lineScale)+10+20;
	  		scaledWidth=(int)(AppSettings.lineScale*160);
			this.pageBitmapWidth=160;
			this.pageBitmapHeight=AppSettings.threadMin+100+35+10+20;
	 		AareadApp.pageBitmap=Bitmap.createBitmap(this.pageBitmapWidth , this.pageBitmapHeight, Config.RGB_565);
	 		// RGB_565 has no alpha, so erasing with 0 leaves the page black.
	 		AareadApp.pageBitmap.eraseColor(0);
		}
	}
	/**
	 * Stretches b over the whole page bitmap and then recycles b, so the caller must not use b
	 * afterwards. A null b leaves the page untouched.
	 */
	public void drawToPageBitmap(Bitmap b) {
		if(AareadApp.pageBitmap==null){
			this.createPageBitmap();
		}
		if(AareadApp.pageBitmap!=null&&b!=null){
			AareadApp.pageBitmap.eraseColor(0);
			Canvas canvas=new Canvas(AareadApp.pageBitmap);
			canvas.drawBitmap(b, null, new Rect(0,0,this.pageBitmapWidth,this.pageBitmapHeight), null);
			b.recycle();
		}
	}
	public void erasePageBitmap(int color) {
		if(AareadApp.pageBitmap==null){
			this.createPageBitmap();
		}
		if(AareadApp.pageBitmap!=null){
			AareadApp.pageBitmap.eraseColor(color);
		}
	}
	/**
	 * Ensures the application is fully initialized.
	 */
	public void ensureInitialized() {
	    // Full initialization; after it runs, ensureDeferredInit does nothing.
	    if (!appInitialized) {
	        initAppState();
	    }
	}
	/**
	 * Ensures lightweight initialization is done, unless full initialization already ran.
	 */
	public void ensureDeferredInit() {
	    if (appInitialized) return;
	    if (!deferredInitialized) {
	        initDeferredState();
	    }
	}
	/**
	 * Clears and refills the same list object from the history XML, so references from
	 * getHistoryList stay valid. Unlike the other history methods, it is not synchronized.
	 */
	public void resetHistory(){
		this.historyList.clear();
		BookFileUtil.parseHisXml(this.historyList);
	}
	/**
	 * Full app-level state initialization (ad network, icons, rules, etc.).
	 */
	private void initAppState() {
	    if (appInitialized) return;
	    // The flag is set before the work, so a re-entrant call returns at once instead of running
	    // setup twice.
	    appInitialized = true;
	    BookFileUtil.setHisNeedReload();
	    loadSdkVersion();
	    AppSettings.cacheKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    // Ads are enabled only for the package name com.torberix.ggm.
	    if(this.getPackageName().equals("com.torberix.ggm")){
	    	Logger.log("yywview", "init aareadapp " +" com.torberix.ggm ...........");
	    	AppSettings.showAds=true;
	    }else{
	    	Logger.log("yywview", "init aareadapp " +" com.torberix ...........");
	    	AppSettings.showAds=false;
	    }
	    SharedPreferences sp = getSharedPreferences("aareaderconfig", 0);
	    AppSettings.forceNook = sp.getBoolean("forcenook", false);
	    if(DeviceFlags.isEinkDevice){
			SharedPreferences.Editor spe=sp.edit();
			// The "config2.6" key marks that the e-ink defaults were written. On first run they
			// are written once; afterwards only a missing isscrollermove is filled in.
			if(!sp.contains("config2.6")){
				spe.putString("config2.6", "1");
				AppSettings.saveBgItem(2, this);
				spe.putString("bgmode", "2");
				spe.putString("tunpagemode", "3");
				spe.putString("style", "style/eink");
				spe.putBoolean("isscrollermove" , false);
		    }else if(!sp.contains( "isscrollermove")){
				spe.putBoolean("isscrollermove" , false);
		    		
		    }
			spe.commit();
		}
	    SiteRuleManager.setAppContext(getApplicationContext());
	    SiteRuleManager.loadAssetRules();
	    this.historyList.clear();
	    BookFileUtil.parseHisXml(this.historyList);
	    // Each icon is decoded again only when it is missing or was recycled.
	    if (decorBitmapOne == null || decorBitmapOne.isRecycled())
	        decorBitmapOne = BookFileUtil.decodeResourceBitmap(this.getResources(), R.drawable.iconitem, 2, Config.RGB_565);
	    if (decorBitmapTwo == null || decorBitmapTwo.isRecycled())
	        decorBitmapTwo = BookFileUtil.decodeResourceBitmap(this.getResources(), R.drawable.iconitem2, 2, Config.RGB_565);
	    if (decorBitmapThree == null || decorBitmapThree.isRecycled())
	        decorBitmapThree = BookFileUtil.decodeResourceBitmap(this.getResources(), R.drawable.iconitem3, 2, Config.RGB_565);
	    AppSettings.siteDisabled = supportsLayerType();
	    // Runs after the e-ink defaults are committed, so the reload picks them up.
	    AppSettings.loadAllPreferences(this);
	    // Initialize bitmap caches
	    BitmapCache.init(this);
	    ThumbBitmapCache.init(this);
	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            initAds(this);
	    }
	}
	/**
	 * Runs only the configuration steps of initAppState: no history, rules, icons, caches or ads.
	 * It does not set appInitialized, so it can run many times until full init runs.
	 */
	public void initConfigState(){
		if (appInitialized) return;
		AppSettings.siteDisabled = supportsLayerType();
	    loadSdkVersion();
		AppSettings.cacheKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    if(this.getPackageName().equals("com.torberix.ggm")){
	    	AppSettings.showAds=true;
	    }else{
	    	AppSettings.showAds=false;
	    }
	    SharedPreferences sp = getSharedPreferences("aareaderconfig", 0);
	    AppSettings.forceNook = sp.getBoolean("forcenook", false);
	    if(DeviceFlags.isEinkDevice){
			SharedPreferences.Editor spe=sp.edit();
			if(!sp.contains("config2.6")){
				spe.putString("config2.6", "1");
				AppSettings.saveBgItem(2, this);
				spe.putString("bgmode", "2");
				spe.putString("tunpagemode", "3");
				spe.putString("style", "style/eink");
				spe.putBoolean("isscrollermove" , false);
		    }else if(!sp.contains( "isscrollermove")){
				spe.putBoolean("isscrollermove" , false);
		    		
		    }
			spe.commit();
		}
	}
	public void initRules(){
		SiteRuleManager.setAppContext(getApplicationContext());
	    SiteRuleManager.loadAssetRules();	
	}
	
	/**
	 * Probes by reflection; returns true only if View declares setLayerType(int, Paint), and false
	 * on any exception.
	 */
	private static boolean supportsLayerType() {
		boolean su = false;
		try {
			View.class.getDeclaredMethod("setLayerType", int.class, Paint.class);
			su = true;
		} catch (Exception e) {
			
		}
		return su;
	}
	
	/**
	 * Lightweight initialization: history, bitmap caches and rule context.
	 */
	private void initDeferredState() {
	    if (deferredInitialized) return;
	    // Caches and the rule context are set here, but SiteRuleManager.loadAssetRules is not
	    // called; initRules does that step separately.
	    deferredInitialized = true;
	    this.resetHistory();
	    // Initialize bitmap caches
	    BitmapCache.init(this);
	    ThumbBitmapCache.init(this);
	    SiteRuleManager.setAppContext(getApplicationContext());
	}
	/**
	 * Returns the live list, not a copy; iterating it outside this object's lock is not guarded.
	 */
	public synchronized ArrayList getHistoryList(){
		return this.historyList;
	}
	/**
	 * Renames only the first entry whose title equals oldbook and saves the whole list to XML. An
	 * empty list or no match returns without saving, and a failed save is only printed.
	 */
	public synchronized void renameHistory(String oldbook, String newbook){
		ArrayList bl=this.historyList;
		if(bl==null){
			return;
		}
		if(bl.size()==0){
			return;
		}
		boolean findSameName=false;
		BookHis bh=null;
		ArrayList nlt=bl;
		for(Iterator it=nlt.iterator();it.hasNext();){
			bh=(BookHis)it.next();
		    if(bh.title.equals(oldbook)){
		    	findSameName=true;
		    	break;
		    }
		}
		if(!findSameName){
			return;
		}
		bh.title=newbook;
		try {
			BookFileUtil.saveBookHisXml(bl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only type 1 entries are kept. The first entry with the same title is removed and the new one
	 * is appended, so an updated book moves to the end. Nothing is saved to disk.
	 */
	public synchronized void updateHistory(BookHis his){
		if(his.type!=1){
			return ;
		}
		ArrayList bl=this.historyList;
		int nsize=bl.size();
		for(int i=0;i<nsize;i++){
		   BookHis bh=(BookHis)bl.get(i);
		   if(bh.title.equals(his.title)){
			  bl.remove(i);
			  break;
		   }
		}
		bl.add(his);
	}
	/**
	 * Appends without checking for an entry with the same title, unlike updateHistory.
	 */
	public synchronized void addHistory(BookHis his){
		if(his.type!=1){
			return ;
		}
		this.historyList.add(his);
	}
	public synchronized void clearHistoryList(){
		this.historyList.clear();
	}
	public AppDataManager getDataManager() {
		return dataManager;
	}
	public TxtChapterParser getChapterParser() {
		return chapterParser;
	}
	public void setChapterParser(TxtChapterParser chapterParser) {
		this.chapterParser = chapterParser;
	}
	/**
	 * Recycles the parser before dropping it, so no caller may keep using the old reference.
	 */
	public void releaseChapterParser(){
		if(this.chapterParser!=null){
			this.chapterParser.recycle();
			this.chapterParser=null;
		}
	}
	/**
	 * Filled by the instance initializer below: indices 0-9 hold '0'-'9' (code 48 up) and 10-15
	 * hold 'A'-'F' (code 65 up).
	 */
	char[] hexDigits=new char[16];
	{
		for(int i=0;i<10;i++){
			hexDigits[i]=(char)(i+48);
		}
		for(int i=10;i<16;i++){
			hexDigits[i]=(char)(i+65-10);
		}
	}
	/**
	 * Reads the style and app path, then makes sure the cache/extendstyle directory exists.
	 */
	public void loadStylePreferences(){
		this.styleInitialized=true;
		SharedPreferences sp = getSharedPreferences("aareaderconfig", 0);
		AppSettings.styleName =sp.getString("style", "style/default");
		AppSettings.loadAppPath(sp,this);
		Logger.log("yywview", "initStyle apppath="+AppSettings.appPath);
		File defaultDirf=new File(AppSettings.appPath+"/cache/extendstyle/");
		try {
			if(!defaultDirf.exists()){
				defaultDirf.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A name that does not start with "style" refers to a style folder under the cache. If
		// that folder is missing, the style falls back to style/default and the fallback is
		// persisted.
		if(AppSettings.styleName!=null&&!AppSettings.styleName.startsWith("style")){
			if(!new File(AppSettings.appPath+"/cache/"+AppSettings.styleName+"/").exists()){
				AppSettings.styleName="style/default";
           		SharedPreferences.Editor spe=sp.edit();
          		spe.putString("style", AppSettings.styleName);
          		spe.commit();
			}
		}
		AareadApp.loadStyle();
	}
	/**
	 * Copies AppSettings.styleName into the static field. A name starting with "style" counts as
	 * built in; a null name would throw here.
	 */
	public static void loadStyle(){
		styleName=AppSettings.styleName;
		AareadApp.isBuiltInStyle=AareadApp.styleName.startsWith("style");
	}
	/**
	 * Returns "" when no instance exists yet, for example before onCreate has finished.
	 */
	public static String getResourceString(int id) {
		if(instance==null){
			return "";
		}
		return instance.getString(id);
	}
}
