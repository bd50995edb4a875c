/*
 * Holds the reader's process-wide settings as mutable static fields and fills them from the app's
 * shared preferences. loadPreferences and loadAllPreferences read the "aareaderconfig" file and
 * end by calling loadBgItem, which copies one numbered background profile into the background and
 * brightness fields. The apply methods later push those fields onto an Activity's window:
 * fullscreen flags, keep-screen-on, orientation and brightness. A second group of methods picks
 * the storage folder in appPath and lists candidate "aaRead" roots on each volume as RootItem
 * entries. The class also lazily caches decoded resource bitmaps and three shared HTTP clients,
 * all built by createHttpClient.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.RootItem;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class AppSettings {

	public static boolean useSystemBrightness = true;
	public static boolean animationEnabled = true;
	public static boolean debugEnabled;
	public static Context appContext;
	public static float titleScaleBase=1.4f;
	public static boolean localMode;
	public static boolean autoOpenLast;
	public static boolean classicStyle;
	public static boolean firstRun;

	public static int[] pixelBuffer = new int[4096];

	public static boolean siteDisabled=false;

	public static String cacheKey="";

	public static boolean showPageNumber=true;

	public static boolean useElink=true;

	public static boolean changeEinkKey=false;

	public static boolean forceNook=false;

	public static boolean inkScreen=false;

	public static boolean showSignal=true;

	public static boolean boyueStatus=false;

	public static boolean autoStage=true;

	public static boolean siteStatus=false;

	public static boolean notifyVip=true;

	/**
	 * API level used to gate storage and rendering paths below. It stays 0 until other code sets
	 * it, and at 0 every "sdkLevel>=" check here fails and hardwareRender is forced off.
	 */
	public static int sdkLevel=0;

	public static boolean hideRead=false;

	public static boolean touchScale=true;

	public static boolean showTest=false;

	public static boolean debugWindow=false;

	public static boolean fullScreenDefault=false;

	/**
	 * 是否响应音量键
	 */
	public static boolean valueKeyEnabled=true;
	public static boolean wireKeyEnabled=true;

	/**
	 * 渠道广告参数是否已检查
	 */
	public static boolean showAds=false;

	public static float pageOffset=0.0f;

	/**
	 * Replaced by initAppPath with the external storage directory plus a trailing slash when
	 * storage is mounted and no existing global folder was chosen first.
	 */
	public static String sdcardRoot="/sdcard/";

	/**
	 * Root folder for the reader's files. loadAppPath replaces it with the stored "apppath" value
	 * or with the result of initAppPath, and isAppPath, refreshStorage and rootExists all test
	 * this value.
	 */
	public static String appPath="/sdcard/aaRead";

	public static String assortFile = "assort.json";
	public static String chmBookFile = "chmbook.json";
	public static String localFlagFile = "local.flage";
	public static String backupConfigFile = "backcfg.json";
	public static String bookRuleFile = "book.rule";
	public static String chapterRuleFile = "chapter.rule";

	public static int tunPageMode=0;

	public static boolean showWaps=false;

	public static boolean redListDefault=false;
	public static boolean greenListDefault=false;

	public static boolean autoUpdate=true;
	public static boolean updateOnStart=true;

	public static boolean autoCreateFile=true;

	/**
	 * Read only inside createHttpClient, so changing the proxy or timeout fields affects a cached
	 * client only after its shutdown method clears it and the next getter builds a new one.
	 */
	public static String proxyHost="10.0.0.172";
	public static int proxyPort=80;
	public static boolean useProxy=false;
	public static boolean shortTimeout=false;

	public static boolean showImages = true;

	/**
	 * 是否保留回车
	 */
	public static boolean keepLine=true;

	public static boolean touchFontScale=true;
	public static float fontScale=3f;
	public static float listScale=1;
	public static boolean chapterFirst=false;
	public static float scaleFactor=1.5f;
	public static float fontScaleBase=1.0f;
	public static float lineScale=1.0f;
	public static float pageHeightDp=78;
	public static float scaleStep=0.2f;
	/**
	 * Copies titleScaleBase once, when the class is initialized; a later change to titleScaleBase
	 * does not reach this field, and both load methods overwrite it from the "titleScale"
	 * preference.
	 */
	public static float titleScale=titleScaleBase;
	public static int padLeft=20;
	public static int padRight=20;
	public static int padTop=10;
	public static int padBottom=10;
	public static int padTailBottom = 5;
	public static int padTailLeft=5;
	public static int padTailRight=5;
	public static int stageDis=10;
	public static int screenCornerDis=5;
	public static int padHeadTop=5;
	public static float fontScaleTitle=1.2f;
	public static boolean showTitle=true;
	public static boolean blodTitle=true;
	public static int padBottomTitle=20;
	public static int padTopTitle=20;
	public static int lineDis=5;
	public static int wordDis=1;
	public static int hzMode=0;
	public static boolean useSdcardFont = false;
	public static String fontPath="";
	public static boolean bold = false;
	public static int fontStyle=2;
	public static int fontSize=24;
	public static boolean fontEnabled=true;

	/**
	 * 是否首次启动
	 */
	public static boolean firstLaunch=true;

	/**
	 * Used as an ARGB colour by isDarkBackground, not as an index. The default -1 is 0xffffffff,
	 * whose luminance is 255, so the background counts as light until a profile is loaded.
	 */
	public static int bgColorIndex=-1;
	public static int textColor=0xff000000;
	public static boolean bgUseImage=true;
	public static boolean bgFlag=true;
	public static boolean autoPage=false;
	public static int screenDir=1;
	public static boolean screenDirOnlyRead=false;
	public static int appIcon=0;
	public static int defaultPage=0;
	public static int bookSort=1;
	/**
	 * Starts at the same id that getIconResource returns for image indexes it does not map, so the
	 * value is unchanged when a profile's image index is 0 or 4.
	 */
	public static int bgResId=2131165188;
	public static int bgImageMode=2;
	public static boolean bgCustom=false;
	public static String bgCustomPath="";
	public static boolean bgLight=true;
	public static int bgAlpha=50;
	public static int pageMarginMode=1;
	public static boolean bgBlur=true;
	public static boolean sysLightMode=true;
	public static boolean fullShown=false;
	public static boolean configChanged=false;
	public static boolean shortAutoLine=false;
	public static int columnCount=8;
	public static int colorDepth=0;
	public static float defaultScale=1.0f;
	public static float shadowRatio=0.5f;
	public static boolean readerActive=false;
	public static boolean deepInStatus=true;
	/**
	 * Brightness on the 0..255 scale passed to setScreenBrightness and setButtonBrightness;
	 * loadBgItem recomputes it from the profile's 0..100 level.
	 */
	public static float brightnessValue=200;
	/**
	 * The shorter screen side divided by 320, set by the screens from the display metrics.
	 */
	public static float brightnessLevel=1.0f;

	/**
	 * Lazily decoded bitmap caches. Each load method decodes again when its field is null or
	 * recycled, so the recycle methods can free memory without breaking later loads.
	 */
	protected static Bitmap bmp4=null;
	protected static Bitmap bmp8=null;
	protected static Bitmap coverBmp=null;
	protected static Bitmap bmpCover=null;

	public static boolean autoModeRunning=false;
	public static int pageTurnCount=0;
	public static boolean useBookNav=false;
	public static boolean autoScroll=false;
	public static boolean screenKeepOn=true;
	public static boolean bgPatternOn=false;
	public static boolean bgTextured=false;
	public static float bgOpacity=50f;
	public static boolean bgRecycle=false;
	public static boolean autoDis=true;
	public static boolean fixDis=true;
	public static boolean fullScreen=true;
	public static boolean menuFullScreen=false;
	public static boolean deepInMode=true;
	public static boolean showTitle0=true;
	public static boolean showTitle1=true;
	public static boolean showTitle2=true;
	public static boolean showTitle3=true;
	public static boolean showTail=true;
	public static boolean showTail1=true;
	public static boolean showTail2=true;
	public static boolean showTail3=true;
	public static boolean showScroller=true;
	public static boolean scrollerMove=true;
	public static boolean showLocal=true;
	/**
	 * The load methods replace this initial value with the stored count, default 4, and cap it at
	 * 10; downloadThreads is capped at 5 the same way, with no lower bound on either.
	 */
	public static int searchThreads=30;
	public static boolean showPageLoad=true;
	public static int downloadThreads=3;
	public static boolean hardwareRender=true;
	public static int threadMax=4;
	public static int threadMin=3;
	public static boolean favIcons=true;
	public static boolean hisIcons=true;
	public static boolean bookIcons=true;
	public static int tempCounterA=0;
	public static int tempCounterB=0;

	/**
	 * One lazily built client per getter. All three come from the same createHttpClient, so they
	 * differ only in when they were built and which settings were in force then.
	 */
	private static DefaultHttpClient proxyClient=null;
	private static DefaultHttpClient plainClient=null;
	private static DefaultHttpClient retryClient=null;

	public static int pageIndexA=0;
	public static int pageIndexB=0;
	public static String bgPath="";
	public static int bgMode=1;
	public static int styleIndex=1;
	/**
	 * 皮肤路径
	 */
	public static String styleName = "style/default";
	public static int moveSpeed=1;
	public static float tuneSpeedRate=1.2f;
	/**
	 * loadAllPreferences passes this value straight to PageEventSwitch.setMode after reading it.
	 */
	public static int updMode=1;
	public static int updInterval=10;
	public static boolean enableNetAlt=true;
	public static boolean enableDebugLog=false;
	public static boolean isAntiAlias=true;
	public static boolean alwaysDown=false;
	public static boolean disableTune=false;
	public static boolean exitDialog=true;
	public static boolean autoDbc=true;
	public static boolean noCovertLetters=true;
	public static boolean covertSignal=false;
	public static boolean centerAlign=false;
	public static boolean returnList=false;
	public static boolean autoReturn=true;
	public static boolean headsetControl=true;
	public static int lastFontIndex = -1;
	public static boolean ttsEnabled=true;
	public static boolean useSpeech=false;
	public static float speechRate=1.0f;
	public static boolean usePitch=false;
	public static float pitchRate=1.0f;
	public static int setTime=10;
	public static boolean setOnTime=false;
	public static boolean showRuleModify=false;
	public static boolean onlineMode=false;
	/** The home screen checks the online config for a newer rule version when it starts. */
	public static boolean ruleUpdate=true;
	public static boolean allowRepeat=false;
	public static String chmPathA=null;
	public static String chmPathB=null;
	public static boolean bgUrlEnable = false;

	public static String configChmIp="127.0.0.1";

	public static String configChmPort="10737";

	/**
	 * The same default strings are repeated in both load methods as the preference defaults; keep
	 * all three copies identical when changing the set.
	 */
	public static String headBiaodian="$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5";
	public static String tailBiaodian="!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0";

	public static boolean drawLine=false;
	public static int drawLineDis=12;
	public static int drawLineHeight=2;
	public static int drawLineWidth=5;
	public static int tunPageSpeed=1000;
	public static boolean createFileByJava=false;
	public static int scrollSpeed=30;
	public static int scrollDisY=10;
	public static boolean ttsLockScreen=false;
	public static boolean acceptRemote=false;
	public static boolean drawTunPage=false;

	/**
	 * Last existence result for appPath, kept by refreshStorage so it can tell when the folder
	 * appears or disappears between calls.
	 */
	public static boolean storageExists=true;
	public static boolean storageChanged=false;
	/** Set by the download progress dialog; downloads broadcast their progress only then. */
	public static boolean downloadProgressActive=false;
	public static boolean menuShowing=false;
	/** Set when the reading history changed on disk and the screens should read it again. */
	public static boolean cacheEnabled=false;
	/** Set when a book's unread count was saved. */
	public static boolean showTips=false;

	private static int cachedIndex=-1;

	public static boolean showNetDec=true;
	public static boolean showNetAdd=true;
	public static boolean showNetShare=true;
	public static boolean showNetPrev=true;
	public static boolean showNetNext=true;
	public static boolean showNetPlay=true;
	public static boolean showNetFav=true;
	public static boolean showNetProgress=true;
	public static boolean showNetBooks=true;
	public static boolean showNetMenu=true;

	public static int netDecOrder=0;
	public static int netAddOrder=1;
	public static int netShareOrder=2;
	public static int netPrevOrder=3;
	public static int netNextOrder=4;
	public static int netPlayOrder=5;
	public static int netFavOrder=6;
	public static int netProgressOrder=7;
	public static int netBooksOrder=8;
	public static int netMenuOrder=9;

	public static boolean showNetMode=true;
	public static boolean showNetPage=true;
	public static boolean showNetSound=true;
	public static boolean showNetLand=true;

	public static boolean showLocDec=true;
	public static boolean showLocAdd=true;
	public static boolean showLocPlay=true;
	public static boolean showLocSearch=true;
	public static boolean showLocPrev=true;
	public static boolean showLocNext=true;
	public static boolean showLocMenu=true;
	public static boolean showLocProgress=true;
	public static boolean showLocFav=true;
	public static boolean showLocShare=true;
	public static boolean showLocBookFav=true;
	public static boolean showLocRet=true;
	public static boolean showLocMode=true;
	public static boolean showLocPage=true;
	public static boolean showLocSound=true;
	public static boolean showLocLand=true;

	public static int locDecOrder = 0;
	public static int locAddOrder = 1;
	public static int locPlayOrder = 2;
	public static int locSearchOrder = 3;
	public static int locPrevOrder = 4;
	public static int locNextOrder = 5;
	public static int locMenuOrder = 6;
	public static int locProgressOrder = 7;
	public static int locFavOrder = 8;
	public static int locShareOrder = 9;
	public static int locBookFavOrder = 10;
	public static int locRetOrder = 11;

	/**
	 * Maps a profile's image index to a resource id: 1, 2, 3 and 5 each have their own id, and
	 * every other value, including 0, 4 and negatives, falls through to the default id.
	 */
	public static int getIconResource(int p){
		int id=2131165188;
		switch(p){
		case 1:
			id=2131165185;
			break;
		case 2:
			id=2131165186;
			break;
		case 3:
			id=2131165187;
			break;
		case 5:
			id=2131165189;
			break;
		default:
			break;
		}
		
		return id;		
		
	}
	
	/**
	 * Returns the shared background bitmap, decoding the resource at sample size 1 as RGB_565 on
	 * first use or after recycleBgBitmap; later calls return the same instance.
	 */
	public static Bitmap loadBgBitmap(Context context){
		if(bmp4==null||bmp4.isRecycled()){
			bmp4=BookFileUtil.decodeResourceBitmap(context.getResources(), 2130837600,1,Bitmap.Config.RGB_565);
		}
		return bmp4;
	}

	/**
	 * Each background profile lives in its own preferences file named "bgconfig" plus the index,
	 * so index 2 reads "bgconfig2"; BgManager.loadBgItem turns that file into a BgItem.
	 */
	public static BgItem getBgItem(int index,Context context)
	{
		// Switches to the application context before opening the preferences file; the same switch
		// is made in saveBgItem, loadAllPreferences and loadBgMode.
		context=context.getApplicationContext();
		SharedPreferences settings= context.getSharedPreferences("bgconfig"+index, Context.MODE_PRIVATE);
		BgItem bgItem=BgManager.loadBgItem(context,settings,index);
		return bgItem;
	}

	/**
	 * Opens the same per-index file as getBgItem and hands it to BgManager.resetBgPreferences; the
	 * static fields are not touched, so loadBgItem must run again for a change to show.
	 */
	public static void saveBgItem(int index,Context context)
	{
		context=context.getApplicationContext();
		SharedPreferences settings= context.getSharedPreferences("bgconfig"+index, Context.MODE_PRIVATE);
		BgManager.resetBgPreferences(context,settings,index);
	}

	/**
	 * Builds a RootItem for a candidate storage folder, or returns null when the folder is
	 * rejected. A folder that does not exist yet is accepted only if its parent passes a write
	 * probe; space and timestamp then come from the parent and the current time. Any exception,
	 * such as getCanonicalPath failing, still returns an item, with the raw path and whatever
	 * fields were filled before the failure.
	 */
	public static RootItem getRootItem(File dir,boolean skipLegacy){
		RootItem item=new RootItem();
		try {
			item.path=dir.getCanonicalPath();
			// 跳过 legacy 挂载的重复路径
			if(skipLegacy&&sdkLevel>=17){
				if(item.path.contains("legacy")){
					return null;
				}
			}
			StatFs fs;
			long time;
			if(!dir.exists()){
				if(!canWriteDir(dir.getParentFile())){
					return null;
				}
				fs=new StatFs(dir.getParent());
				time=System.currentTimeMillis();
			}else{
				fs=new StatFs(dir.getPath());
				time=dir.lastModified();
			}
			item.lastModified=time;
			// Space is reported in whole megabytes. For example, 4096-byte blocks with 262144
			// available give 1073741824 bytes, which becomes 1024 MB after dividing by 1024 twice.
			long blockSize=fs.getBlockSize();
			long blockCount=fs.getBlockCount();
			int availableBlocks=fs.getAvailableBlocks();
			// availableBlocks is an int, but multiplying by the long blockSize promotes the
			// product to long before it is widened to double, so large volumes do not wrap.
			double free=availableBlocks*blockSize;
			item.freeSpace=Math.round(free/1024.0/1024.0);
			double all=blockCount*blockSize;
			item.allSpace=Math.round(all/1024.0/1024.0);
			// Counts book folders: only subdirectories, skipping "rule", "shu", "cache", "null"
			// and any name starting with a dot. When the listing is null, bookCount keeps whatever
			// RootItem starts with.
			File[] list=listBookFiles(dir);
			if(list!=null){
				int count=0;
				for(File tmp:list){
					if(tmp.isDirectory()){
						String name=tmp.getName();
						if(name!=null&&!name.equals("rule")&&!name.equals("shu")&&!name.equals("cache")
								&&!name.equals("null")&&!name.startsWith(".")){
							count++;
						}
					}
				}
				item.bookCount=count;
			}
			return item;
		} catch (Exception e) {
			e.printStackTrace();
			item.path=dir.getPath();
			return item;
		}
	}

	/**
	 * Returns a map from canonical path to RootItem. The current appPath goes in first and is
	 * marked as default; external per-app folders follow when asked for; then /storage, /mnt and /
	 * are scanned in turn, stopping at the first that adds an entry.
	 */
	public static HashMap findRoots(AareadApp app,boolean includeExternal){
		HashMap map=new HashMap<>();
		RootItem item=getRootItem(new File(appPath),false);
		if(item!=null){
			item.isDefault=true;
			map.put(item.path,item);
			Logger.debug("yywview",
					"found root "+item.path+" allspace="+item.allSpace+" freespace="+item.freeSpace+" books="+item.bookCount);
		}
		if(includeExternal){
			addExternalRoots(app,map);
		}
		// The size is taken after the default and external entries, so the early returns below
		// fire only when a scan itself found a new root.
		int size=map.size();
		File storage=new File("/storage");
		if(storage.exists()&&storage.isDirectory()){
			scanRoots(app,storage,map);
			if(map.size()>size){
				return map;
			}
		}
		File mnt=new File("/mnt");
		if(mnt.exists()&&mnt.isDirectory()){
			scanRoots(app,mnt,map);
			if(map.size()>size){
				return map;
			}
		}
		File root=new File("/");
		if(root.exists()&&root.isDirectory()){
			scanRoots(app,root,map);
		}
		return map;
	}

	/**
	 * Looks one level below dir: for each child it tries child/aaRead and, on API 19 and up,
	 * child/Android/data/<package>/files/aaRead. Paths already in the map are skipped, so the
	 * first item stored for a path is kept.
	 */
	private static void scanRoots(AareadApp app,File dir,HashMap map){
		if(dir!=null&&dir.exists()&&dir.isDirectory()){
			File[] list=listBookFiles(dir);
			if(list!=null){
				for(File tmp:list){
					RootItem item=getAppRoot(tmp);
					// Only roots found directly under a volume must pass the write probe; the
					// per-app folder below is added without one.
					if(item!=null&&item.path!=null&&!map.containsKey(item.path)&&canWritePath(item.path)){
						map.put(item.path,item);
					}
					if(sdkLevel>=19){
						File dataDir=new File(tmp,"Android/data/"+app.getPackageName()+"/files");
						if(dataDir.exists()){
							RootItem dataItem=getAppRoot(dataDir);
							if(dataItem!=null&&dataItem.path!=null&&!map.containsKey(dataItem.path)){
								map.put(dataItem.path,dataItem);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On API 19 and up, adds an "aaRead" folder inside each external files directory the app
	 * reports. When the multi-directory call yields nothing, the single directory is used instead.
	 * The folder need not exist yet, since getRootItem accepts it when its parent is writable.
	 */
	private static void addExternalRoots(AareadApp app,HashMap map){
		if(sdkLevel>=19){
			File[] dirs=getExternalFilesDirs(app);
			if(dirs==null&&getExternalFilesDir(app)!=null){
				dirs=new File[]{getExternalFilesDir(app)};
			}
			if(dirs!=null){
				for(File tmp:dirs){
					RootItem item=getRootItem(new File(tmp,"aaRead"),false);
					if(item!=null&&item.path!=null&&!map.containsKey(item.path)){
						map.put(item.path,item);
					}
				}
			}
		}
	}

	/**
	 * Returns null unless dir/aaRead already exists, then measures it with the legacy-path filter
	 * turned on.
	 */
	private static RootItem getAppRoot(File dir){
		File root=new File(dir,"aaRead");
		if(!root.exists()){
			return null;
		}
		return getRootItem(root,true);
	}

	/**
	 * Tells whether the stored "apppath" preference still matches the path in use; when nothing is
	 * stored, the current path is taken as correct and the result is true.
	 */
	public static boolean isAppPath(AareadApp app){
		String apppath=app.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE).getString("apppath", "");
		Logger.info("check isAppPath  apppath="+appPath+"  cfgpath="+apppath);
		if(apppath!=null&&apppath.length()!=0){
			return appPath.equals(apppath);
		}
		return true;
	}
	
	/**
	 * Reads the reader settings from "aareaderconfig" and finishes by loading the background
	 * profile given by bgmode. It reads fewer keys than loadAllPreferences; it skips the button
	 * layout, speech, style and update settings. List-type values are stored as strings and parsed
	 * with parseInt or parseFloat, so a non-numeric stored value throws NumberFormatException out
	 * of this method and leaves the later fields unread.
	 */
	public static void loadPreferences(Context context,int bgmode)
	{
		SharedPreferences settings= context.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		searchThreads=settings.getInt("searchthreadsnew", 4);
		if(searchThreads>10){
			searchThreads=10;
		}
		downloadThreads=settings.getInt("downloadthreadsnew", 3);
		if(downloadThreads>5){
			downloadThreads=5;
		}
		siteStatus=settings.getBoolean("siteStatus", false);
		notifyVip=settings.getBoolean("notifyVIP", true);
		showImages=settings.getBoolean("isshowimg", true);
		hisIcons=settings.getBoolean("ishisicons", true);
		favIcons=settings.getBoolean("isfavicons", true);
		isAntiAlias=settings.getBoolean("isAntiAlias", true);
		alwaysDown=settings.getBoolean("isAlwaysDown", false);
		disableTune=settings.getBoolean("isDisableTune", false);
		exitDialog=settings.getBoolean("isExitDialog", true);
		showPageLoad=settings.getBoolean("isshowpageload", true);
		bookIcons=settings.getBoolean("isbookicons", true);
		touchFontScale=settings.getBoolean("istouchfontscale", true);
		chapterFirst=settings.getBoolean("isChapterFirst", false);
		// screenDir selects the orientation in applyOrientation: 0 sensor, 1 portrait, 2
		// landscape.
		screenDir=Integer.parseInt(settings.getString("screendir", "1"));
		screenDirOnlyRead=settings.getBoolean("screendironlyread", false);
		defaultPage=Integer.parseInt(settings.getString("defaultpage", "0"));
		bookSort=Integer.parseInt(settings.getString("booksort", "1"));
		if(firstLaunch){
			firstLaunch=false;
		}
		tunPageMode=Integer.parseInt(settings.getString("tunpagemode", "0"));
		autoOpenLast=settings.getBoolean("autoopenlast", false);
		classicStyle=settings.getBoolean("classicstyle", false);
		forceNook=settings.getBoolean("forcenook", false);
		useElink=settings.getBoolean("useelink", true);
		changeEinkKey=settings.getBoolean("changeeinkkey", false);
		sysLightMode=settings.getBoolean("appsyslight", true);
		autoUpdate=settings.getBoolean("isautoupdate", true);
		showSignal=settings.getBoolean("isshowsignal", true);
		valueKeyEnabled=settings.getBoolean("isvaluekey", true);
		wireKeyEnabled=settings.getBoolean("iswirekey", true);
		keepLine=settings.getBoolean("iskeepline", true);
		// The preference defaults here, not the field initializers, decide the value after
		// loading; autoPage, for instance, starts false but loads as true when the key is missing.
		autoPage=settings.getBoolean("isautopage", true);
		// With fontScaleBase at 1.0 the missing-key default becomes the string "1.6", and the
		// title default becomes "1.2".
		fontScale=Float.parseFloat(settings.getString("fontScale", String.valueOf(fontScaleBase*1.6f)));
		listScale=Float.parseFloat(settings.getString("listScale", "1.0"));
		titleScale=Float.parseFloat(settings.getString("titleScale", String.valueOf(fontScaleBase*1.2f)));
		hzMode=Integer.parseInt(settings.getString("hzmode", "0"));
		useSdcardFont=settings.getBoolean("useSdcardFont", false);
		hideRead=settings.getBoolean("ishideread", false);
		boyueStatus=settings.getBoolean("boyueStatus", false);
		autoStage=settings.getBoolean("autostage", true);
		bold=settings.getBoolean("isblod", false);
		fontPath=settings.getString("fontpath", "");
		lineDis=settings.getInt("lineDis", 5);
		wordDis=settings.getInt("wordDis", 1);
		padLeft=settings.getInt("padLeft", 20);
		padRight=settings.getInt("padRight", 20);
		padTop=settings.getInt("padTop", 10);
		padBottom=settings.getInt("padBottom", 10);
		padTailBottom=settings.getInt("padTailBottom", 5);
		padTailRight=settings.getInt("padTailRight", 5);
		padTailLeft=settings.getInt("padTailLeft", 5);
		stageDis=settings.getInt("stageDis", 10);
		screenCornerDis=settings.getInt("screenCornerDis", 5);
		padHeadTop=settings.getInt("padHeadTop", 5);
		fontScaleTitle=Float.parseFloat(settings.getString("fontScaleTitle", String.valueOf(1.2)));
		padTopTitle=settings.getInt("padTopTitle", 20);
		padBottomTitle=settings.getInt("padBottomTitle", 20);
		showTitle=settings.getBoolean("isShowTitle", true);
		blodTitle=settings.getBoolean("isBlodTitle", true);
		fullShown=settings.getBoolean("isfullshown", false);
		deepInStatus=settings.getBoolean("isdeepinstatus", true);
		screenKeepOn=settings.getBoolean("screenkeepon", true);
		fullScreen=settings.getBoolean("isfullscreen", true);
		menuFullScreen=settings.getBoolean("menufullscreen", false);
		deepInMode=settings.getBoolean("isdeepinmode", true);
		autoScroll=settings.getBoolean("isautoscroll", false);
		autoDbc=settings.getBoolean("isautodbc", true);
		noCovertLetters=settings.getBoolean("nocovertcletters", true);
		covertSignal=settings.getBoolean("covertsignal", false);
		centerAlign=settings.getBoolean("isCenterAlign", false);
		showTitle0=settings.getBoolean("isshowtitle", true);
		showTitle1=settings.getBoolean("isshowtitle1", true);
		showTitle2=settings.getBoolean("isshowtitle2", true);
		showTitle3=settings.getBoolean("isshowtitle3", true);
		showTail=settings.getBoolean("isshowtail", true);
		showTail1=settings.getBoolean("isshowtail1", true);
		showTail2=settings.getBoolean("isshowtail2", true);
		showTail3=settings.getBoolean("isshowtail3", true);
		showScroller=settings.getBoolean("isshowscroller", true);
		scrollerMove=settings.getBoolean("isscrollermove", true);
		showLocal=settings.getBoolean("isshowlocal", true);
		returnList=settings.getBoolean("isreturnlist", false);
		autoReturn=settings.getBoolean("isautoreturn", true);
		headsetControl=settings.getBoolean("headsetControl", false);
		createFileByJava=settings.getBoolean("createFileByJava", false);
		// Hardware rendering is forced off at API 15 and below whatever the stored choice is;
		// above that, the "ishardware" key decides.
		if(sdkLevel<=15){
			hardwareRender=false;
		}else{
			hardwareRender=settings.getBoolean("ishardware", true);
		}
		moveSpeed=Integer.parseInt(settings.getString("movespeed", "1"));
		// Unknown speed values fall to the middle rate. This method maps 0, 1 and 2 to 1.0, 2.0
		// and 3.0, while loadAllPreferences maps them to 0.6, 1.2 and 2.4, so tuneSpeedRate
		// depends on which loader ran last.
		switch(moveSpeed){
		case 0:
			tuneSpeedRate=1.0f;
			break;
		case 2:
			tuneSpeedRate=3.0f;
			break;
		default:
			tuneSpeedRate=2.0f;
			break;
		}
		configChmIp=settings.getString("configChmIp", "127.0.0.1");
		configChmPort=settings.getString("configChmPort", "10737");
		tailBiaodian=settings.getString("tailBiaodian", "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0");
		headBiaodian=settings.getString("headBiaodian", "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5");
		autoDis=settings.getBoolean("isautodis", true);
		fixDis=settings.getBoolean("isfixdis", true);
		drawLine=settings.getBoolean("isdrawline", false);
		drawLineDis=settings.getInt("drawlinedis", 12);
		drawLineHeight=settings.getInt("drawlinehight", 2);
		drawLineWidth=settings.getInt("drawlinewidth", 5);
		tunPageSpeed=settings.getInt("tunpagespeed", 1000);
		scrollSpeed=settings.getInt("scrollSpeed", 30);
		scrollDisY=settings.getInt("scrollDisY", 10);
		ttsLockScreen=settings.getBoolean("ttsLockScreen", false);
		acceptRemote=settings.getBoolean("acceptRemoteControl", false);
		drawTunPage=settings.getBoolean("drawtunpage",false);
		// Runs after all the reader fields above are set and before the background profile
		// replaces the brightness and colour fields.
		PageScroller.loadFlingDuration();		
		loadBgItem(bgmode,context);
	}

	/**
	 * Full settings load: the same reader keys as loadPreferences plus the net and local button
	 * layouts, speech and timer settings, style, update mode and the background mode. The
	 * background index comes from the stored "bgmode" value, defaulting to "2" on e-ink devices
	 * and "1" otherwise, rather than from a parameter.
	 */
	public static void loadAllPreferences(Context context)
	{
		context=context.getApplicationContext();
		SharedPreferences settings= context.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		loadNetButtons(settings);
		loadLocButtons(settings);
		searchThreads=settings.getInt("searchthreadsnew", 4);
		if(searchThreads>10){
			searchThreads=10;
		}
		downloadThreads=settings.getInt("downloadthreadsnew", 3);
		if(downloadThreads>5){
			downloadThreads=5;
		}
		autoOpenLast=settings.getBoolean("autoopenlast", false);
		classicStyle=settings.getBoolean("classicstyle", false);
		forceNook=settings.getBoolean("forcenook", false);
		useElink=settings.getBoolean("useelink", true);
		changeEinkKey=settings.getBoolean("changeeinkkey", false);
		siteStatus=settings.getBoolean("siteStatus", false);
		notifyVip=settings.getBoolean("notifyVIP", true);
		showImages=settings.getBoolean("isshowimg", true);
		hisIcons=settings.getBoolean("ishisicons", true);
		favIcons=settings.getBoolean("isfavicons", true);
		showPageLoad=settings.getBoolean("isshowpageload", true);
		isAntiAlias=settings.getBoolean("isAntiAlias", true);
		alwaysDown=settings.getBoolean("isAlwaysDown", false);
		disableTune=settings.getBoolean("isDisableTune", false);
		exitDialog=settings.getBoolean("isExitDialog", true);
		bookIcons=settings.getBoolean("isbookicons", true);
		touchFontScale=settings.getBoolean("istouchfontscale", true);
		chapterFirst=settings.getBoolean("isChapterFirst", false);
		screenDir=Integer.parseInt(settings.getString("screendir", "1"));
		screenDirOnlyRead=settings.getBoolean("screendironlyread", false);
		defaultPage=Integer.parseInt(settings.getString("defaultpage", "0"));
		bookSort=Integer.parseInt(settings.getString("booksort", "1"));
		if(firstLaunch){
			firstLaunch=false;
		}
		tunPageMode=Integer.parseInt(settings.getString("tunpagemode", "0"));
		sysLightMode=settings.getBoolean("appsyslight", true);
		autoUpdate=settings.getBoolean("isautoupdate", true);
		showSignal=settings.getBoolean("isshowsignal", true);
		showTest=settings.getBoolean("showtest", false);
		touchScale=settings.getBoolean("istouchscale", true);
		valueKeyEnabled=settings.getBoolean("isvaluekey", true);
		wireKeyEnabled=settings.getBoolean("iswirekey", true);
		keepLine=settings.getBoolean("iskeepline", true);
		autoPage=settings.getBoolean("isautopage", true);
		fontScale=Float.parseFloat(settings.getString("fontScale", String.valueOf(fontScaleBase*1.6f)));
		listScale=Float.parseFloat(settings.getString("listScale", "1.0"));
		titleScale=Float.parseFloat(settings.getString("titleScale", String.valueOf(fontScaleBase*1.2f)));
		hzMode=Integer.parseInt(settings.getString("hzmode", "0"));
		useSdcardFont=settings.getBoolean("useSdcardFont", false);
		hideRead=settings.getBoolean("ishideread", false);
		boyueStatus=settings.getBoolean("boyueStatus", false);
		autoStage=settings.getBoolean("autostage", true);
		bold=settings.getBoolean("isblod", false);
		fontPath=settings.getString("fontpath", "");
		lineDis=settings.getInt("lineDis", 5);
		wordDis=settings.getInt("wordDis", 1);
		padLeft=settings.getInt("padLeft", 20);
		padRight=settings.getInt("padRight", 20);
		padTop=settings.getInt("padTop", 10);
		padBottom=settings.getInt("padBottom", 10);
		padTailBottom=settings.getInt("padTailBottom", 5);
		padHeadTop=settings.getInt("padHeadTop", 5);
		padTailRight=settings.getInt("padTailRight", 5);
		padTailLeft=settings.getInt("padTailLeft", 5);
		stageDis=settings.getInt("stageDis", 10);
		screenCornerDis=settings.getInt("screenCornerDis", 5);
		fontScaleTitle=Float.parseFloat(settings.getString("fontScaleTitle", String.valueOf(1.2)));
		padTopTitle=settings.getInt("padTopTitle", 20);
		padBottomTitle=settings.getInt("padBottomTitle", 20);
		showTitle=settings.getBoolean("isShowTitle", true);
		blodTitle=settings.getBoolean("isBlodTitle", true);
		setTime=settings.getInt("mSetTime", 10);
		speechRate=settings.getFloat("mSpeechRate", 1.0f);
		useSpeech=settings.getBoolean("useSpeech", false);
		pitchRate=settings.getFloat("mPitchRate", 1.0f);
		usePitch=settings.getBoolean("usePitch", false);
		setOnTime=settings.getBoolean("mSetOnTime", false);
		showRuleModify=settings.getBoolean("showRuleModify", false);
		// istouchscale is read a second time here with the same key and default, so the result
		// matches the earlier read.
		touchScale=settings.getBoolean("istouchscale", true);
		fullShown=settings.getBoolean("isfullshown", false);
		deepInStatus=settings.getBoolean("isdeepinstatus", true);
		screenKeepOn=settings.getBoolean("screenkeepon", true);
		fullScreen=settings.getBoolean("isfullscreen", true);
		menuFullScreen=settings.getBoolean("menufullscreen", false);
		deepInMode=settings.getBoolean("isdeepinmode", true);
		autoScroll=settings.getBoolean("isautoscroll", false);
		autoDbc=settings.getBoolean("isautodbc", true);
		noCovertLetters=settings.getBoolean("nocovertcletters", true);
		covertSignal=settings.getBoolean("covertsignal", false);
		centerAlign=settings.getBoolean("isCenterAlign", false);
		showTitle0=settings.getBoolean("isshowtitle", true);
		showTitle1=settings.getBoolean("isshowtitle1", true);
		showTitle2=settings.getBoolean("isshowtitle2", true);
		showTitle3=settings.getBoolean("isshowtitle3", true);
		showTail=settings.getBoolean("isshowtail", true);
		showTail1=settings.getBoolean("isshowtail1", true);
		showTail2=settings.getBoolean("isshowtail2", true);
		showTail3=settings.getBoolean("isshowtail3", true);
		showScroller=settings.getBoolean("isshowscroller", true);
		scrollerMove=settings.getBoolean("isscrollermove", true);
		showLocal=settings.getBoolean("isshowlocal", true);
		returnList=settings.getBoolean("isreturnlist", false);
		autoReturn=settings.getBoolean("isautoreturn", true);
		createFileByJava=settings.getBoolean("createFileByJava", false);
		headsetControl=settings.getBoolean("headsetControl", false);
		bgMode=Integer.parseInt(settings.getString("bgmode", DeviceFlags.isEinkDevice?"2":"1"));
		styleName=settings.getString("style", "style/default");
		styleIndex=Integer.parseInt(settings.getString("sjindex", "1"));
		moveSpeed=Integer.parseInt(settings.getString("movespeed", "1"));
		switch(moveSpeed){
		case 0:
			tuneSpeedRate=0.6f;
			break;
		case 2:
			tuneSpeedRate=2.4f;
			break;
		default:
			tuneSpeedRate=1.2f;
			break;
		}
		if(sdkLevel<=15){
			hardwareRender=false;
		}else{
			hardwareRender=settings.getBoolean("ishardware", true);
		}
		updMode=Integer.parseInt(settings.getString("updMode", "1"));
		// Applied at once, so PageEventSwitch follows the stored mode as soon as this line runs.
		PageEventSwitch.setMode(updMode);
		updInterval=settings.getInt("updInterval", 10);
		allowRepeat=settings.getBoolean("allowRepeat", false);
		configChmIp=settings.getString("configChmIp", "127.0.0.1");
		configChmPort=settings.getString("configChmPort", "10737");
		autoDis=settings.getBoolean("isautodis", true);
		fixDis=settings.getBoolean("isfixdis", true);
		tailBiaodian=settings.getString("tailBiaodian", "!%),.:;>?]}\u00a2\u00a8\u00b0\u00b7\u02c7\u02c9\u2015\u2016\u2019\u201d\u2026\u2030\u2032\u2033\u203a\u2103\u2236\u3001\u3002\u3003\u3009\u300b\u300d\u300f\u3011\u3015\u3017\u301e\ufe36\ufe3a\ufe3e\ufe40\ufe44\ufe5a\ufe5c\ufe5e\uff01\uff02\uff05\uff07\uff09\uff0c\uff0e\uff1a\uff1b\uff1f\uff3d\uff40\uff5c\uff5d\uff5e\uffe0");
		headBiaodian=settings.getString("headBiaodian", "$([{\u00a3\u00a5\u00b7\u2018\u201c\u3008\u300a\u300c\u300e\u3010\u3014\u3016\u301d\ufe59\ufe5b\ufe5d\uff04\uff08\uff0e\uff3b\uff5b\uffe1\uffe5");
		drawLine=settings.getBoolean("isdrawline", false);
		drawLineDis=settings.getInt("drawlinedis", 12);
		drawLineHeight=settings.getInt("drawlinehight", 2);
		drawLineWidth=settings.getInt("drawlinewidth", 5);
		tunPageSpeed=settings.getInt("tunpagespeed", 1000);
		scrollSpeed=settings.getInt("scrollSpeed", 30);
		scrollDisY=settings.getInt("scrollDisY", 10);
		ttsLockScreen=settings.getBoolean("ttsLockScreen", false);
		acceptRemote=settings.getBoolean("acceptRemoteControl", false);
		drawTunPage=settings.getBoolean("drawtunpage",false);
		PageScroller.loadFlingDuration();
		loadBgItem(bgMode,context);
	}
	
	/**
	 * Reloads only the orientation choice, for callers that need it before or without a full load.
	 */
	public static void loadScreenDir(SharedPreferences settings){
		screenDir=Integer.parseInt(settings.getString("screendir", "1"));
		screenDirOnlyRead=settings.getBoolean("screendironlyread", false);
	}

	/**
	 * A stored non-empty path wins; otherwise initAppPath probes storage and sets appPath itself.
	 * The chosen value is not written back to the preferences here.
	 */
	public static void loadAppPath(SharedPreferences settings,AareadApp app){
		String apppath=settings.getString("apppath", "");
		if(apppath!=null&&apppath.length()>0){
			AppSettings.appPath=apppath;
		}else{
			initAppPath(app);
		}
	}
	public static void reset()
	{
		
	}
	/**
	 * Sets the hardware button backlight through reflection on the public buttonBrightness field,
	 * so a missing field only prints a stack trace. The 0..255 value is scaled to 0..1, so 200
	 * becomes about 0.78; -1 becomes a small negative number, which the window treats as the
	 * default. E-ink devices are skipped entirely.
	 */
	private static  void setButtonBrightness(Activity context,float brightness){
		if(DeviceFlags.isEinkDevice)
		  return;
		
		Window window = context.getWindow(); 
		LayoutParams lp = window.getAttributes();
		try {
			  Field f2 = lp.getClass().getField("buttonBrightness");
	          f2.set(lp, brightness/255.0f);   
		        window.setAttributes(lp); 
			}catch(Exception ex) 
			{
		    ex.printStackTrace(); 
			}
	}
	/**
	 * Applies a 0..255 brightness to this window only. Values below 2 are raised to 2, so 0
	 * becomes 2/255, about 0.008, and the result is never 0 or the negative "use system" value. A
	 * failure shows a short toast instead of throwing.
	 */
	public static void setScreenBrightness(Activity activity,int value){
			try {
				LayoutParams lp=activity.getWindow().getAttributes();
				if(value<2){
					value=2;
				}
				int newValue=  value<=0?1:value;
				lp.screenBrightness = ( newValue)/255.0f;
				activity.getWindow().setAttributes(lp);
			} catch (Exception e) {
				Toast.makeText(activity, "无法改变亮度", Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * Writes the value without scaling; callers pass -1 to give brightness control back to the
	 * system setting.
	 */
	private static  void setWindowBrightness(Window window,float brightness){
		WindowManager.LayoutParams lp = window.getAttributes(); 
		lp.screenBrightness= brightness; 
        window.setAttributes(lp); 
	}
	/**
	 * Applies the main-activity form, passing true as the status-bar style flag.
	 */
	public static void applyActivitySettings(Activity activity)
	{
		applyActivitySettings(activity,true);
	}
	/**
	 * Uses the global fullShown, screenKeepOn, sysLightMode and screenDir fields, while
	 * applyActivityWindow uses fullScreen and the profile's bgLight and bgBlur. Orientation is set
	 * here only when screenDirOnlyRead is off, and isMainActivity is forwarded as the lightStatus
	 * argument of applyFullscreen.
	 */
	public static void applyActivitySettings(Activity activity,boolean isMainActivity)
	{
		  applyFullscreen(activity.getWindow(),fullShown,true,isMainActivity);
		  setWindowFullscreenFlag(activity.getWindow(),screenKeepOn);
		  if(!screenDirOnlyRead){
		  applyOrientation(activity);
		  }
		if(!sysLightMode){
			setScreenBrightness(activity, (int)brightnessValue);
			setButtonBrightness(activity,brightnessValue);
		}
		else
		{
		  setWindowBrightness(activity.getWindow(),-1);
		  setButtonBrightness(activity,-1);
		}
	}
	
	
	
	/**
	 * Toggles fullscreen on the window. Entering adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS
	 * and clears FLAG_FORCE_NOT_FULLSCREEN; leaving does the reverse. With applys set on API 19
	 * and up, deepInStatus picks which SystemUiHelper call runs, and the choice is swapped between
	 * the two branches. Boyue devices with boyueStatus on also get a broadcast to hide or show
	 * their status bar.
	 */
	public static void applyFullscreen(Window window,boolean isFullScreen,boolean applys,boolean lightStatus){
		if(isFullScreen){
        	LayoutParams attrs = window.getAttributes();  
        	attrs.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;  
        	window.setAttributes(attrs);  
        	window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
        	window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        	// The hide broadcast is sent before the status-bar styling, while the show broadcast
        	// in the other branch is sent after it.
        	if(boyueStatus&&DeviceFlags.isBoyueDevice){
        	    Intent intent = new Intent("boyue.hide.status.bar");
        	    window.getContext().sendBroadcast(intent);
        	}
        	if(applys&&Build.VERSION.SDK_INT >= 19){
        		try{
        			if(deepInStatus){
        				SystemUiHelper.clearTranslucentFlags(window);
        			}else{
        				SystemUiHelper.applyStatusBarStyle(window,lightStatus);
        			}
        		}catch(Exception ex){
        			ex.printStackTrace();
        		}
			}
	    }
	    else
	    {
	        LayoutParams attrs = window.getAttributes();  
	        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	        window.setAttributes(attrs);  
	        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
	        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
	        if(applys&&Build.VERSION.SDK_INT >= 19){
	        	try{
	        		if(deepInStatus){
	        			SystemUiHelper.applyStatusBarStyle(window,lightStatus);
	        		}else{
	        			SystemUiHelper.clearTranslucentFlags(window);
	        		}
        		}catch(Exception ex){
        			ex.printStackTrace();
        		}
			}
	        if(boyueStatus&&DeviceFlags.isBoyueDevice){
        	    Intent intent = new Intent("boyue.show.status.bar");
        	    window.getContext().sendBroadcast(intent);
        	}
	    } 
	}

	
	/**
	 * Same brightness choice as the last part of applyActivityWindow, driven by the profile's
	 * bgLight, and safe to call with a null activity.
	 */
	public static void applyBrightnessDefault(Activity activity) {
			if(activity==null)
				return;
			if(!bgLight)
			{
					setScreenBrightness(activity, (int)brightnessValue);
					setButtonBrightness(activity,brightnessValue);
			}
			else
			{
			  setWindowBrightness(activity.getWindow(),-1);
			  setButtonBrightness(activity,-1);
			}
	}
	
	/**
	 * Second cached background bitmap, decoded the same way as loadBgBitmap from another resource
	 * and freed by recycleBgBitmapAlt.
	 */
	public static Bitmap loadBgBitmapAlt(Context context){
		if(bmp8==null||bmp8.isRecycled()){
			bmp8=BookFileUtil.decodeResourceBitmap(context.getResources(), 2130837640,1,Bitmap.Config.RGB_565);
		}
		return bmp8;
	}
	
	/**
	 * Chooses appPath on first setup. It prefers an existing, writable, non-empty global "aaRead"
	 * folder; otherwise it looks for a non-empty "aaRead" inside the app's external files
	 * directories; otherwise it falls back to the "aaRead" folder under the storage root. Any
	 * exception ends the method with appPath unchanged, including the one thrown when a folder
	 * listing returns null.
	 */
	private static void initAppPath(AareadApp app){
		try {
		//外部路径
		boolean mounted=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// On API 19 and up this creates the app's external files directories first, so the later
		// probes can find and use them.
		if(mounted&&sdkLevel>=19){
			File dir=getExternalFilesDir(app);
			if(dir!=null&&!dir.exists()){
				dir.mkdirs();
			}
			File[] dirs=getExternalFilesDirs(app);
			if(dirs!=null){
				for(File tmp:dirs){
					if(tmp!=null&&!tmp.exists()){
						tmp.mkdirs();
					}
				}
			}
		}
		// From API 17 the global folder follows the real external storage directory instead of the
		// fixed /sdcard path.
		String globalPath="/sdcard/aaRead";
		if(sdkLevel>=17){
		try{
			File path=Environment.getExternalStorageDirectory();
			if(path.exists()){
				globalPath=path.getPath()+"/aaRead";
			}
		}catch(Exception ex){
		}
		}
		
		File root=new File(globalPath);
		// The folder must already hold at least one entry; an empty but writable folder does not
		// count and falls through to the next checks.
		if(root.exists()&&root.isDirectory()&&canWriteDir(root)&&root.list().length>0){
			appPath=globalPath;
			return;
		}
		if(mounted){
			sdcardRoot=Environment.getExternalStorageDirectory().getPath()+"/";
			String oldPath=sdcardRoot+"aaRead";
			
			if(sdkLevel>=19){
				File[] dirs=getExternalFilesDirs(app);
				if(dirs==null&&getExternalFilesDir(app)!=null){
					dirs=new File[]{getExternalFilesDir(app)};
				}
				if(dirs!=null){
					// path keeps the last non-null directory's "aaRead" path, or "" when every
					// entry was null, and becomes appPath only when the old folder is missing and
					// the storage root fails the write probe.
					String path="";
					for(File tmp:dirs){
						if(tmp==null){
							continue;
						}
						if(!tmp.exists()){
							tmp.mkdirs();
						}
						path=tmp.getPath()+"/aaRead";
						root=new File(path);
						if(root.exists()&&root.isDirectory()&&root.list().length>0){
							appPath=path;
							return;
						}
					}
					if(!new File(oldPath).exists()){
					  if(canWritePath(sdcardRoot)){
						 appPath=oldPath;
					  }else{
						 appPath=path;
					  }
					}else{
						 appPath=oldPath;
					}
					return;
				}
			}
			appPath=oldPath;
			
		}else{
			appPath=globalPath;
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * A new BookTool is created on every call, so each listing uses whatever filtering
	 * BookTool.listFiles applies at that moment.
	 */
	public static File[] listBookFiles(File dir){
		return new BookTool().listFiles(dir);
	}
	
	/**
	 * Write probe: creates a uniquely named "aa"+nanoTime subdirectory and deletes it again. The
	 * result is just whether mkdir succeeded; the delete in the failure branch only tidies up.
	 */
	public static boolean canWriteDir(File root){
		File tmp=new File(root,"aa"+System.nanoTime());
		boolean rs=tmp.mkdir();
		if(rs){
			tmp.delete();
			return true;
		}else{
			tmp.delete();
			return false;
		}
	}
	
	
	/**
	 * Same probe as canWriteDir, taking the parent as a path string.
	 */
	public static boolean canWritePath(String path){
		File tmp=new File(path,"aa"+System.nanoTime());
		boolean rs=tmp.mkdir();
		if(rs){
			tmp.delete();
			return true;
		}else{
			tmp.delete();
			return false;
		}
	}
	
	/**
	 * Calls Context.getExternalFilesDir(null) through reflection, which returns the app's
	 * top-level external files directory; any failure, including a missing method, prints the
	 * error and returns null.
	 */
	private static File getExternalFilesDir(Context context){
		try {
			Method fileDir=Class.forName("android.content.Context").getMethod("getExternalFilesDir", String.class);
			return (File) fileDir.invoke(context, (String)null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reflective Context.getExternalFilesDirs(null), present from API 19, which lists one app
	 * directory per external volume; any failure returns null, and callers then fall back to
	 * getExternalFilesDir.
	 */
	private static File[] getExternalFilesDirs(Context context){
		try {
			Method fileDirs=Class.forName("android.content.Context").getMethod("getExternalFilesDirs", String.class);
			return (File[])fileDirs.invoke(context, (String)null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Integer luma estimate: the weights 77, 150 and 29 add up to 256, so the shift by 8 divides
	 * by the weight total. For 0xff808080 each channel is 128 and the result is 128*256>>8 = 128.
	 * Alpha is dropped by the masks, and the masks also undo sign extension from the shifts.
	 */
	public static int luminance(int ARGB){
	    int r=ARGB>>16&0xff;
	    int g=ARGB>>8&0xff;
	    int b=ARGB&0xff;
	    return (r*77+g*150+b*29)>>8;
	}
	
	/**
	 * The icon choice is stored as a string, so a non-numeric value throws NumberFormatException.
	 */
	public static void loadAppIcon(SharedPreferences settings){
		appIcon=Integer.parseInt(settings.getString("appicon", "0"));
	}
	
	/**
	 * Updates the field and saves it with commit, which writes to disk before returning.
	 */
	public static void saveScrollSpeed(Context context,int scrSpeed){
		SharedPreferences settings= context.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		AppSettings.scrollSpeed=scrSpeed;
		Editor edit= settings.edit();
		edit.putInt("scrollSpeed", scrollSpeed);
		edit.commit();
		
	}
	
	/**
	 * Writes the current fontScale and titleScale strings back unchanged, or the defaults when a
	 * key is missing, so both keys exist afterwards. With fontScaleBase at 1.0 and no keys stored,
	 * it writes "1.6" and "1.4"; the load methods' missing-key title default is 1.2, so a later
	 * load then sees 1.4.
	 */
	public static void saveFontScale(SharedPreferences settings){
		Editor edit=settings.edit();
		float tmp=fontScaleBase*1.6f;
		float tmp2=fontScaleBase*1.4f;
		String tmpstr=settings.getString("fontScale", String.valueOf(tmp));
		String tmp2str=settings.getString("titleScale", String.valueOf(tmp2));
		edit.putString("fontScale", tmpstr);
		edit.putString("titleScale", tmp2str);
		edit.commit();
	}
	
	/**
	 * Reloads only the background: it reads "bgmode" with the same e-ink-dependent default as
	 * loadAllPreferences, then copies that profile into the fields.
	 */
	public static void loadBgMode(Context context){
		context=context.getApplicationContext();
		SharedPreferences settings= context.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
		String def= "1"; 
		if(DeviceFlags.isEinkDevice){
			def="2";
		}
		bgMode=Integer.parseInt(settings.getString("bgmode", def));	
		loadBgItem(bgMode,context);
	}

	/**
	 * Copies one background profile into the static fields. Keep these in step with
	 * BgManager.saveBgItem.
	 */
	private static void loadBgItem(int index ,Context context){
		BgItem item=getBgItem(index,context);
	    // The profile stores the opposite flag, so useMeLight true gives bgLight false, which
	    // makes the apply methods set brightnessValue instead of the system level.
	    bgLight=!item.useMeLight;
		bgAlpha=item.lightSet;
		// Maps a 0..100 light level to the 0..255 brightness scale. For example, 50 gives 127.5,
		// which callers truncate to 127 when passing it as an int.
		brightnessValue=AppSettings.bgAlpha*255f/100;
		bgColorIndex=item.backColor;
		textColor=item.frontColor;
		bgUseImage=item.useImage;
		bgFlag=item.gifUseImage;
		// Image fields change only when the profile uses an image, and bgCustomPath only for
		// custom images, so switching to a colour profile leaves the previous image settings in
		// place.
		if(bgUseImage){
			bgResId=getIconResource(item.imageIndex);
			bgImageMode=item.scaleMode;
			bgCustom=item.sdcardImage;
			if(bgCustom){
				bgCustomPath=item.imagePath;
			}
		}
		bgPatternOn=item.useDb;
		bgTextured=item.readDb;
		// dbVal feeds both pageMarginMode and the opacity below.
		pageMarginMode=item.dbVal;
		// 不透明度最低为 10%
		bgOpacity=item.dbVal*1.0f<10?10:item.dbVal*1.0f;
		// Turns the percentage into a fraction: dbVal 60 gives 0.6, and dbVal 5 is first raised to
		// 10 and gives 0.1.
		bgOpacity=bgOpacity/100;
		bgBlur=item.statusLight;
	}
	
	/**
	 * Applies the reading-screen window state from the loaded profile: fullScreen, keep-on, the
	 * profile's status-bar flag and brightness choice. Unlike applyActivitySettings, it always
	 * sets the orientation.
	 */
	public static void applyActivityWindow(Activity activity)
	{
		  applyFullscreen(activity.getWindow(),fullScreen,true,bgBlur);
		  setWindowFullscreenFlag(activity.getWindow(),screenKeepOn);
		    applyOrientation(activity);
		  if(!bgLight){
		     setScreenBrightness(activity, (int)brightnessValue);
		     setButtonBrightness(activity,brightnessValue  );
		  }
		  else
		  {
		     setWindowBrightness(activity.getWindow(),-1);
		     setButtonBrightness(activity,-1);
		  }
	}

	/**
	 * Activity.setTheme affects only views created afterwards, so this must run before the
	 * activity inflates its content; with classicStyle off the theme is left as it is.
	 */
	public static void applyTheme(Activity activity){
		if(classicStyle){
			activity.setTheme(2131296270);
		}
	}

	/**
	 * Values other than 0, 1 and 2 leave the activity's current requested orientation untouched.
	 */
	private static void applyOrientation(Activity activity){
		if(screenDir==0){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}else if(screenDir==1){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else if(screenDir==2){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Despite the name, it sets or clears FLAG_KEEP_SCREEN_ON on the window and leaves the
	 * fullscreen flags alone.
	 */
	public static void setWindowFullscreenFlag(Window window,boolean isKeepOn){
		if(isKeepOn){
        	WindowManager.LayoutParams attrs = window.getAttributes();  
        	attrs.flags|=WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
        	window.setAttributes(attrs);  
	    }
	    else
	    {
	        LayoutParams attrs = window.getAttributes();  
	        attrs.flags&=(~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
	        window.setAttributes(attrs);  
	    }
	}
	
	/**
	 * Visibility flags and slot orders for the network reader's buttons. The mode, page, sound and
	 * land buttons have a visibility key but no order key, and order values are taken as stored,
	 * with no check for duplicates.
	 */
	public static void loadNetButtons(SharedPreferences settings){
		showNetDec=settings.getBoolean("show_net_button_dec", true);
		showNetAdd=settings.getBoolean("show_net_button_add", true);
		showNetShare=settings.getBoolean("show_net_button_share", true);
		showNetPrev=settings.getBoolean("show_net_button_prev", true);
		showNetNext=settings.getBoolean("show_net_button_next", true);
		showNetPlay=settings.getBoolean("show_net_button_play", true);
		showNetFav=settings.getBoolean("show_net_button_fav", true);
		showNetProgress=settings.getBoolean("show_net_button_progress", true);
		showNetBooks=settings.getBoolean("show_net_button_books", true);
		showNetMenu=settings.getBoolean("show_net_button_menu", true);
		showNetMode=settings.getBoolean("show_net_button_mode", true);
		showNetPage=settings.getBoolean("show_net_button_page", true);
		showNetSound=settings.getBoolean("show_net_button_sound", true);
		showNetLand=settings.getBoolean("show_net_button_land", true);
		
		netDecOrder=settings.getInt("show_net_button_dec_order", 0);
		netAddOrder=settings.getInt("show_net_button_add_order", 1);
		netShareOrder=settings.getInt("show_net_button_share_order", 2);
		netPrevOrder=settings.getInt("show_net_button_prev_order", 3);
		netNextOrder=settings.getInt("show_net_button_next_order", 4);
		netPlayOrder=settings.getInt("show_net_button_play_order", 5);
		netFavOrder=settings.getInt("show_net_button_fav_order", 6);
		netProgressOrder=settings.getInt("show_net_button_progress_order", 7);
		netBooksOrder=settings.getInt("show_net_button_books_order", 8);
		netMenuOrder=settings.getInt("show_net_button_menu_order", 9);
		
	}
	
	/**
	 * Local-reader counterpart of loadNetButtons, with default orders 0 through 11; the mode,
	 * page, sound and land buttons again have no order key.
	 */
	public static void loadLocButtons(SharedPreferences settings){
		showLocDec=settings.getBoolean("show_loc_button_dec", true);
		showLocAdd=settings.getBoolean("show_loc_button_add", true);
		showLocPlay=settings.getBoolean("show_loc_button_play", true);
		showLocSearch=settings.getBoolean("show_loc_button_search", true);
		showLocPrev=settings.getBoolean("show_loc_button_prev", true);
		showLocNext=settings.getBoolean("show_loc_button_next", true);
		showLocMenu=settings.getBoolean("show_loc_button_menu", true);
		showLocProgress=settings.getBoolean("show_loc_button_progress", true);
		showLocFav=settings.getBoolean("show_loc_button_fav", true);
		showLocShare=settings.getBoolean("show_loc_button_share", true);
		
		showLocBookFav=settings.getBoolean("show_loc_button_bookfav", true);
		showLocRet=settings.getBoolean("show_loc_button_ret", true);
		
		showLocMode=settings.getBoolean("show_loc_button_mode", true);
		showLocPage=settings.getBoolean("show_loc_button_page", true);
		showLocSound=settings.getBoolean("show_loc_button_sound", true);
		showLocLand=settings.getBoolean("show_loc_button_land", true);
		
		locDecOrder=settings.getInt("show_loc_button_dec_order", 0);
		locAddOrder=settings.getInt("show_loc_button_add_order", 1);
		locPlayOrder=settings.getInt("show_loc_button_play_order", 2);
		locSearchOrder=settings.getInt("show_loc_button_search_order", 3);
		locPrevOrder=settings.getInt("show_loc_button_prev_order", 4);
		locNextOrder=settings.getInt("show_loc_button_next_order", 5);
		locMenuOrder=settings.getInt("show_loc_button_menu_order", 6);
		locProgressOrder=settings.getInt("show_loc_button_progress_order", 7);
		locFavOrder=settings.getInt("show_loc_button_fav_order", 8);
		locShareOrder=settings.getInt("show_loc_button_share_order", 9);
		
		locBookFavOrder=settings.getInt("show_loc_button_bookfav_order", 10);
		locRetOrder=settings.getInt("show_loc_button_ret_order", 11);
		
	}
	
	/**
	 * Reads the "UMENG_CHANNEL" meta-data string from the app's manifest; any exception, such as
	 * missing meta-data or a non-string value, gives null.
	 */
	public static String getUmengChannel(Context context){
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        return (String) appInfo.metaData.get("UMENG_CHANNEL");
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Cached cover bitmap, decoded like the others and checked for recycling before reuse.
	 */
	public static Bitmap loadCoverBitmap(Context context){
		if(coverBmp==null||coverBmp.isRecycled()){
			coverBmp=BookFileUtil.decodeResourceBitmap(context.getResources(),2130837524,1,Bitmap.Config.RGB_565);
		}
		return coverBmp;
	}
	
	public static boolean hasSdkLevel4(){
		return sdkLevel>=4;
	}
	
	/**
	 * Re-checks whether appPath exists and returns the result. storageChanged is true only for the
	 * call that sees the folder come back, and that call also sets updateOnStart; any other call,
	 * including one that sees the folder vanish, clears storageChanged.
	 */
	public static boolean refreshStorage(){
	     boolean b=new File(appPath).exists();
	     if(b!=AppSettings.storageExists){
	    	 AppSettings.storageExists=b;
	    	
	    	 if(AppSettings.storageExists){
	    		 AppSettings.updateOnStart=true;
	    		 AppSettings.storageChanged=true;
	    	 }else{
	    		 AppSettings.storageChanged=false;
	    	 }
	     }else{
	    	 AppSettings.storageChanged=false;
	     }
	     return AppSettings.storageExists;
	}
	
	
	
	public static boolean rootExists(){
		boolean b=new File(appPath).exists();
		return b;
	}
	
	/**
	 * Dark means a luminance below 80: 0xff303030 gives 48 and counts as dark, while the default
	 * white gives 255 and does not.
	 */
	public static boolean isDarkBackground(){
		int lumen=luminance(bgColorIndex);
		return lumen<80;
	}

	/**
	 * Lazily builds and caches a client. Proxy use depends on useProxy at build time; toggling it
	 * later has no effect until shutdownProxyClient clears the cache.
	 */
	public static DefaultHttpClient getProxyClient(){
		if(proxyClient!=null){
			return proxyClient;
		}
		proxyClient=createHttpClient();
		return proxyClient;
	}
	
	public static HttpClient getPlainClient(){
		if(plainClient!=null){
			return plainClient;
		}
		plainClient=createHttpClient();
		return plainClient;
	}
	
	/**
	 * Closes the pooled connections and clears the field so the next getProxyClient builds a fresh
	 * client; errors are swallowed.
	 */
	public static void shutdownProxyClient(){
		try {
			if(proxyClient!=null){
				proxyClient.getConnectionManager().shutdown();
				proxyClient=null;
			}
		} catch (Exception e) {
		}
	}
	
	public static void shutdownPlainClient(){
		try {
			if(plainClient!=null){
				plainClient.getConnectionManager().shutdown();
				plainClient=null;
			}
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Third cached client, built the same way as the others and cleared by shutdownRetryClient.
	 */
	public static DefaultHttpClient getRetryClient(){
		if(retryClient!=null){
			return retryClient;
		}
		retryClient=createHttpClient();
		return retryClient;
	}
	
	public static void shutdownRetryClient(){
		try {
			if(retryClient!=null){
				retryClient.getConnectionManager().shutdown();
				retryClient=null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds a client with a thread-safe connection pool of up to 800 connections, 20 per route,
	 * and plain http on port 80 and https on port 443. Timeouts depend on shortTimeout: normally 3
	 * s to get a pooled connection, 8 s to connect and 30 s per read, otherwise 1 s, 5 s and 20 s.
	 * The user agent is picked once per client from UserAgentPool.
	 */
	public static DefaultHttpClient createHttpClient() {
        SSLSocketFactory sf = null;
        
                try {
                        sf = SSLSocketFactory.getSocketFactory();
            
                } catch (Exception e) {
                	e.printStackTrace();
                }

                HttpParams params = new BasicHttpParams();
                ConnManagerParams.setMaxTotalConnections(params, 800);
	    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
                // 设置我们的HttpClient支持HTTP和HTTPS两种模式
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));
                if(useProxy){
                	params.setParameter(ConnRoutePNames.DEFAULT_PROXY,new HttpHost(proxyHost,proxyPort));
                }
                if(!shortTimeout){
                	ConnManagerParams.setTimeout(params, 3000);
                	HttpConnectionParams.setConnectionTimeout(params, 8 * 1000);
        	        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
                }else{
                	ConnManagerParams.setTimeout(params, 1000);
                	HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
        	        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
                }
                
                HttpConnectionParams.setTcpNoDelay(params, true);
                HttpClientParams.setRedirecting(params, true);
                HttpProtocolParams.setUserAgent(params, UserAgentPool.randomUserAgent());
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                // The browser-compatible policy set here is replaced below, because the client's
                // own COOKIE_POLICY parameter is set to the custom "easy" spec after that spec is
                // registered.
                HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
                HttpProtocolParams.setUseExpectContinue(params, false);  

                // These two raw parameters repeat the redirect and expect-continue settings made
                // through the helper calls above, with the same values.
                params.setParameter("http.protocol.handle-redirects", true);
                params.setParameter("http.protocol.expect-continue", false);
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
                CookieSpecFactory csf = new EasyCookieSpecFactory();
                DefaultHttpClient httpClient=new DefaultHttpClient(ccm, params);
                // The "easy" spec must be registered before the policy parameter names it, or
                // cookie handling could not find a spec by that name.
                httpClient.getCookieSpecs().register("easy", csf);
                httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
                Logger.debug("yywview", "create httpclient");
        		return httpClient;
    }

	/**
	 * Recycles the bitmap and clears the field, so the next loadBgBitmap decodes a new one.
	 */
	public static void recycleBgBitmap() {
		if(bmp4!=null&&!bmp4.isRecycled()){
			bmp4.recycle();
			bmp4=null;
		}
	}

	public static void recycleBgBitmapAlt() {
		if(bmp8!=null&&!bmp8.isRecycled()){
			bmp8.recycle();
			bmp8=null;
		}
	}

	/**
	 * Reads the channel-specific "_showwaps" online parameter once per process, for example
	 * channel " Abc " becomes the key "abc_showwaps". Any non-zero integer turns showWaps on,
	 * while a missing, blank, zero or non-numeric value turns it off. showAds is set only after a
	 * lookup, so a run cut short by no network or no channel tries again on the next call.
	 */
	public static void checkWaps(Context context) {
		
		if(showAds)
			return;
		if(!BookFileUtil.checkNetwork(context))
			return;
		
		String channel = AppSettings.getUmengChannel(context);
		if(channel==null)
			return;
		String key=channel.toLowerCase().trim()+"_showwaps";
		String val=MobclickAgent.getConfigParams(context,key);
		if(val==null||val.trim().length()==0){
			showWaps=false;
		}else{
			int i=0;
			try{
				i=Integer.parseInt(val);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			if(i!=0){
				showWaps=true;
			}else{
				showWaps=false;
			}
		}
		showAds=true;
		
		
	}
	
	
	/**
	 * Returns the MAC address reported for the current Wi-Fi connection, or null when the service
	 * or its connection info is missing.
	 */
	public static String getWifiMac(Context context){
		WifiManager manager=(WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo=manager==null?null:manager.getConnectionInfo();
		return winfo== null?null:winfo.getMacAddress();
	}
	
	public static Bitmap loadNoteBitmap(Context context){
		if(bmpCover==null||bmpCover.isRecycled()){
			bmpCover=BookFileUtil.decodeResourceBitmap(context.getResources(),2130837523,1,Bitmap.Config.RGB_565);
		}
		return bmpCover;
	}
	
	/**
	 * Recycles the bitmap but keeps the reference; loadNoteBitmap sees isRecycled and decodes a
	 * fresh one on the next call.
	 */
	public static void recycleNoteBitmap(){
		if(bmpCover!=null&&!bmpCover.isRecycled()){
			bmpCover.recycle();
		}
	}
	/**
	 * Recycles the bitmap but keeps the reference; loadCoverBitmap checks isRecycled and decodes
	 * again when needed.
	 */
	public static void recycleCoverBitmap(){
		if(coverBmp!=null&&!coverBmp.isRecycled()){
			coverBmp.recycle();
		}
	}
}
