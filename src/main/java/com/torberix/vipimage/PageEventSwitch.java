/*
 * Abstract reading-page view that keeps page-turn state, draws the page background and the footer
 * line, routes repaint requests through e-ink update modes, and notifies registered
 * PageEventListener objects. Both constructors run init, which loads AppSettings, chooses a layer
 * type, and builds the scroller and paint metrics. Once screenWidth and screenHeight are known,
 * initCanvas allocates the current-page and next-page bitmaps and feeds them to a
 * PageSwitchAnimator (mode 1) or a PageTurner (modes 2 and 5). Drawing reads these shared fields
 * and AppSettings statics. doRecycle frees everything and nulls listeners, so the fire methods
 * only work before it runs.
 */
package com.torberix.vipimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.torberix.cache.CostLayout;
import com.torberix.download.BookDownloader;
import com.torberix.download.BookTool;
import com.torberix.util.ChineseConverter;
import com.torberix.util.DeviceFlags;
import com.torberix.util.Logger;
import com.torberix.util.ScreenUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses supply getPix and the progress getters. Everything else here is shared page-turn,
 * background, footer and refresh handling that their drawing code calls.
 */
public abstract class PageEventSwitch extends View {

	/**
	 * Set up outside this class; doRecycle only drops the reference.
	 */
	protected GestureDetector gestureScanner;

	protected Scroller mScroller;

	protected Paint mPaint;
	protected Path mPath;

	protected Bitmap backgroundBitmap;
	/**
	 * Measured widths of the clock text (lenw1), the book name (lenw2) and the battery/info text
	 * (lenw3). drawTail lays out the footer from these widths.
	 */
	protected int lenw1, lenw2, lenw3;
	/**
	 * Enables anti-aliasing and bitmap filtering. initCanvas installs it on both page canvases
	 * only when the page shows an image.
	 */
	protected static final PaintFlagsDrawFilter df = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Darken blend mode shared by every instance.
	 */
	protected static final Xfermode xfmode = new PorterDuffXfermode(
			PorterDuff.Mode.DARKEN);
	/**
	 * Start at 10 until the owner sets the real size. initCanvas and drawBackground use them for
	 * the page bitmaps and the background destination rectangle.
	 */
	public int screenWidth = 10;
	public int screenHeight = 10;
	/**
	 * Static, so every instance shares it. init and initCanvas both reload it from
	 * AppSettings.tunPageSpeed.
	 */
	public static int tunpageTime = 1000;

	/**
	 * Set only by checkhw. drawCanvasTunpage uses it to decide whether mode 1 renders through the
	 * off-screen next-page bitmap.
	 */
	protected boolean ishwaccess = false;
	/**
	 * Page-turn style, copied from AppSettings.tunPageMode in initCanvas (forced to 0 in demo
	 * mode). Mode 1 uses pageswitch, modes 2 and 5 use pagego, and modes 0, 3 and 4 allocate no
	 * page buffers.
	 */
	public int tunpagemode = 0;
	public boolean isOnPause = true;

	/**
	 * Holds the scaled touch slop multiplied by itself, computed once in init.
	 */
	protected int mTouchSlopSquare;

	/**
	 * These four overlay bitmaps come from AppSettings loaders in initCanvas, and are reloaded
	 * only when null or recycled. doRecycle frees them except in demo mode.
	 */
	protected Bitmap scrollline = null;
	protected Bitmap scrollbar = null;
	protected Bitmap tunpageup = null;
	protected Bitmap tunpagedown = null;

	/**
	 * Auto-scroll speed. setSpeed steps it by 10 and saves it; init seeds it from
	 * AppSettings.scrollSpeed.
	 */
	public int speed = 30;
	protected String bookname;
	protected String batinfo;

	protected boolean isImage = false;
	protected boolean isComic = false;

	protected boolean isNextImage = false;
	protected boolean isNextComic = false;

	protected String basehead = "";
	protected String head = "";
	/**
	 * Recomputed by initMpaintScale as the rounded-up line height of the scaled title paint. It
	 * feeds every header and footer height getter.
	 */
	protected int baseheadheight = 16;

	/**
	 * Signed counter: firePageEndEvent lowers it, firePageTopEvent raises it, and the page up,
	 * down and normal events reset it to 0. Its magnitude decides lockmove and stopmove.
	 */
	protected int pagestatus = 0;

	/**
	 * Rounded-up font descent. drawrect lifts the text baseline this far above the bottom of its
	 * box.
	 */
	protected int mBaseHeight = 12;

	protected VelocityTracker mVelocityTracker;
	/**
	 * Static, so the position set through setChapterManager is shared by all instances.
	 */
	protected static int currentposition = 0;

	public boolean stopmove = false;
	protected boolean isdrawtitleonly = false;

	/**
	 * Length of the clock string last measured into lenw1. drawTail measures again only when the
	 * length changes.
	 */
	protected int timelen = 0;

	protected boolean ischangepop = false;

	public PageTurner pagego = null;
	protected boolean demomode = false;
	protected Matrix globalmatrix = new Matrix();
	protected boolean recycled = false;
	/**
	 * Start of the current reading session in milliseconds. setBeginTime resets it and getReadTime
	 * measures from it.
	 */
	private long BeginReadTime = 0;
	public boolean lockmove = false;
	private long lastTouchTime;
	/**
	 * Counts refresh requests so that checkNeedRefresh can return the full-update value every
	 * updInterval+1 calls.
	 */
	private int RefreshNumber = 0;
	/**
	 * Update-mode value that checkNeedRefresh passes to the e-ink invalidate calls. setMode
	 * changes it.
	 */
	public static int sysUpdateMode = 34;
	public TuneCallback tunecall = null;
	public boolean ishome = false;
	/**
	 * Clock text shown in the footer. init, setBatinfo and setCurrentHead refresh it.
	 */
	protected String currnetTime = "";
	protected RuleStore matchManager;
	protected BookDownloader chapterManager = null;

	protected StringBuilder ssb = new StringBuilder();
	protected DecimalFormat myLocalFormatter = new DecimalFormat("###0.00");

	protected long timeold = 0;
	/**
	 * startAuto and stopAuto reset it to the header height.
	 */
	protected int currentlineposition = 0;

	/**
	 * drawBackground and setCostLayout treat 0 as "use the settings background". Any other value
	 * is used directly as the fill colour for image pages.
	 */
	public abstract int getPix();

	/**
	 * 获取保持进度字符串
	 * 
	 * @return
	 */
	public abstract String getProgressString();

	/**
	 * 获取读取进度
	 * 
	 * @return
	 */
	public abstract int getProgress();

	/**
	 * 获取浮点率的读取进度
	 * 
	 * @return
	 */
	public abstract double getdoubleProgress();

	/**
	 * Runs init before recording the reading start time, so getReadTime counts from construction.
	 */
	public PageEventSwitch(Context context) {
		super(context);
		init();
		setBeginTime();
	}

	/**
	 * 设置上次触屏时间
	 */
	public void setTouchTime() {
		lastTouchTime = System.currentTimeMillis();
	}

	/**
	 * 获取得上次触屏后的时间
	 * 
	 * @return
	 */
	public int getTouchTime() {
		// Whole seconds since setTouchTime, truncated. For example, 2500 ms gives 2.5f and returns
		// 2. Before the first setTouchTime, lastTouchTime is 0, so the result counts from the
		// epoch.
		return (int) ((System.currentTimeMillis() - lastTouchTime) / 1000.0f);
	}

	public PageEventSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setBeginTime();
	}

	/**
	 * 添加事件监听器
	 * 
	 * @param listener
	 */
	public void addListener(PageEventListener listener) {
		// listeners is created in init and set to null by doRecycle, so this works only between
		// the two.
		listeners.add(listener);
	}

	/**
	 * 初始化
	 */
	private void initfree() {

	}

	/**
	 * Maps mode 0 to 34, 1 to 3 and 2 to 5 for every instance. Any other mode leaves sysUpdateMode
	 * unchanged.
	 */
	public static void setMode(int mode) {
		int updateMode;
		if (mode == 0) {
			updateMode = 34;
		} else if (mode == 1) {
			updateMode = 3;
		} else if (mode == 2) {
			updateMode = 5;
		} else {
			return;
		}
		sysUpdateMode = updateMode;
	}

	/**
	 * Destination rectangle covering the whole view. initCanvas rebuilds it, and drawBackground
	 * builds it if it is still null.
	 */
	private Rect backgrounddst;
	/**
	 * Source rectangle spanning the whole background bitmap. It is updated only when a new bitmap
	 * loads.
	 */
	private Rect backgroundsrc;

	/**
	 * Reloads the background when AppSettings.enableNetAlt is set (clearing the flag) or when no
	 * usable bitmap is held. Otherwise it returns at once. A custom file is tried first when
	 * bgCustom is on and a path is set; failing that, the bgResId resource is used. If bgUseImage
	 * is off or loading throws, backgroundBitmap stays null and callers fall back to a colour.
	 */
	protected void checkBackgroundBitmap() {
		if (AppSettings.enableNetAlt) {
			AppSettings.enableNetAlt = false;
		} else {
			// Reached only while the flag is clear. A live bitmap means there is nothing to
			// reload.
			if (backgroundBitmap == null || backgroundBitmap.isRecycled()
					|| AppSettings.enableNetAlt) {
			} else {
				return;
			}
		}
		// Recycle before dropping the reference so the old pixel memory is released now rather
		// than waiting for garbage collection.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;

		Bitmap bitmap = null;
		// The application context is used so the resources are not tied to this view's context.
		Resources res = getContext().getApplicationContext().getResources();

		try {
			if (AppSettings.bgUseImage) {
				// 优先使用自定义背景
				if (AppSettings.bgCustom
						&& AppSettings.bgCustomPath.length() > 0) {
					bitmap = getImageFromSdcard(AppSettings.bgCustomPath);
				}
				if (bitmap == null) {
					bitmap = this.getImageFromRes(res, AppSettings.bgResId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		backgroundBitmap = bitmap;
		if (backgroundBitmap != null) {
			backgroundsrc = new Rect(0, 0, backgroundBitmap.getWidth(),
					backgroundBitmap.getHeight());
		}
	}

	/**
	 * Exceptions from the framework during visibility dispatch are printed and swallowed instead
	 * of propagating.
	 */
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 安卓各版本都可以清空支持的硬件加速函数
	 * 
	 * @param view
	 * @param type
	 */
	private void setSoftLayerType(View view, int type) {
		// Sets the layer type through reflection and skips the call when the view already has the
		// requested type. mPaint is passed as the layer paint. Any reflection or invocation
		// failure is printed and ignored.
		try {
			int oldType = getSoftLayerType(view);
			if (oldType == type) {
				return;
			}
			Class<?> clsAgr[] = new Class[2];
			clsAgr[0] = Integer.TYPE;
			clsAgr[1] = Paint.class;
			Method m = Class.forName("android.view.View").getMethod(
					"setLayerType", clsAgr);
			m.invoke(view, type, mPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到系统硬件加速类型
	 * 
	 * @param view
	 * @return 0 无， 1 软件， 2 硬件加速
	 */
	private int getSoftLayerType(View view) {
		// Reads the layer type through reflection and returns 0 on any failure. Because
		// LAYER_TYPE_NONE is also 0, a failed read makes setSoftLayerType skip a request for
		// LAYER_TYPE_NONE.
		try {
			Method m = Class.forName("android.view.View").getMethod(
					"getLayerType");
			int layerType = (Integer) m.invoke(view);
			return layerType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 假如支持软件操作
	 * 
	 * @return
	 */
	private boolean checkHaveSetLayerType() {
		// Returns AppSettings.siteDisabled unchanged. checkhw and setCostLayout call
		// setSoftLayerType only when this is true.
		return AppSettings.siteDisabled;
	}

	/**
	 * 假如有硬件加速则开启
	 * 
	 * @return
	 */
	private void checkhw() {
		// Decides ishwaccess and the layer type. When checkHaveSetLayerType is true, SDK above 15
		// with hardwareRender gives no layer, with ishwaccess true only in mode 1; every other
		// case forces a software layer with ishwaccess false. When it is false, no layer call is
		// made and ishwaccess copies hardwareRender.
		ishwaccess = false;

		int sdkLevel = AppSettings.sdkLevel;
		try {
			if (checkHaveSetLayerType()) {
				if (sdkLevel > 15) {
					if (AppSettings.hardwareRender) {
						// sdk16 之前不要使用硬件
						if (tunpagemode == 1) {
							ishwaccess = true;
						} else {
							ishwaccess = false;
						}
						setSoftLayerType(this, View.LAYER_TYPE_NONE);
					} else {
						ishwaccess = false;
						setSoftLayerType(this, View.LAYER_TYPE_SOFTWARE);
					}
				} else {
					ishwaccess = false;
					setSoftLayerType(this, View.LAYER_TYPE_SOFTWARE);
				}
			} else {
				// 旧系统
				Logger.debug("yywview", "PageEventSwitch noHaveSetLayerType" + " ishardware="
						+ AppSettings.hardwareRender + " tunpagemode="
						+ tunpagemode);
				ishwaccess = AppSettings.hardwareRender;
			}
		} catch (Exception e) {
			ishwaccess = AppSettings.hardwareRender;
			e.printStackTrace();
		}
	}

	/**
	 * 监测是否需要刷新
	 * 
	 * @return
	 */
	private int checkNeedRefresh() {
		return checkNeedRefresh(false);
	}

	/**
	 * 监测是否需要刷新
	 * 
	 * @param isDelayed
	 * @return
	 */
	private int checkNeedRefresh(boolean isDelayed) {
		// Every call increments RefreshNumber. Once the count passes AppSettings.updInterval it
		// resets and returns 34; otherwise it returns sysUpdateMode. With updInterval 5, calls one
		// to five return sysUpdateMode and the sixth returns 34. The isDelayed flag does not
		// affect the result.
		RefreshNumber++;
		if (RefreshNumber > AppSettings.updInterval) {
			RefreshNumber = 0;
			return 34;
		} else {
			return sysUpdateMode;
		}
	}

	/**
	 * If the view is already recycled, this stops after refreshing the clock and clearing
	 * firstRun. Preferences are loaded before checkhw and before tunPageSpeed is read, so both see
	 * the stored settings; loading is skipped in demo mode and in the layout editor.
	 */
	private void init() {
		currnetTime = getTime();
		AppSettings.firstRun = false;
		if (recycled) {
			return;
		}
		speed = AppSettings.scrollSpeed;
		initfree();
		if (!demomode && !this.isInEditMode()) {
			AppSettings.loadAllPreferences(getContext());
		}
		checkhw();
		tunpageTime = AppSettings.tunPageSpeed;
		setWillNotDraw(false);
		mScroller = new Scroller(getContext(),
				new AccelerateDecelerateInterpolator());

		listeners = new ArrayList();

		Context ctx = getContext();
		int mTouchSlopSquare_;
		// Without a context, the unscaled platform touch slop is used instead of the
		// density-scaled one.
		if (ctx == null) {
			mTouchSlopSquare_ = ViewConfiguration.getTouchSlop();
		} else {
			mTouchSlopSquare_ = ViewConfiguration.get(ctx)
					.getScaledTouchSlop();
		}
		mTouchSlopSquare = mTouchSlopSquare_ * mTouchSlopSquare_;

		mPaint = new Paint();
		// Captures the unscaled text size once, so each initMpaintScale call scales from this base
		// instead of compounding the previous scale.
		defaultsize = mPaint.getTextSize();
		mPaint.setAntiAlias(AppSettings.isAntiAlias);
		mPath = new Path();
		initMpaintScale();

		// Lets the view take focus, including in touch mode.
		setFocusable(true);
		setFocusableInTouchMode(true);

		recycled = false;

	}

	private float defaultsize;
	public ArrayList listeners;

	/**
	 * 滚动时候抛出滚动事件
	 * 
	 * @param dx
	 */
	public void fireAutoMoveEvent(int dx) {
		// Called with the scroll step; each listener receives it unchanged.
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onAutoMove(dx);
		}
	}

	/**
	 * Forwards the page background value to every listener.
	 */
	public void fireBackgroundchanged(int pagedata)
	{
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onBackground(pagedata);
		}
	}

	/**
	 * 打印页面向下滑动抛出事件
	 */
	public void firePageDownEvent() {
		// Clears the edge counter and unlocks movement without notifying listeners.
		this.pagestatus = 0;
		this.lockmove = false;
	}

	/**
	 * Modes 1 to 5 step the counter by 2, so one end event reaches magnitude 2 and sets stopmove.
	 * Mode 0 steps by 1: starting from 0, the first event gives -1 and sets lockmove unless auto
	 * mode is running, and the second gives -2 and sets stopmove. In modes 1 to 5 a nonzero
	 * counter leaves lockmove as it was. Listeners are notified last.
	 */
	public void firePageEndEvent() {
		if ((this.tunpagemode == 2) || (this.tunpagemode == 5)
				|| (this.tunpagemode == 1) || (this.tunpagemode == 3)
				|| (this.tunpagemode == 4)) {
			this.pagestatus -= 2;
		} else {
			this.pagestatus -= 1;
		}
		if (Math.abs(this.pagestatus) >= 2) {
			this.stopmove = true;
		}
		if ((Math.abs(this.pagestatus) >= 1) && (!AppSettings.autoModeRunning)) {
			if (this.tunpagemode == 0) {
				this.lockmove = true;
			}
		} else {
			this.lockmove = false;
		}
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onPageEnd(this);
		}
	}

	/**
	 * 打印正常模式
	 */
	public void firePageNormalEvent() {
		this.pagestatus = 0;
		this.lockmove = false;
	}

	/**
	 * Mirror of firePageEndEvent counting upward, without the autoModeRunning check.
	 */
	public void firePageTopEvent() {
		if ((this.tunpagemode == 2) || (this.tunpagemode == 5)
				|| (this.tunpagemode == 1) || (this.tunpagemode == 3)
				|| (this.tunpagemode == 4)) {
			// Same step sizes as firePageEndEvent, so reaching the top in modes 1 to 5 also sets
			// stopmove after one event.
			this.pagestatus += 2;
		} else {
			this.pagestatus += 1;
		}
		if (Math.abs(this.pagestatus) >= 2) {
			this.stopmove = true;
		}
		if (Math.abs(this.pagestatus) >= 1) {
			if (this.tunpagemode == 0) {
				this.lockmove = true;
			}
		} else {
			this.lockmove = false;
		}
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onPageTop(this);
		}
	}

	/**
	 * 打印向上翻页
	 */
	public void firePageUpEvent() {
		this.pagestatus = 0;
		this.lockmove = false;
	}

	/**
	 * Stops each of the three animators only if it exists, so it is safe to call before initCanvas
	 * has created any of them.
	 */
	protected void abortAnimation() {
		if ((this.mScroller != null) && (!this.mScroller.isFinished())) {
			this.mScroller.abortAnimation();
		}
		if (this.pagego != null) {
			this.pagego.abortScroll();
		}
		if (pageswitch != null) {
			pageswitch.stopScroll();
		}
	}

	/**
	 * 打印位置改变抛出事件
	 */
	public void firePositionChangedEvent() {
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onPositionChanged();
		}
	}

	public void fireShowMenuEvent() {
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onMenuShow();
		}
	}

	/**
	 * 刷新事件抛出
	 */
	public void fireSurfaceCreated() {
		for (Iterator localIterator = this.listeners.iterator(); localIterator
				.hasNext();) {
			PageEventListener listener = (PageEventListener) localIterator
					.next();
			listener.onSurfaceCreated();
		}
	}

	/**
	 * Right inset of the footer: the configured tail padding plus the screen corner distance.
	 */
	public int getHeadTaiRight() {
		return AppSettings.padTailRight + AppSettings.screenCornerDis;
	}

	public int getHeadTailLeft() {
		return AppSettings.padTailLeft + AppSettings.screenCornerDis;
	}

	/**
	 * Reads the bounds first, then doubles the sample size until the decoded ARGB image at 4 bytes
	 * per pixel fits in a quarter of the maximum heap. With a 64 MB heap, the limit is 16,777,200
	 * bytes; a 2000×3000 image needs 24,000,000, so it decodes at inSampleSize 2 (6,000,000
	 * bytes). Out-of-memory triggers a collection and returns null.
	 */
	protected Bitmap getImageFromRes(Resources res, int id) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, opts);
		// 计算缩放率
		int devider = 1;
		int limitsize = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);
		while (opts.outWidth / devider * (opts.outHeight / devider) * 4 > limitsize) {
			devider *= 2;
		}
		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts1.inJustDecodeBounds = false;
		opts1.inSampleSize = devider;
		opts1.inPurgeable = true;
		opts1.inInputShareable = true;
		try {
			return BitmapFactory.decodeResource(res, id, opts1);
		} catch (OutOfMemoryError err) {
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the same sizing rule as getImageFromRes but reads a file, opening a separate stream for
	 * the bounds pass and the decode pass. Returns null when the path is missing or is a
	 * directory, on an IOException during decode, or on out-of-memory.
	 */
	protected Bitmap getImageFromSdcard(String filename) {
		File file = new File(filename);
		if (file.exists() && !file.isDirectory()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try {
				FileInputStream s = new FileInputStream(file);
				BitmapFactory.decodeStream(s, null, options);
				s.close();
			} catch (IOException e) {
			}
			// 计算缩放率
			int devider = 1;
			int limitsize = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);
			while (options.outWidth / devider * (options.outHeight / devider) * 4 > limitsize) {
				devider *= 2;
			}
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts1.inJustDecodeBounds = false;
			opts1.inSampleSize = devider;
			opts1.inPurgeable = true;
			opts1.inInputShareable = true;
			try {
				try {
					FileInputStream fs = new FileInputStream(file);
					Bitmap mbm = BitmapFactory.decodeStream(fs, null, opts1);
					fs.close();
					return mbm;
				} catch (IOException e) {
				}
			} catch (OutOfMemoryError err) {
				System.gc();
				System.runFinalization();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public int getPageStatus() {
		return this.pagestatus;
	}

	/**
	 * Pixel width of the text in the current paint, truncated to an int, or 0 for null or empty
	 * text. It needs mPaint, which doRecycle sets to null.
	 */
	public int getStrLen(String str) {
		if (str == null || str.length() == 0)
			return 0;
		return (int) mPaint.measureText(str);
	}

	/**
	 * Hours and minutes of the current time, formatted through BookTool.
	 */
	protected String getTime() {
		long c = System.currentTimeMillis();
		return BookTool.timeFormat("%H:%M", c);
	}

	/**
	 * Joins the raw fields without zero padding, so 9:05 becomes "9:5".
	 */
	private String getTime1() {
		Time t;
		t = new Time();
		t.setToNow();
		return String.valueOf(t.hour) + ":" + String.valueOf(t.minute);
	}

	// 获取阅读时间函数
	public int getReadTime() {
		// Whole seconds since setBeginTime, truncated.
		return (int) ((System.currentTimeMillis() - BeginReadTime) / 1000.0f);
	}

	/**
	 * Height reserved for the title line plus its top padding, or 0 when titles are hidden or in
	 * demo mode.
	 */
	public int getheaddrawheight() {
		if ((AppSettings.showTitle0) && (!demomode)) {
			return this.baseheadheight + AppSettings.padHeadTop;
		}
		return 0;
	}

	public int getheaddrawtop() {
		if ((AppSettings.showTitle0) && (!demomode)) {
			return AppSettings.padHeadTop;
		}
		return 0;
	}

	/**
	 * Top margin of the text area. With baseheadheight 16, padTop 10 and padHeadTop 4 it is 30;
	 * with the title hidden it is just padTop, 10.
	 */
	public int getheadheight() {
		if ((AppSettings.showTitle0) && (!demomode)) {
			return this.baseheadheight + AppSettings.padTop
					+ AppSettings.padHeadTop;
		}
		return AppSettings.padTop;
	}

	public int getscreenheight() {
		return this.screenHeight;
	}

	/**
	 * Bottom margin: the footer line and its paddings when the footer is shown, otherwise only
	 * padBottom.
	 */
	public int gettailheight() {
		if ((AppSettings.showTail) && (!demomode)) {
			return this.baseheadheight + AppSettings.padBottom
					+ AppSettings.padTailBottom;
		}
		return AppSettings.padBottom;
	}

	/**
	 * Must run after screenWidth and screenHeight are set. It returns false only when a page
	 * bitmap cannot be allocated, and true otherwise, including when recycled, for comics, or if
	 * an exception is caught. Mode 1 gets both buffers and a PageSwitchAnimator, created once and
	 * resized afterwards. Modes 2 and 5 get both buffers and a PageTurner, with initPages called
	 * again each time.
	 */
	protected boolean initCanvas() {
		if (recycled) {
			return true;
		}
		backgrounddst = new Rect(0, 0, screenWidth, screenHeight);
		try {

			if (!this.demomode) {
				tunpagemode = AppSettings.tunPageMode;
			} else {
				tunpagemode = 0;
			}
			initMpaintScale();
			tunpageTime = AppSettings.tunPageSpeed;

			// 提前返回
			if (isComic) {
				return true;
			}

			checkhw();
			if (scrollline == null || scrollline.isRecycled()) {
				scrollline = AppSettings.loadBgBitmap((getContext()
						.getApplicationContext()));
			}
			if (scrollbar == null || scrollbar.isRecycled()) {
				scrollbar = AppSettings.loadBgBitmapAlt((getContext()
						.getApplicationContext()));
			}
			// -------------- 翻页遮罩
			if (tunpageup == null || tunpageup.isRecycled()) {
				tunpageup = AppSettings.loadNoteBitmap(getContext()
						.getApplicationContext());
			}
			if (tunpagedown == null || tunpagedown.isRecycled()) {
				tunpagedown = AppSettings.loadCoverBitmap(getContext()
						.getApplicationContext());
			}
			if (tunpagemode == 0) {
			} else if (tunpagemode == 1) {

				mCurPageBitmap = getBitmapCurPage(screenWidth, screenHeight);
				if (null == mCurPageBitmap)
					return false;
				// Clears the reused buffer to transparent so the previous page does not show
				// through.
				mCurPageBitmap.eraseColor(0);
				// 将mCurPageBitmap绑定到Canvas
				mCurPageCanvas = new Canvas(mCurPageBitmap);
				if (this.isImage) {
					mCurPageCanvas.setDrawFilter(df);
				}

				mNextPageBitmap = getBitmapNextPage(screenWidth, screenHeight);
				if (null == mNextPageBitmap)
					return false;
				mNextPageBitmap.eraseColor(0);
				// 将mNextPageBitmap绑定到Canvas
				mNextPageCanvas = new Canvas(mNextPageBitmap);
				if (this.isImage) {
					mNextPageCanvas.setDrawFilter(df);
				}
				if (pageswitch == null) {
					pageswitch = new PageSwitchAnimator(getContext()
							.getApplicationContext(), screenWidth, screenHeight);
				} else {
					pageswitch.resetSize(screenWidth, screenHeight);
				}
				// The animator draws from the same bitmap that mCurPageCanvas paints into, so both
				// share one buffer.
				pageswitch.setPageBitmap(mCurPageBitmap);

			} else if (tunpagemode == 2 || tunpagemode == 5) {
				mCurPageBitmap = getBitmapCurPage(screenWidth, screenHeight);
				if (null == mCurPageBitmap)
					return false;
				mCurPageBitmap.eraseColor(0);
				mCurPageCanvas = new Canvas(mCurPageBitmap);
				if (this.isImage) {
					mCurPageCanvas.setDrawFilter(df);
				}

				mNextPageBitmap = getBitmapNextPage(screenWidth, screenHeight);
				if (null == mNextPageBitmap)
					return false;
				mNextPageBitmap.eraseColor(0);
				mNextPageCanvas = new Canvas(mNextPageBitmap);
				if (this.isImage) {
					mNextPageCanvas.setDrawFilter(df);
				}
				if (pagego == null) {
					pagego = new PageTurner(getContext().getApplicationContext());
				}
				pagego.initPages(screenWidth, screenHeight, mCurPageBitmap,
						mCurPageCanvas);
			} else if (tunpagemode == 3) {
			} else if (tunpagemode == 4) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Reuses the existing bitmap when it is at least as large in both dimensions, so a smaller
	 * request keeps the larger buffer. For example, an existing 1080×1920 buffer is reused for a
	 * 1080×1800 request. Otherwise it recycles and allocates a new one. Any throwable returns
	 * null, and initCanvas then returns false.
	 */
	private Bitmap getBitmapCurPage(int width, int height) {
		try {
			Bitmap ret = null;
			if (mCurPageBitmap == null) {
				ret = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mCurPageBitmap = ret;
			} else if (mCurPageBitmap.isRecycled()) {
				ret = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mCurPageBitmap = ret;
			} else {
				int oldWidth = mCurPageBitmap.getWidth();
				int oldHeight = mCurPageBitmap.getHeight();
				if (oldWidth < width || oldHeight < height) {
					mCurPageBitmap.recycle();
					mCurPageBitmap = null;
					ret = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mCurPageBitmap = ret;
				}
			}
			return mCurPageBitmap;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same reuse and reallocation rule as getBitmapCurPage, applied to the next-page buffer.
	 */
	private Bitmap getBitmapNextPage(int width, int height) {
		try {
			Bitmap ret = null;
			if (mNextPageBitmap == null) {
				ret = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mNextPageBitmap = ret;
			} else if (mNextPageBitmap.isRecycled()) {
				ret = Bitmap
						.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mNextPageBitmap = ret;
			} else {
				int oldWidth = mNextPageBitmap.getWidth();
				int oldHeight = mNextPageBitmap.getHeight();
				if (oldWidth < width || oldHeight < height) {
					mNextPageBitmap.recycle();
					mNextPageBitmap = null;
					ret = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
					mNextPageBitmap = ret;
				}
			}
			return mNextPageBitmap;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scales the text size by titleScale and derives the line metrics from it. With defaultsize 12
	 * and scale 1.5 the size is 18; with an ascent of -16.7 and a descent of 4.4, baseheadheight
	 * becomes ceil(21.1) = 22 and mBaseHeight becomes 5.
	 */
	public void initMpaintScale() {
		if (mPaint != null) {
			isPaintScaled = true;
			mPaint.setAntiAlias(AppSettings.isAntiAlias);
			mPaint.setTextSize(defaultsize * AppSettings.titleScale);
			double a = 0;

			Paint.FontMetrics fm = mPaint.getFontMetrics();

			a += Math.ceil(fm.descent - fm.ascent);
			this.baseheadheight = (int) a;
			mBaseHeight = (int) Math.ceil(fm.descent);
		}
	}

	/**
	 * On an e-ink device with useElink and update-mode support, this calls an invalidate(int)
	 * overload by reflection with the mode from checkNeedRefresh and returns. Without update-mode
	 * support, it asks ScreenUpdater to refresh and then falls through to the normal invalidate.
	 * super.getClass() is the runtime class, so the lookup searches the actual view class's public
	 * methods.
	 */
	@Override
	public void invalidate() {
		try {
			if (DeviceFlags.isEinkDevice && AppSettings.useElink) {
				if (DeviceFlags.supportsUpdateMode) {
					int m = this.checkNeedRefresh();
					try {
						super.getClass().getMethod("invalidate", int.class)
								.invoke(this, m);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				ScreenUpdater.refreshView(this, false);
			}
			super.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the mode-carrying reflective path only when all three e-ink conditions hold; otherwise
	 * it calls the plain region invalidate. Each reflective call counts toward RefreshNumber.
	 */
	@Override
	public void invalidate(int left, int top, int right, int bottom) {
		try {
			if (DeviceFlags.isEinkDevice && AppSettings.useElink
					&& DeviceFlags.supportsUpdateMode) {
				int m = this.checkNeedRefresh();
				try {
					super.getClass()
							.getMethod("invalidate", int.class, int.class,
									int.class, int.class, int.class)
							.invoke(this, left, top, right, bottom, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.invalidate(left, top, right, bottom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same three-condition rule as the region overload, passing the dirty rectangle and the update
	 * mode.
	 */
	@Override
	public void invalidate(Rect dirty) {
		try {
			if (DeviceFlags.isEinkDevice && AppSettings.useElink
					&& DeviceFlags.supportsUpdateMode) {
				int m = this.checkNeedRefresh();
				try {
					super.getClass()
							.getMethod("invalidate", Rect.class, int.class)
							.invoke(this, dirty, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.invalidate(dirty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing for drawable invalidation, with the update mode added as an extra int argument.
	 */
	@Override
	public void invalidateDrawable(Drawable drawable) {
		try {
			if (DeviceFlags.isEinkDevice && AppSettings.useElink
					&& DeviceFlags.supportsUpdateMode) {
				int m = this.checkNeedRefresh();
				try {
					super.getClass()
							.getMethod("invalidateDrawable",
									Drawable.class, int.class)
							.invoke(this, drawable, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.invalidateDrawable(drawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares raw screen coordinates, so view scrolling does not matter. A move of more than 30
	 * px on either axis counts: dx 31 returns true, while dx 30 and dy 30 return false. A null
	 * event returns false.
	 */
	protected boolean isEventMoved(MotionEvent e1, MotionEvent e2) {
		if ((e1 == null) || (e2 == null)) {
			return false;
		}
		if (Math.abs(e2.getRawX() - e1.getRawX()) > 30) {
			return true;
		}
		if (Math.abs(e2.getRawY() - e1.getRawY()) > 30) {
			return true;
		}
		return false;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * Unlike invalidate, the post variants check only supportsUpdateMode, not isEinkDevice or
	 * useElink.
	 */
	@Override
	public void postInvalidate() {
		if (DeviceFlags.supportsUpdateMode) {
			int m = this.checkNeedRefresh();
			try {
				super.getClass().getMethod("postInvalidate", int.class)
						.invoke(this, m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidate();
		}

	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {
		if (DeviceFlags.supportsUpdateMode) {
			// The delayed flag passed here does not change the mode checkNeedRefresh returns.
			int m = this.checkNeedRefresh(true);
			try {
				super.getClass()
						.getMethod("postInvalidate", int.class, int.class,
								int.class, int.class, int.class)
						.invoke(this, left, top, right, bottom, m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidate(left, top, right, bottom);
		}

	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds) {
		if (DeviceFlags.supportsUpdateMode) {
			int m = this.checkNeedRefresh(true);
			try {
				super.getClass()
						.getMethod("postInvalidateDelayed", long.class,
								int.class).invoke(this, delayMilliseconds, m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds);
		}

	}

	@Override
	public void postInvalidateDelayed(long delayMilliseconds, int left,
			int top, int right, int bottom) {
		if (DeviceFlags.supportsUpdateMode) {
			int m = this.checkNeedRefresh(true);
			try {
				super.getClass()
						.getMethod("postInvalidateDelayed", long.class,
								int.class, int.class, int.class, int.class,
								int.class)
						.invoke(this, delayMilliseconds, left, top, right,
								bottom, m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.postInvalidateDelayed(delayMilliseconds, left, top, right,
					bottom);
		}

	}

	/**
	 * Text pages draw the settings image when bgUseImage is set, otherwise fill with bgColorIndex.
	 * Image pages fill with any nonzero getPix value; for 0 they use the image only when bgFlag is
	 * also set, otherwise white on a dark theme, otherwise bgColorIndex. bgColorIndex goes
	 * straight to drawColor, so it must be a colour value.
	 */
	protected void drawBackground(Canvas cnvs) {
		if (backgrounddst == null)
			backgrounddst = new Rect(0, 0, screenWidth, screenHeight);
		try {
			if (!this.isImage) {
				int mmode = AppSettings.bgColorIndex;
				if (AppSettings.bgUseImage) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						// Mode 1 tiles from the top-left corner. A 256×256 tile on a 1080×1920
						// view draws 5 columns by 8 rows, 40 bitmaps in total, with the last ones
						// clipped. Any other mode stretches the whole bitmap over the view.
						if (AppSettings.bgImageMode == 1) {
							int bmpWidth = backgroundBitmap.getWidth();
							int bmpHeight = backgroundBitmap.getHeight();

							int y = 0, x;
							while (y < screenHeight) {
								x = 0;
								while (x < screenWidth) {
									cnvs.drawBitmap(backgroundBitmap, x, y,
											mPaint);
									x += bmpWidth;
								}
								y += bmpHeight;
							}
						} else {
							cnvs.drawBitmap(backgroundBitmap, backgroundsrc,
									backgrounddst, mPaint);
						}
						return;
					}
					mmode = AppSettings.bgColorIndex;
				}
				cnvs.drawColor(mmode);
				return;
			}

			int mmode = getPix();
			if (mmode == 0) {
				if (AppSettings.bgUseImage && AppSettings.bgFlag) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						if (AppSettings.bgImageMode == 1) {
							int bmpWidth = backgroundBitmap.getWidth();
							int bmpHeight = backgroundBitmap.getHeight();

							int y = 0, x;
							while (y < screenHeight) {
								x = 0;
								while (x < screenWidth) {
									cnvs.drawBitmap(backgroundBitmap, x, y,
											mPaint);
									x += bmpWidth;
								}
								y += bmpHeight;
							}
						} else {
							cnvs.drawBitmap(backgroundBitmap, backgroundsrc,
									backgrounddst, mPaint);
						}
						return;
					}
					if (AppSettings.isDarkBackground()) {
						cnvs.drawColor(Color.WHITE);
						return;
					}
					mmode = AppSettings.bgColorIndex;
				} else {
					if (AppSettings.isDarkBackground()) {
						cnvs.drawColor(Color.WHITE);
						return;
					}
					mmode = AppSettings.bgColorIndex;
				}
			}

			cnvs.drawColor(mmode);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * The page buffers are public and shared with pageswitch and pagego. initCanvas creates them,
	 * and doRecycle recycles them.
	 */
	public Bitmap mCurPageBitmap;
    public Canvas mCurPageCanvas;

    public Bitmap mNextPageBitmap;
    public Canvas mNextPageCanvas;
    public PageSwitchAnimator pageswitch;


	/**
	 * Needs a live current-page bitmap and pageswitch, or it draws nothing. On the hardware path
	 * for SDK 16 to 18, the animator draws into the cleared next-page buffer, which is then copied
	 * to cc. For SDK 19 and above, or without hardware access, it draws straight to cc with the
	 * next-page bitmap as input.
	 */
	protected void drawCanvasTunpage(Canvas cc, DrawCallback dcb) {
		
		if(cc == null || mCurPageBitmap == null || mCurPageBitmap.isRecycled() || pageswitch == null) return;
		 if (AppSettings.sdkLevel > 15 
		 && ishwaccess) {
			 if(mNextPageCanvas == null || mNextPageBitmap == null || mNextPageBitmap.isRecycled()){
			 return;
			 }
		 if ((AppSettings.sdkLevel > 15) && (AppSettings.sdkLevel < 19)) {
			 mNextPageBitmap.eraseColor(0);
			 pageswitch.draw(mNextPageCanvas, mPaint, null, dcb);
			 cc.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
		 } else {
				pageswitch.draw(cc, mPaint, mNextPageBitmap, dcb);
		 }
		 } else {
			 pageswitch.draw(cc, mPaint, mNextPageBitmap, dcb);
		 }

	}

	/**
	 * Passes null to PageTurner when no live next-page buffer exists, instead of skipping the
	 * draw.
	 */
	protected void drawCanvasTunpage1(Canvas cc, DrawCallback dcb) {
		if(cc == null || pagego == null) return;
		if(mNextPageCanvas != null && mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
			pagego.drawPage(cc, mPaint, mNextPageBitmap, dcb);
		}else{
			pagego.drawPage(cc, mPaint, null, dcb);
		}
		
	}

	/**
	 * 打印尾部
	 */
	public void drawTail(Canvas cc) {
		// Draws the clock on the left, the book name in the gap, and the info text on the right.
		// It returns unless all three strings are non-null, even if only one is shown. With a 1080
		// px width, lenw1 60, lenw3 100 and insets of 20 each side, headlen is 880, and a 300 px
		// name starts at 20+60+290 = 370. Each part is drawn in its own try, so one failure does
		// not stop the others.
		if (!AppSettings.showTail || demomode)
			return;
		if (!AppSettings.showTail1 && !AppSettings.showTail2
				&& !AppSettings.showTail3)
			return;
		String curtime = this.currnetTime;
		String bookname = this.bookname;
		String batinfo = this.batinfo;

		if (curtime == null || bookname == null || batinfo == null)
			return;

		if (timelen != curtime.length()) {
			lenw1 = getStrLen(curtime);
			timelen = curtime.length();
		}
		int headlen = screenWidth - lenw1 - lenw3 - getHeadTailLeft()
				- getHeadTaiRight();
		try {
			if (AppSettings.showTail1) {
				drawrect(cc, curtime, getHeadTailLeft(), screenHeight
						- gettailheight(), getHeadTailLeft() + lenw1,
						screenHeight - AppSettings.padTailBottom);
			}
		} catch (Exception e) {
		}
		try {
			if (AppSettings.showTail2) {
				if (headlen > lenw2) {
					drawrect(cc, bookname, getHeadTailLeft() + lenw1
							+ (headlen - lenw2) / 2, screenHeight
							- gettailheight(), screenWidth - lenw3
							- getHeadTaiRight(), screenHeight
							- AppSettings.padTailBottom);
				} else {
					// When the name is wider than the gap, it starts just after the clock and
					// drawrect's clip cuts it off at the info text.
					drawrect(cc, bookname, getHeadTailLeft() + lenw1 + 2,
							screenHeight - gettailheight(), screenWidth - lenw3
									- getHeadTaiRight() - 2, screenHeight
									- AppSettings.padTailBottom);
				}
			}
		} catch (Exception e) {
		}

		try {
			if (AppSettings.showTail3) {
				drawrect(cc, batinfo, screenWidth - lenw3 - getHeadTaiRight(),
						screenHeight - gettailheight(), screenWidth
								- getHeadTaiRight(), screenHeight
								- AppSettings.padTailBottom);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * w and h are the right and bottom edges, not sizes. The text is clipped to the box, and its
	 * baseline sits mBaseHeight above the bottom. Image pages on a dark theme force black text;
	 * every other case uses AppSettings.textColor. save and restore undo the clip, but the paint
	 * colour change remains.
	 */
	protected void drawrect(Canvas cc, String drawstr, float x, float y,
			float w, float h) {
		cc.save();
		if (this.isImage) {
			if (AppSettings.isDarkBackground()) {
				int di = mPaint.getColor();
				if (di != Color.BLACK) {
					mPaint.setColor(Color.BLACK);
				}
			} else {
				int dci = AppSettings.textColor;
				if (mPaint.getColor() != dci) {
					mPaint.setColor(dci);
				}
			}

		} else {
			int dci = AppSettings.textColor;
			if (mPaint.getColor() != dci) {
				mPaint.setColor(dci);
			}
		}

		cc.clipRect(x, y, w, h);
		cc.drawText(drawstr, x, h - mBaseHeight, mPaint);
		cc.restore();
	}

	/**
	 * 删除事件监听
	 * 
	 * @param listener
	 */
	public void removeListener(PageEventListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * hzMode 1 converts to simplified Chinese and 2 to traditional; any other value keeps the text
	 * as given.
	 */
	public void setBaseHead(String btitl) {
		switch (AppSettings.hzMode) {

		case 0:
			break;
		case 1:
			btitl = ChineseConverter.toSimplified(btitl);
			break;
		case 2:
			btitl = ChineseConverter.toTraditional(btitl);
			break;
		}
		this.basehead = btitl;
	}

	/**
	 * Also refreshes the clock and remeasures lenw3. It repaints only after first-run setup and
	 * never on e-ink devices.
	 */
	public void setBatinfo(String binfo) {
		currnetTime = getTime();
		switch (AppSettings.hzMode) {

		case 0:
			break;
		case 1:
			binfo = ChineseConverter.toSimplified(binfo);
			break;
		case 2:
			binfo = ChineseConverter.toTraditional(binfo);
			break;
		}
		this.batinfo = binfo;
		lenw3 = getStrLen(batinfo);
		if (AppSettings.firstRun) {
			return;
		}
		if (DeviceFlags.isEinkDevice) {
			return;
		} else {
			doinvalidate();
		}
	}

	/**
	 * On e-ink with useElink, this posts a whole-view refresh that may carry an update mode;
	 * otherwise it posts the full-screen rectangle.
	 */
	public void doinvalidate() {
		if ((DeviceFlags.isEinkDevice) && (AppSettings.useElink)) {
			this.postInvalidate();
		} else {
			this.postInvalidate(0, 0, screenWidth, screenHeight);
		}
	}

	// 设置阅读时间函数
	public void setBeginTime() {
		BeginReadTime = System.currentTimeMillis();
	}

	/**
	 * Measures the name and the current clock text together, and stores the clock length so
	 * drawTail does not remeasure it.
	 */
	public void setBookname(String bn) {
		switch (AppSettings.hzMode) {

		case 0:
			break;
		case 1:
			bn = ChineseConverter.toSimplified(bn);
			break;
		case 2:
			bn = ChineseConverter.toTraditional(bn);
			break;
		}
		this.bookname = bn;
		lenw2 = getStrLen(bookname);
		String curtime = getTime();
		lenw1 = getStrLen(curtime);

		timelen = curtime.length();
	}

	public void setChangePop(boolean ischangepop) {
		this.ischangepop = ischangepop;
	}

	/**
	 * The position is stored in a static field, so it applies to every instance.
	 */
	public void setChapterManager(BookDownloader cm, int cp) {
		this.chapterManager = cm;
		PageEventSwitch.currentposition = cp;
	}

	/**
	 * Chooses the CostLayout layer type with the same SDK and hardwareRender test as checkhw,
	 * minus the mode check. It then applies drawBackground's background choice, handing CostLayout
	 * either a colour (true, colour, null) or the bitmap (false, 0, bitmap).
	 */
	public void setCostLayout(CostLayout costLayout) {

		if (checkHaveSetLayerType()) {
			try {
				if ((AppSettings.sdkLevel > 15)
						&& (AppSettings.hardwareRender)) {
					setSoftLayerType(costLayout, View.LAYER_TYPE_NONE);
				} else {
					setSoftLayerType(costLayout, View.LAYER_TYPE_SOFTWARE);
				}
			} catch (Exception localException) {
			}
		}
		try {
			if (!this.isImage) {
				int mmode = AppSettings.bgColorIndex;
				if (AppSettings.bgUseImage) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						costLayout.setBackground(false, 0, backgroundBitmap);
						return;
					}
					mmode = AppSettings.bgColorIndex;
				}
				costLayout.setBackground(true, mmode, null);
				return;
			}

			int mmode = getPix();
			if (mmode == 0) {
				if (AppSettings.bgUseImage && AppSettings.bgFlag) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						costLayout.setBackground(false, 0, backgroundBitmap);
						return;
					}
					if (AppSettings.isDarkBackground()) {
						costLayout.setBackground(true, Color.WHITE, null);
						return;
					}
					mmode = AppSettings.bgColorIndex;
				} else {
					if (AppSettings.isDarkBackground()) {
						costLayout.setBackground(true, Color.WHITE, null);
						return;
					}
					mmode = AppSettings.bgColorIndex;
				}
			}

			costLayout.setBackground(true, mmode, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only refreshes the clock string.
	 */
	public void setCurrentHead(String curtitle, String pages, String bookname) {
		currnetTime = getTime();

	}

	public void setHome(boolean ishome) {
		this.ishome = ishome;
	}

	public void setMatchManager(RuleStore cm) {
		this.matchManager = cm;
	}

	/**
	 * Steps by 10 and saves the result. The bound is tested before the step, so from 4995 a fast
	 * step gives 5005.
	 */
	public int setSpeed(boolean isfast) {
		if (isfast) {
			if (speed < 5000) {
				speed += 10;
			}
		} else {
			if (speed > 1) {
				speed -= 10;
			}
		}
		AppSettings.saveScrollSpeed(getContext(), speed);
		return speed;
	}

	public void setdefaultspeed(int speed) {
		this.speed = speed;
	}

	/**
	 * The flags live in AppSettings, so auto mode is global. firePageEndEvent reads
	 * autoModeRunning to decide whether to lock movement.
	 */
	public void startAuto(int pagechanges) {
		AppSettings.autoModeRunning = true;
		currentlineposition = getheadheight();
		AppSettings.pageTurnCount = pagechanges;
	}

	public void stopAuto() {
		AppSettings.autoModeRunning = false;
		currentlineposition = getheadheight();
		AppSettings.pageTurnCount = 0;
	}

	public void doPause() {
		isOnPause = true;
	}

	/**
	 * The recycled flag makes this run once. It recycles the page buffers, the background and the
	 * overlays (the shared AppSettings ones only outside demo mode), releases the animators, and
	 * then resets AppSettings. Afterwards mPaint, listeners and mScroller are null, so drawing,
	 * measuring and fire methods cannot be used, and init and initCanvas return early.
	 */
	public void doRecycle() {
		isOnPause = true;
		if (recycled) {
			return;
		}
		recycled = true;

		if (ssb != null) {
			ssb.setLength(0);
			ssb = null;
		}

		if (pagego != null) {
			pagego.release();
			pagego = null;
		}
		try {
			if (this.mCurPageCanvas != null) {
				this.mCurPageCanvas = null;
			}
			if (this.mCurPageBitmap != null) {
				this.mCurPageBitmap.recycle();
				this.mCurPageBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.mNextPageCanvas != null) {
				this.mNextPageCanvas = null;
			}
			if (this.mNextPageBitmap != null) {
				this.mNextPageBitmap.recycle();
				this.mNextPageBitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		try {
			if (!demomode) {
				AppSettings.recycleBgBitmap();
				AppSettings.recycleBgBitmapAlt();
				AppSettings.recycleNoteBitmap();
				AppSettings.recycleCoverBitmap();
			}
			if (!demomode) {
				freeBitmap(scrollline);
				scrollline = null;
				freeBitmap(scrollbar);
				scrollbar = null;
				freeBitmap(tunpageup);
				tunpageup = null;
				freeBitmap(tunpagedown);
				tunpagedown = null;
			}
			if (pageswitch != null) {
				pageswitch.recycle();
				pageswitch = null;
			}
			if (listeners != null) {
				listeners.clear();
				listeners = null;
			}

			globalmatrix = null;
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mScroller = null;
			mPaint = null;
			mPath = null;
			basehead = null;
			head = null;

			AppSettings.reset();
		} catch (Exception e) {
		}
		gestureScanner = null;
	}

	/**
	 * Skips null or already recycled bitmaps so that a repeated free does not throw.
	 */
	private void freeBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	/**
	 * Set to true by initMpaintScale whenever the paint exists.
	 */
	boolean isPaintScaled = false;

	boolean isLayoutPending = false;
}
