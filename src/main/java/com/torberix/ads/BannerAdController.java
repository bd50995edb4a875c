/*
 * Manages a single GDT unified banner inside a container view. It reads tuning values from
 * MobclickAgent online config, picks a display mode from a ten-character config string using a
 * random digit, and creates, loads and replaces the UnifiedBannerView. BannerAdListener feeds SDK
 * events back here, and each event either reloads the banner through resetAndLoad or tears it down
 * through hideAdOnError. BannerHandler dispatches posted messages: ids 0 to 3 start a delayed
 * load, and id 10 runs reloadView, which reloads the config when the network is up. After destroy
 * the handler and container are null, so later posted messages are dropped.
 */
package com.torberix.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torberix.download.BookFileUtil;
import com.torberix.util.Logger;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class BannerAdController {
	private int loadCount = 0 ;
	private UnifiedBannerView bannerView;
	private ViewGroup adContainer;
	private ViewGroup.LayoutParams layoutParams;

	/**
	 * Exposures since the last loadGdtBanner call. BannerAdListener increments it and compares it
	 * with adModeCount or maxShowCount.
	 */
	int exposureCount = 0;

	private int errorCount = 0;
	private int lastState = 0;

	/**
	 * Read from the showGdtMax config. When adModeCount is 0 or below and this value is positive,
	 * the banner reloads once exposures reach it. At 0 that reload never happens.
	 */
	int maxShowCount = 0;
	private long lastCheckTime = 0;
	private boolean isLoading = false;
	/**
	 * Seconds, read from checkAdRate and defaulting to 30. checkReload multiplies it by 1000 and
	 * compares it with elapsed milliseconds.
	 */
	private int checkRate = 30;

	/**
	 * Read from the adModeCount config, default 3. A positive value hides the banner for good
	 * after that many exposures, or on any click, close or no-ad event. At zero, a no-ad event
	 * reloads the banner instead.
	 */
	int adModeCount = 3;

	private Context context;
	private Context appContext;

	private Button closeButton;

	private Random random;

	/**
	 * Handler() binds to the constructing thread's Looper, so the controller must be built on a
	 * thread that has one, normally the UI thread.
	 */
	Handler handler = new BannerHandler(this);
	BannerCheckRunnable checkRunnable;

	public BannerAdController(Context c, ViewGroup g,Button button) {
		super();

		loadCount = 0;
		random = new Random();

		context = c;
		closeButton = button;
		checkRunnable = new BannerCheckRunnable(this);

		appContext = c.getApplicationContext();

		adContainer = g;
		layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		try {
			String adRateString = null;
			// A missing or empty value keeps 3; a non-numeric value throws in parseInt and the
			// catch restores 3.
			adRateString = MobclickAgent.getConfigParams(appContext, "adModeCount");
			if (adRateString != null && adRateString.length() > 0) {
				adModeCount = Integer.parseInt(adRateString);
			}
		}catch(Exception e){
			adModeCount = 3;
		}
		Logger.info("yywview","adModeCount " + adModeCount);
	}

	/**
	 * Destroys the current banner and clears the container's drawables before showing mode m.
	 * BannerAdListener passes 2, which reaches loadGdtBanner through the default branch of
	 * showAdMode.
	 */
	void resetAndLoad(int m){
		try {
			if (bannerView != null) {
				if (adContainer != null) {
					adContainer.removeView(bannerView);
				}

				bannerView.destroy();
				bannerView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			ViewUtils.unbindDrawables(adContainer, null);
		}catch(Exception x){
		}
		showAdMode(m);
	}


	/**
	 * Puts the message id and errad into the message Bundle rather than into what or arg1, because
	 * BannerHandler reads msgid from the data to dispatch.
	 */
	final void postMessage(final int m, final int errad){
		try{
			if (handler != null) {
				Message message =  handler.obtainMessage();
				Bundle bundle = new Bundle();

				bundle.putInt("errad", errad);

				bundle.putInt("msgid",m);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}catch(Exception e){}
	}

	/**
	 * The SDK level guard keeps the banner from loading at all on older platforms; exceptions from
	 * picking the mode are printed.
	 */
	private final void chooseAdMode(String config){
		if (!AppSettings.hasSdkLevel4()){
			return;
		}

		try {
			pickAdMode(config);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs DelayedLoadRunnable for the given mode on a new background thread, one thread per call.
	 */
	void startDelayedLoad(int mode){
		DelayedLoadRunnable r  = new DelayedLoadRunnable(this, this,mode);
		Thread t = new Thread(r);
		t.start();
	}

	private void pickAdMode(String adModesConfig) {
		// Each of the first ten characters becomes one slot's mode, and a non-digit character or a
		// too-short string leaves that slot at 0. For example, with config 3333333301, a random
		// value of 8 gives mode 0, 9 gives mode 1 and every other value gives mode 3.
		int[] adModes = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

		for (int i = 0; i < adModes.length; i++) {
			try {
				adModes[i] = Integer.parseInt(adModesConfig.substring(i, i + 1));
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		int currentRandom = random.nextInt(10);

		int n = 1;

		// nextInt(10) always yields 0 to 9, so this test always passes and the initial 1 is
		// replaced.
		if (currentRandom >= 0 && currentRandom <= 9) {
			n = adModes[currentRandom];
		}

		showAdMode(n);
	}

	/**
	 * Below API 28, uses reflection on LocationManager's private mListeners map to unregister
	 * every listener, then sets its mContext field to null; from API 28 on it returns at once.
	 * Keys are copied into a list first so that removeUpdates does not run while the map's
	 * iterator is open.
	 */
	private void releaseLocationListeners(){
		if (Build.VERSION.SDK_INT >= 28) return;
		try{
			LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null )return;
			Class clazz = locationManager.getClass();
			if (clazz == null) return;
			Field field = clazz.getDeclaredField("mListeners");
			if (field != null) {
				field.setAccessible(true);
				Object mListener = (Object)field.get(locationManager);
				if (mListener != null){
					Iterator<Map.Entry<LocationListener, Object>> iter = ((HashMap) mListener).entrySet().iterator();
					java.util.ArrayList<LocationListener> list = new java.util.ArrayList();
					while (iter.hasNext()) {
						LocationListener listener = (LocationListener)((Map.Entry)iter.next()).getKey();
						list.add(listener);
					}

					for ( int i = 0 ; i  < list.size() ; i ++)
						locationManager.removeUpdates((LocationListener) list.get(i));

					list.clear();
					list.trimToSize();

				}
			}

			field = clazz.getDeclaredField("mContext");
			if (field != null) {
				field.setAccessible(true);
				field.set(locationManager,null);
			}

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Reloads the ad config only while the network is reachable; offline, the call has no effect
	 * beyond counting.
	 */
	final void reloadView(int reserved) {
		Logger.debug("yywview","reloadview   begin");
		loadCount++;

		boolean networkOn = BookFileUtil.checkNetwork(appContext.getApplicationContext());
		if (networkOn){
			loadAdConfig();
		}

	}

	/**
	 * Reads the static jarCache map of the platform's JarURLConnectionImpl through reflection; the
	 * null passed to get works because the field is static. It closes and removes each cached
	 * JarFile whose path matches this package's apk, for example /data/app/<package>-1.apk. Any
	 * failure, such as the class being absent, is swallowed.
	 */
	private void clearJarCache(){
		try {
			String cacheClass = "libcore.net.url.JarURLConnectionImpl";
			Class jarClass = Class.forName(cacheClass);
			Field cacheField = jarClass.getDeclaredField("jarCache");
			cacheField.setAccessible(true);
			Object cacheObj = null;
			if (cacheField != null) {
				Pattern pattern = Pattern.compile("^.*/" + appContext.getPackageName() + "-.*\\.apk$");
				if (pattern == null) {
					return;
				}
				HashMap<String, JarFile> jarCache = (HashMap<String, JarFile>)cacheField.get(cacheObj);
				Iterator<HashMap.Entry<String, JarFile>> it = jarCache.entrySet().iterator();
				while (it.hasNext()) {
					HashMap.Entry<String, JarFile> entry = it.next();
					JarFile jarFile = entry.getValue();

					if (pattern.matcher(jarFile.getName()).matches()) {
						try {
							jarFile.close();
							it.remove();
						}catch(Exception x){
						}


					}
				}
			}
		}catch(Exception  e){
		}
	}
	/**
	 * All three branches end in loadGdtBanner, so the mode chosen from config only selects the
	 * path, not the ad type.
	 */
	private void showAdMode(int m) {
		switch (m) {
			case 0:
				loadGdtFallback();
				break;
			case 1:
				loadGdtSecondary();
				break;
			default:
				loadGdtBanner();
				break;

		}
	}

	/**
	 * Resets the exposure count, reads the refresh interval from gdtrate (a bad value keeps 30)
	 * and the exposure cap from showGdtMax, then reuses or creates the banner, adds it to the
	 * container and starts the load. context must be an Activity because it is cast for both the
	 * banner and the display size. Any exception tears the ad down through hideAdOnError.
	 */
	private void loadGdtBanner() {
		try {
			exposureCount = 0;
			Logger.debug("yywview","gdt banner2 begin");

			int refreshRate = 30;
			try {
				String adRateString = null;
				adRateString = MobclickAgent.getConfigParams(appContext, "gdtrate");
				if (adRateString != null && adRateString.length() > 0)
					refreshRate = Integer.parseInt(adRateString);
			}catch(Exception e){

			}
			try {
				String adRateString = null;
				adRateString = MobclickAgent.getConfigParams(appContext, "showGdtMax");
				if (adRateString != null && adRateString.length() > 0)
					maxShowCount = Integer.parseInt(adRateString);
			}catch(Exception e){
				maxShowCount = 0;
			}

			if (bannerView == null) {
				bannerView = new UnifiedBannerView((Activity) context, "GDT_BANNER_POS_ID_PLACEHOLDER", new BannerAdListener(this));
			}
			bannerView.setRefresh(refreshRate);
			adContainer.addView(bannerView, createBannerLayoutParams());
			bannerView.loadAD();
			onBannerReady();

		}catch(Exception e){
			e.printStackTrace();
			Logger.debug("yywview","onAD error " + e.getMessage());
			hideAdOnError();
		}

	}

	/**
	 * The height is the screen width divided by 6.4 and rounded, for example 1080 px wide gives
	 * Math.round(168.75) = 169 px.
	 */
	private FrameLayout.LayoutParams createBannerLayoutParams() {
		FrameLayout.LayoutParams layoutParams = null;
		Point point = new Point();
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getSize(point);
		layoutParams =
				new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f));
		return layoutParams;
	}

	private void loadGdtFallback() {
		loadGdtBanner();
	}

	private void onBannerReady() {
	}

	/**
	 * Once more than checkRate seconds have passed since lastCheckTime, posts message 10 with
	 * errad 1, which BannerHandler routes to reloadView.
	 */
	final void checkReload() {
		Logger.debug("yywview","checkLoad");
		if (System.currentTimeMillis() - lastCheckTime > checkRate * 1000) {
			postMessage(10 , 1);
		}
	}

	/**
	 * Drops any pending BannerCheckRunnable so a scheduled check does not reload a banner that is
	 * being hidden.
	 */
	final void cancelCheck(){
		if (handler != null && checkRunnable != null ) handler.removeCallbacks(checkRunnable);
	}

	private void loadGdtSecondary() {
		loadGdtBanner();
	}

	final void showRewardVideo(){
		RewardVideoController controller = new RewardVideoController(context);
		controller.loadVideo();
	}

	/**
	 * Runs only when both showWaps and the SDK level check allow it. It queries points with a
	 * RewardVideoTrigger, whose onFinished starts a reward video through showRewardVideo.
	 */
	private void showOfferWall() {
		if (!AppSettings.showWaps){
			return;
		}
		if (!AppSettings.hasSdkLevel4()){
			return;
		}

		PointsManager manager = new PointsManager(context, true, new RewardVideoTrigger(this));
		manager.queryPoints();
	}

	/**
	 * Hides every child of the container's parent, including the container itself, and the close
	 * button. destroy runs even when an earlier step throws, for example when the container has no
	 * parent.
	 */
	final void hideAdOnError() {
		try {
			showOfferWall();

			cancelCheck();
			if (adContainer != null) {
				ViewUtils.unbindDrawables(adContainer,null);
				ViewGroup parent = (ViewGroup) adContainer.getParent();

				int cc = parent.getChildCount();
				for (int i = 0; i < cc; i++) {
					parent.getChildAt(i).setVisibility(View.GONE);
				}
				parent.postInvalidate();
			}

			if (closeButton != null && closeButton.getVisibility() != View.GONE) {
				closeButton.setVisibility(View.GONE);
				closeButton.postInvalidate();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		destroy();
	}

	/**
	 * Whatever showWaps is, a visible close button is set to GONE.
	 */
	final void hideCloseButton() {
		if (closeButton != null ){
			if (!AppSettings.showWaps) {
				if (closeButton.getVisibility() != View.GONE) {
					closeButton.setVisibility(View.GONE);
				}
			}else{
				if (closeButton.getVisibility() != View.GONE ) {
					closeButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Cancels checks and queued messages first so nothing runs against a half-destroyed banner,
	 * then frees the view, the jar cache and the location listeners, and finally nulls the
	 * references. Each block swallows its own exceptions, so later steps still run.
	 */
	public void destroy() {

		try {
			if (handler != null && checkRunnable != null) {
				handler.removeCallbacks(checkRunnable);
			}

			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {

		}
		try {
			if (bannerView != null) {
				bannerView.destroy();
				if (adContainer != null) {
					adContainer.removeView(bannerView);
				}
				bannerView = null;
			}
			if (adContainer != null){
				ViewUtils.unbindDrawables(adContainer, null);
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}

			clearJarCache();
			releaseLocationListeners();

		} catch (Exception e) {

		}
		adContainer = null;
		layoutParams = null;
		appContext = null;
		handler = null;

		random = null;
	}


		/**
		 * Removes the current banner, refreshes checkRate, then picks a mode from ads201906. Any
		 * value that is not exactly ten characters long becomes 3333333333, so every slot maps to
		 * mode 3.
		 */
		public void loadAdConfig() {
		try {
			if (bannerView != null) {
				if (adContainer != null) {
					adContainer.removeView(bannerView);
				}

				bannerView.destroy();
				bannerView = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try {
			ViewUtils.unbindDrawables(adContainer, null);
		}catch(Exception x){
		}
		try {
			String adRateString = null;
			adRateString = MobclickAgent.getConfigParams(appContext, "checkAdRate");
			if (adRateString != null && adRateString.length() > 0)
				checkRate = Integer.parseInt(adRateString);
		}catch(Exception e){
			checkRate = 30;
		}
		String adConfig = MobclickAgent.getConfigParams(appContext, "ads201906");

		if (adConfig == null || adConfig.length() != 10)
			adConfig = "3333333333";
		chooseAdMode(adConfig);
	}
};
