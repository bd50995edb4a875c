/*
 * Runs the app's home screen: four tabs (his_tab, list_tab, top_tab, fav_tab) switched by radio
 * buttons, plus buttons to continue the last book, update books, open settings, import local
 * files, browse online books and exit. Book updates run in UpdateService, which onResume starts
 * and binds; the connection then registers downloadCallback, which forwards progress and finished
 * books to a MessageHandler as Bundles, the same way postStatus sends local status. Child screens
 * are started for results with request codes 2 (reader), 8 (settings) and 18 (file explorer); a
 * file picked in the explorer is kept in the pending fields by onActivityResult and opened by the
 * onResume that follows. leavingActivity, set whenever this activity starts another one or
 * finishes, is passed to the floating widget on pause.
 */
package com.torberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.torberix.ad.AdManager;
import com.torberix.ad.AdPopup;
import com.torberix.ad.AdSwitch;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.download.DownloadListener;
import com.torberix.download.LoadingDialog;
import com.torberix.download.NetworkUtils;
import com.torberix.download.service.DownloadCallback;
import com.torberix.download.service.IDownloadService;
import com.torberix.download.service.UpdateService;
import com.torberix.fragment.BookFavFragement;
import com.torberix.fragment.BookHisFragement;
import com.torberix.fragment.BooklistFragement;
import com.torberix.fragment.TopInfoFragement;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.lbook.TxtExplorer;
import com.torberix.shu.ShuMainActivity;
import com.torberix.vipimage.AppConfig;
import com.torberix.vipimage.ImageSetup;
import com.torberix.vipimage.VipImageActivity;
import com.torberix.widget.FloatWidget;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.File;

public class LoginActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener, DownloadListener {
	/**
	 * Built once in onCreate from the product name, version tag and an author line, and shown as
	 * the message of the exit confirmation dialog.
	 */
	private static String aboutText = "";

	/**
	 * Receives every status Bundle from postStatus and downloadCallback; it is created in
	 * onCreate, so posting before that point has no handler.
	 */
	private MessageHandler handler;
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;

	TabHost tabHost;
	ViewGroup progressContainer;
	/**
	 * True from the first onResume that starts UpdateService until exitApp or onDestroy stops it;
	 * it keeps later resumes from starting and binding the service again.
	 */
	boolean serviceStarted = false;
	/**
	 * Tracks whether downloadCallback is registered with the service, so each resume registers it
	 * at most once and onPause unregisters it only when needed.
	 */
	boolean callbackRegistered = false;

	IDownloadService downloadService = null;

	TextView statusText = null;
	BooklistFragement bookListFragment = null;
	BookHisFragement bookHistoryFragment = null;
	BookFavFragement bookFavFragment = null;
	TopInfoFragement topInfoFragment = null;

	/**
	 * Set only by a successful explorer result (request 18) and consumed by the next onResume;
	 * while set, getLocalBookDir uses its folder.
	 */
	private String pendingTxtPath = null;
	private String pendingBookName = null;
	private boolean hasPendingTxt = false;

	/**
	 * False while the progress panel reports a running download; the home button only sends a stop
	 * request while this is false.
	 */
	boolean idle = true;

	LoadingDialog loadingDialog = null;
	int currentTab = 0;

	/**
	 * Index order matches the tab order added in onCreate: 0 his_tab, 1 list_tab, 2 top_tab, 3
	 * fav_tab; AppConfig.defaultTab is used directly as an index here, so it must be 0 to 3.
	 */
	final RadioButton[] tabButtons = new RadioButton[4];

	/**
	 * Set just before the reader is started with request code 2 and cleared when that result comes
	 * back.
	 */
	boolean launchingReader = false;

	static int tabCount = 3;

	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!idle) {
				onStopRequested();
			}
		}
	};

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openSearch("");
		}
	};

	private View.OnClickListener stopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onStopRequested();
		}
	};

	/**
	 * Wraps a text and a numeric id in a Bundle under the keys "msg" and "msgid" and queues it on
	 * handler, so the UI work happens in MessageHandler rather than in the caller.
	 */
	private void postStatus(int msgid, String msg) {
		Message m = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString("msg", msg);
		data.putInt("msgid", msgid);
		m.setData(data);
		handler.sendMessage(m);
	}

	private void showAlert(String title, String msg) {
		AlertDialog alert = (new AlertDialog.Builder(LoginActivity.this))
				.setTitle(title).setMessage(msg).create();
		// Pressing OK closes this activity, so this dialog is used only for conditions where the
		// home screen should not keep running.
		alert.setButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alert.show();
	}

	// Shows the progress panel while a download is running
	void showProgress(String text) {
		idle = false;
		statusText.setText(text);
		// The panel is only made visible when the loading dialog is not already showing, so the
		// two progress displays never appear together.
		if (!loadingDialog.isShowing()
				&& progressContainer.getVisibility() == View.GONE) {
			progressContainer.setVisibility(View.VISIBLE);
		}
	}

	// Refreshes the book lists and hides the progress panel
	void onUpdateFinished(String text) {
		idle = true;
		statusText.setText(text);
		if ((bookHistoryFragment == null || bookListFragment == null)
				&& tabHost != null) {
			String tag = tabHost.getCurrentTabTag();
			if (tag.equals("list_tab")) {
				bookListFragment = (BooklistFragement) getSupportFragmentManager()
						.findFragmentById(R.id.tab_content_list);
			} else if (tag.equals("his_tab")) {
				bookHistoryFragment = (BookHisFragement) getSupportFragmentManager()
						.findFragmentById(R.id.tab_content_his);
			}
		}
		if (bookHistoryFragment != null)
			bookHistoryFragment.refresh();
		if (bookListFragment != null)
			bookListFragment.refresh();
		// Both progress displays are closed so the screen returns to its idle state however the
		// download was shown.
		loadingDialog.dismiss();
		if (progressContainer.getVisibility() == View.VISIBLE) {
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as onUpdateFinished but without refreshing the lists, for when a download ends without
	 * new books.
	 */
	void hideProgress(String text) {
		idle = true;
		statusText.setText(text);
		loadingDialog.dismiss();
		if (progressContainer.getVisibility() == View.VISIBLE) {
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * With releaseConn false (onPause) the binding is kept and only the callback is dropped;
	 * exitApp passes true to unbind as well.
	 */
	private void releaseService(boolean releaseConn) {
		if (callbackRegistered) {
			try {
				if (downloadService != null)
					downloadService.unregisterCallback(downloadCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Cleared even if the remote call failed, so the next onResume will try to register
			// again.
			callbackRegistered = false;
		}
		if (releaseConn)
			unbindService(serviceConnection);
	}

	/**
	 * An empty name opens the search screen with no query, as the menu button and search key do.
	 */
	final void openSearch(String name) {
		Intent startSub = new Intent();
		startSub.setClass(LoginActivity.this, BookSearchActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("searchName", name);
		startSub.putExtras(bundle);
		startActivityForResult(startSub, 0);
	}

	/**
	 * Any exception, including an intent with no extras, yields null, which onCreate treats as no
	 * file to open.
	 */
	private String readIntentTxtPath() {
		String r = null;
		try {
			Bundle b = getIntent().getExtras();
			r = b.getString("txtpath");
		} catch (Exception ee) {

		}
		return r;
	}

	/**
	 * Copies the screen metrics into AppConfig; screenScale is the shorter side divided by 320,
	 * e.g. 480x800 gives 480 / 320 = 1.5. It runs again on configuration changes so width and
	 * height follow rotation.
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppConfig.scaledDensity = dm.scaledDensity;
		AppConfig.density = dm.density;
		AppConfig.screenWidth = dm.widthPixels;
		AppConfig.screenHeight = dm.heightPixels;
		int min = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		AppConfig.screenScale = 1.0f * min / 320;
		AppConfig.loadSettings(this);
	}

	/**
	 * Returns the folder, with trailing slash, that the file explorer should open: the pending
	 * file's folder if one is set, otherwise the saved "localbook" path, otherwise
	 * AppConfig.defaultBookDir.
	 */
	final String getLocalBookDir() {
		String pathdir = null;
		try {
			if (this.pendingTxtPath != null) {
				pathdir = this.pendingTxtPath;
			} else {
				SharedPreferences sp = getSharedPreferences(
						"aareaderconfig", MODE_PRIVATE);
				pathdir = sp.getString("localbook", null);
			}
			if (pathdir != null) {
				// Keeps everything up to the last slash, e.g. "/sdcard/books/a.txt" becomes
				// "/sdcard/books/"; a path whose only slash is at index 0, such as "/a.txt", is
				// returned whole.
				int slash = pathdir.lastIndexOf('/');
				if (slash > 0) {
					pathdir = pathdir.substring(0, slash + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pathdir == null)
			pathdir = AppConfig.defaultBookDir;
		return pathdir;
	}

	/**
	 * The history fragment is preferred when it knows a last book; otherwise the saved bookName
	 * and position are used.
	 */
	private void continueReading() {
		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				MODE_PRIVATE);
		((AareadApp) getApplicationContext()).reloadConfig();
		if (bookHistoryFragment != null
				&& bookHistoryFragment.hasLastBook()) {
			bookHistoryFragment.openLastBook();
		} else {
			String bookName = sp.getString("bookName", "001");
			// "001" is the default returned when no book name was ever saved, so it marks that
			// nothing has been opened yet.
			if (bookName.compareTo("001") == 0) {
				postStatus(-9, "还没有打开过书，无法继续阅读");
			} else {
				int position = sp.getInt("position", 0);
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, VipImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("issearchbook", false);
				bundle.putString("bookName", bookName);
				bundle.putString("bookSavePath", bookName);
				bundle.putInt("position", position);
				bundle.putBoolean("isAuto", true);
				bundle.putBoolean("isfromchapter", false);
				intent.putExtras(bundle);
				launchingReader = true;
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Does nothing when the service is not yet bound; with no network it only shows a message.
	 */
	private void updateBooks() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			NetworkUtils.showMessage(this, "消息", "没有可用网络，请打开网络");
		} else if (downloadService != null) {
			boolean running;
			try {
				running = downloadService.isRunning();
			} catch (RemoteException e) {
				e.printStackTrace();
				running = false;
			}
			// If a download is already running the user must confirm before a second update is
			// started; if isRunning itself fails, the update is started without asking.
			if (running) {
				new AlertDialog.Builder(this)
						.setTitle("请确定")
						.setMessage("已经有下载任务在运行，是否继续更新？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											downloadService.startUpdate();
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			} else {
				try {
					downloadService.startUpdate();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Request code 18 routes the explorer's result to onActivityResult, which stores the picked
	 * file for onResume to open.
	 */
	private void openLocalBooks() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("filepath", getLocalBookDir());
		bundle.putBoolean("isshowumd", true);
		intent.putExtras(bundle);
		intent.setClass(LoginActivity.this, TxtExplorer.class);
		startActivityForResult(intent, 18);
	}

	private void openShuMain() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ShuMainActivity.class);
		intent.putExtras(new Bundle());
		startActivity(intent);
	}

	/**
	 * Request code 8 makes onActivityResult reload settings and refresh the lists when this screen
	 * closes.
	 */
	private void openSettings() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, SettingActivity.class);
		intent.putExtras(new Bundle());
		startActivityForResult(intent, 8);
	}

	/**
	 * Tears down in a fixed order: ads, the floating panel, the service's callback and shutdown,
	 * the binding, the started service, and finally this activity.
	 */
	private void exitApp() {
		if (AppConfig.isAdEnabled() && NetworkUtils.isNetworkAvailable(this)) {
			AdManager.destroy(this);
		}
		// Re-enabled here, presumably so the next launch may show the popup again after onCreate
		// turned it off for some regions.
		AppConfig.adPopupEnabled = true;
		if (floatWidget != null) {
			FloatWidget widget = floatWidget;
			try {
				if (widget.panel != null)
					widget.panel.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (downloadService != null && callbackRegistered) {
			try {
				downloadService.unregisterCallback(downloadCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			try {
				downloadService.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		releaseService(true);
		// Clearing serviceStarted here makes the same stop in onDestroy skip, so the service is
		// stopped only once.
		if (serviceStarted) {
			Intent i = new Intent();
			i.setClass(this, UpdateService.class);
			stopService(i);
			serviceStarted = false;
		}
		finish();
	}

	@Override
	public final void onStatusUpdate(String text) {
		postStatus(205, text);
	}

	@Override
	public final void onStopRequested() {
		try {
			downloadService.stopDownload();
			// The status is posted only after the stop request reached the service; a
			// RemoteException leaves the display unchanged.
			postStatus(205, "正在停止");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onSkipRequested() {
		try {
			downloadService.skipDownload();
			postStatus(205, "正在跳过");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {

		// Handled on key up so one press opens the search screen once.
		case KeyEvent.KEYCODE_SEARCH:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				openSearch("");
				return true;
			}
			break;

		// The back key never leaves directly; on key down it asks for confirmation and only the OK
		// button runs exitApp.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				new AlertDialog.Builder(this)
						.setTitle("你确定要退出？")
						.setMessage(aboutText)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										exitApp();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				return true;
			}
			break;

		// Both down and up of the menu key are consumed, so the default menu handling never runs.
		case KeyEvent.KEYCODE_MENU:
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, it is turned into a cancel before normal
		// dispatch, so views below get ACTION_CANCEL instead of the original action.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// Marks that the coming onPause is caused by this activity itself, which onPause passes on
		// to the floating widget.
		leavingActivity = true;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pending file is cleared on every result, so only an OK explorer result with a
		// non-empty path leaves one set for onResume.
		hasPendingTxt = false;
		pendingTxtPath = null;
		if (8 == requestCode) {
			AppConfig.loadSettings(this);
			// The list is refreshed right away only if it is the visible tab; otherwise
			// listNeedsRefresh is set so the list can be updated later.
			if (tabHost.getCurrentTabTag().equals("list_tab")) {
				if (bookListFragment == null)
					bookListFragment = (BooklistFragement) getSupportFragmentManager()
							.findFragmentById(R.id.tab_content_list);
				if (bookListFragment != null)
					bookListFragment.refresh();
			} else {
				AppConfig.listNeedsRefresh = true;
			}
			if (bookHistoryFragment != null)
				 bookHistoryFragment.refresh();
		} else if (2 == requestCode) {
			launchingReader = false;
		} else if (18 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String txtpath = bundle.getString("txtpath");
					String bn = bundle.getString("bookname");

					if (txtpath != null && txtpath.length() > 0) {
						pendingTxtPath = txtpath;
						pendingBookName = bn;
						hasPendingTxt = true;
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Ignores the event for the button being unchecked, so each tab switch is acted on once,
		// for the newly checked button.
		if (arg1 == false)
			return;
		switch (arg0.getId()) {
		case R.id.history_btn:
			tabHost.setCurrentTabByTag("his_tab");
			break;
		case R.id.disc_btn:
			tabHost.setCurrentTabByTag("list_tab");
			break;
		case R.id.top_btn:
			tabHost.setCurrentTabByTag("top_tab");
			break;
		case R.id.fav_btn:
			tabHost.setCurrentTabByTag("fav_tab");
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Display metrics are reloaded so AppConfig's width and height match the new orientation.
		initDisplayMetrics();
		int rotate = newConfig.orientation;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdSwitch.started = false;
		try {
			File dir0 = new File(AppConfig.appDir);
			if (!dir0.exists()) {
				dir0.mkdir();
			}
		} catch (Exception e) {
			postStatus(-9, "请检查SD卡是否可以访问。");
			return;
		}
		handler = new MessageHandler(this);
		loadingDialog = new LoadingDialog(LoginActivity.this);

		// When the loading dialog closes with a non-negative id and a book path, the chapter list
		// of that book opens; chaptername is passed as the book name and bookpath as the save
		// path.
		loadingDialog
				.setOnDismissListener(new LoadingDialog.OnDismissListener() {
					@Override
					public void onDismiss(int cid, String bookpath,
							String chaptername) {
						try {
							if (cid >= 0) {
								if (bookpath != null) {
									Intent intent = new Intent();
									intent.setClass(LoginActivity.this,
											ChapterActivity.class);

									Bundle bundle = new Bundle();
									bundle.putBoolean("issearchbook", false);
									bundle.putString("bookName", chaptername);
									bundle.putString("bookSavePath", bookpath);
									bundle.putBoolean("isAuto", false);
									intent.putExtras(bundle);
									LoginActivity.this.startActivity(intent);
								}
							}
						} catch (Exception s) {
							s.printStackTrace();
						}
					}

				});

		initDisplayMetrics();
		((AareadApp) this.getApplicationContext()).initialize();

		try {
			com.umeng.analytics.a_2.a();
			UMFeedbackService.enableNewReplyNotification(this,
					NotificationType.AlertDialog);
			// The extra analytics calls run only when AppConfig.analyticsEnabled is set; the whole
			// block is guarded so a failure here does not stop onCreate.
			if (AppConfig.analyticsEnabled) {
				com.umeng.a.b.a();
				com.umeng.a.b.a(this);
			}
			com.umeng.analytics.a_2.c(this);
			com.umeng.analytics.a_2.a(new UpdateCheckListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String fvs = AppConfig.getOnlineKey(this);
		// A non-null online key turns on onlineEnabled, which later decides whether the
		// online-books button is shown.
		if (fvs != null) {
			fvs = fvs.toLowerCase();

			AppConfig.onlineEnabled = true;
		}

		setContentView(R.layout.home_main);
		String thks = getString(R.string.product_name);
		thks += getString(R.string.app_version_tag)+"\n\n作者：Zhang San\n";

		aboutText = thks;

		// These views are used by the progress methods and must be found before any status can be
		// shown.
		progressContainer = (ViewGroup) findViewById(R.id.progress_panel);
		statusText = (TextView) this.findViewById(R.id.status_text);

		ImageButton b = (ImageButton) findViewById(R.id.top_home_btn);
		b.setOnClickListener(homeClickListener);
		b = (ImageButton) findViewById(R.id.top_menu_btn);
		b.setOnClickListener(menuClickListener);

		b = (ImageButton) findViewById(R.id.stop_btn);
		b.setOnClickListener(stopClickListener);
		// Tapping the progress bar stops the download just like the stop button.
		ProgressBar pb = (ProgressBar) this.findViewById(R.id.progress_bar);
		pb.setOnClickListener(stopClickListener);

		// 启动广告插件
		if (AppConfig.apiLevel >= 4) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				try {
					if (AppConfig.isAdEnabled()) {
						try {
							AdSwitch.start(this);
						} catch (Exception t) {
							t.printStackTrace();
						}
					}
				} catch (Exception e) {
				}
			}
		} 

		// Tab specs are added in the same order as tabButtons so the tags line up with the button
		// indexes.
		tabHost = (TabHost) this.findViewById(R.id.tab_host);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("his_tab").setIndicator("his_tab")
				.setContent(R.id.tab_content_his));
		tabHost.addTab(tabHost.newTabSpec("list_tab").setIndicator("list_tab")
				.setContent(R.id.tab_content_list));
		tabHost.addTab(tabHost.newTabSpec("top_tab").setIndicator("top_tab")
				.setContent(R.id.tab_content_top));
		tabHost.addTab(tabHost.newTabSpec("fav_tab").setIndicator("fav_tab")
				.setContent(R.id.tab_content_fav));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {

			}
		});

		tabButtons[0] = (RadioButton) findViewById(R.id.history_btn);
		tabButtons[1] = (RadioButton) findViewById(R.id.disc_btn);
		tabButtons[2] = (RadioButton) findViewById(R.id.top_btn);
		tabButtons[3] = (RadioButton) findViewById(R.id.fav_btn);
		tabButtons[0].setOnCheckedChangeListener(this);
		tabButtons[1].setOnCheckedChangeListener(this);
		tabButtons[2].setOnCheckedChangeListener(this);
		tabButtons[3].setOnCheckedChangeListener(this);

		// Tapping the list button, even when it is already checked, refreshes the book list.
		tabButtons[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookListFragment != null)
					bookListFragment.refresh();
			}
		});

		// Tapping the history button resets the history fragment to its first page.
		tabButtons[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookHistoryFragment != null)
					bookHistoryFragment.setTabCurItem(0);
			}
		});
		// 这里进行主页的底部四个Tab的切换显示：his_tab、list_tab、top_tab、fav_tab
		if (currentTab == AppConfig.defaultTab) {
			currentTab = 1;
			tabButtons[1].setChecked(true);
		}
		currentTab = AppConfig.defaultTab;
		tabButtons[currentTab].setChecked(true);

		Button continueBtn = (Button) findViewById(R.id.continue_read_btn);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueReading();
			}
		});
		Button rfbtn = (Button) this.findViewById(R.id.refresh_book_btn);
		rfbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateBooks();
			}
		});
		Button settingBtn = (Button) findViewById(R.id.setting_btn);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});
		Button exitBtn = (Button) findViewById(R.id.exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitApp();
			}
		});
		// 获取更多精品小说
		Button onlinebk = (Button) findViewById(R.id.getbtn2);
		onlinebk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openShuMain();
			}
		});
		// The online-books button stays hidden unless onCreate found an online key.
		if (!AppConfig.onlineEnabled) {
			onlinebk.setVisibility(View.GONE);
		}

		// 导入本地小说
		Button localbtn = (Button) this.findViewById(R.id.getbtn1);
		localbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLocalBooks();
			}
		});

		ImageSetup.init(this);
		if (AppConfig.apiLevel >= 4) {
			// A region code of 180 or above turns the popup off; below that, it shows only with
			// network available and popups still enabled.
			if (NetworkUtils.getRegionCode() >= 180)
				AppConfig.adPopupEnabled = false;
			else {
				if (NetworkUtils.isNetworkAvailable(this)) {
					if (AppConfig.adPopupEnabled) {
						AdPopup adp = new AdPopup(this);
						adp.show();
					}
				}
			}
		} 
		AppConfig.mainStarted = true;

		try {
			// When the system setting ALWAYS_FINISH_ACTIVITIES is 1, every activity is destroyed
			// as soon as it is left, so the user is asked to turn that developer option off and OK
			// closes this screen.
			if (Settings.System.getInt(this.getContentResolver(),
					Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
				showAlert(
						"系统设置错误",
						"您使用了开发人员选项\"不保持活动\",本应用无法正常运行，请去手机系统设置-开发人员选项里面去掉对\"不保持活动\"选项的勾选。");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listener confirms no single taps, so the detector is shared by dispatchTouchEvent
		// and touchListener to turn handled gestures into cancels.
		gestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}

				});
		touchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			}
		};

		String txtpath = readIntentTxtPath();
		// Matches when ".txt" occurs anywhere in the trimmed, lowercased path, e.g.
		// "/sd/Book.TXT"; the file must also exist before the text reader is opened at position 0.
		if (txtpath != null && txtpath.trim().toLowerCase().lastIndexOf(".txt") != -1) {
			File f = new File(txtpath);
			if (f.exists()) {
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				bundle.putString("txtpath", txtpath);
				bundle.putLong("position", 0);

				intent.putExtras(bundle);

				intent.setClass(LoginActivity.this, TxtBookActivity.class);

				this.startActivity(intent);
			}
		}
	}

	/**
	 * These methods are called by the service and may run off the main thread, so each one only
	 * packs its data into a Bundle and passes it to handler; a message with "path" announces an
	 * updated book, one with "status" and "method" reports progress.
	 */
	DownloadCallback downloadCallback = new DownloadCallback.Stub() {
		public void onBookUpdated(String downloadPath) {
			((AareadApp) LoginActivity.this.getApplication()).reloadConfig();
			try {
				Bundle bundle = new Bundle();
				Message msg = handler.obtainMessage();
				bundle.putString("path", downloadPath);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}

		public void onProgress(byte method, String status) {
			try {
				Bundle bundle = new Bundle();
				Message msg = handler.obtainMessage();
				bundle.putString("status", status);
				bundle.putByte("method", method);
				msg.setData(bundle);
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Once bound, the service proxy is stored and the callback registered unless that already
	 * happened; disconnection only drops the proxy.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			downloadService = IDownloadService.Stub.asInterface(service);
			if (!callbackRegistered) {
				postStatus(302, "");
				try {
					downloadService.registerCallback(downloadCallback);
					callbackRegistered = true;
				} catch (RemoteException e) {
					callbackRegistered = false;
					e.printStackTrace();
				}
			}
		}

		public void onServiceDisconnected(ComponentName componentName) {
			downloadService = null;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops the service only if exitApp has not already done so.
			if (serviceStarted) {
				Intent i = new Intent();
				i.setClass(this, UpdateService.class);
				stopService(i);
				serviceStarted = false;
			}
			// Ad teardown is tied to the same API level and network checks used when ads were
			// started in onCreate.
			if (AppConfig.apiLevel >= 4) {
				if (NetworkUtils.isNetworkAvailable(this)) {
					AdManager.destroy(this);
				}
			} 
			AppConfig.release();
			NetworkUtils.release();
		} catch (Exception r) {
			r.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each cleanup step has its own try block, so a failure in one still lets the others run.
		try {
			releaseService(false);
			loadingDialog.pause();
		} catch (Exception z) {
			z.printStackTrace();
		}

		try {
			AdManager.pause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// leavingActivity tells the widget whether this pause follows this activity starting
		// another screen or finishing.
		if (floatWidget != null)
			floatWidget.pause(leavingActivity);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Created lazily on the first onResume and reused on later resumes.
	 */
	FloatWidget floatWidget = null;
	/**
	 * Reset to false on every resume and set to true by finish, startActivity and
	 * startActivityForResult.
	 */
	private boolean leavingActivity = false;

	/**
	 * The first resume starts and binds the service; the callback is registered once the bind
	 * completes. onPause unregisters it again but keeps the binding, so each later resume
	 * registers it afresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (floatWidget == null)
			floatWidget = new FloatWidget(this);
		// leavingActivity is cleared after the widget resumes, so the next pause reports false
		// unless this activity starts or finishes something first.
		floatWidget.resume(false);
		leavingActivity = false;
		try {
			if (!serviceStarted) {
				Intent i = new Intent();
				i.setClass(this, UpdateService.class);
				startService(i);
				serviceStarted = true;
				Intent bi = new Intent(this, UpdateService.class);
				bindService(bi, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Without a bound proxy nothing is registered here; onServiceConnected does it
				// when the bind completes.
				if (!callbackRegistered && downloadService != null) {
					postStatus(302, "");
					try {
						downloadService.registerCallback(downloadCallback);
						callbackRegistered = true;
					} catch (RemoteException e) {
						callbackRegistered = false;
						e.printStackTrace();
					}
				}
			}
			loadingDialog.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Settings are reloaded on every resume, so changes made in other screens take effect
			// when this one returns.
			AppConfig.loadSettings(this);
			AppConfig.applySettings(this);
			AdManager.resume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		((AareadApp) this.getApplicationContext()).reloadConfig();
		// This runs after onActivityResult, so a file picked in the explorer opens as soon as the
		// home screen is back; the flag is cleared first so it opens once.
		if (hasPendingTxt) {
			if (pendingTxtPath != null) {
				hasPendingTxt = false;
				String txtpath = pendingTxtPath;
				// A ".umd" file opens its chapter list, using the explorer's book name as both
				// name and save path, and nothing opens if that name is null; any other file opens
				// in the text reader at position 0.
				if (txtpath.trim().toLowerCase().endsWith(".umd")) {
					String bn = pendingBookName;
					if (bn != null) {

						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,
								ChapterActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("issearchbook", false);
						bundle.putString("bookName", bn);
						bundle.putString("bookSavePath", bn);
						bundle.putBoolean("isAuto", false);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("txtpath", txtpath);
					bundle.putLong("position", 0);
					intent.putExtras(bundle);
					intent.setClass(LoginActivity.this, TxtBookActivity.class);
					LoginActivity.this.startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from this activity marks the following pause as caused by leaving for
		// another screen.
		leavingActivity = true;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		leavingActivity = true;
		super.startActivityForResult(intent, requestCode);
	}

}
