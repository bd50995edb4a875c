/*
 * Opens a CHM book in a WebView served over HTTP from the configured CHM address, restoring the
 * reading position from a per-book JSON config and saving it back as the reader leaves. onCreate
 * loads that config, or hands off to ChapterActivity and finishes when none exists. It then
 * applies any position passed in the launching Intent, configures the WebView and starts
 * ExtractTask in the background. While reading, a popup grid menu built on demand offers actions,
 * text zoom changes in steps, and bookmarks are prepended to the favorites list. onPause writes
 * position and history, onResume restarts a stopped ChmServer, and onStop shuts it down only when
 * finishing.
 */
package com.torberix.chmlib;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.IconLabel;
import com.torberix.R;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.shu.ShuWebView;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.MenuAdapter;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

// chm图书加载类
public class ChmBookActivity extends BaseActivity {

    /**
     * Built once when the class loads, from the configured IP and port, so later changes to those
     * settings do not affect it. saveProgress and saveBookmark strip this prefix from page URLs,
     * and reloadPage prepends it to homePage.
     */
    public static String loadChmResourceUrl = "http://" + AppSettings.configChmIp + ":" + AppSettings.configChmPort;
    private View popupView;
    private GridView menuGrid;
    PopupWindow popupWindow;
    /**
     * Holds the IconLabel entries built by createMenuAdapter; it is rebuilt each time the popup is
     * created.
     */
    private ArrayList menuItems;
    private MenuAdapter menuAdapter;
    ShuWebView webView;
    public String cachePath;
    public String chmFilePath;
    public String urlPrefix;
    public String bookDir;
    ProgressBar progressBar;
    JsonObject bookConfig;
    String bookSavePath;
    ProgressDialog progressDialog;
    ArrayList pendingItems;
    private String currentUrl;
    String pageTitle;
    private String currentCookie;
    String homePage;
    ChmServer localServer;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton homeButton;
    /**
     * Comes from the "openStart" Intent extra. When it is true, setupWebView ignores the saved
     * text zoom and starts at 320.
     */
    boolean openAtStart = true;
    boolean atHomePage = true;
    /**
     * Page address read by saveProgress and saveBookmark. It starts empty, so until it changes,
     * saveProgress finds no server prefix and writes nothing.
     */
    String lastUrl = "";
    /**
     * These hold the last scroll offsets and the truncated scale captured by saveProgress, written
     * to the config under "currentScaleX", "currentScaleY" and "scaleInPercent".
     */
    int scrollX = 1;
    int scrollY = 1;
    int pageScale = 1;
    /**
     * Current WebView text zoom in percent. zoomOut and zoomIn keep it between 20 and 800, and it
     * is persisted as "currentTxtZoom".
     */
    private int textZoom = 320;
    /**
     * Read from the config's "tunpage" flag in onCreate, defaulting to false.
     */
    boolean tunPage = false;
    /**
     * A single Toast reused by showToast, created on first use with long duration, so a new
     * message replaces the text of the one on screen instead of queuing another.
     */
    private Toast toast = null;

    // 打开某个章节的阅读界面
    private void openChapter(String bookSavePath) {
        // A null path does nothing. Otherwise ChapterActivity is launched with the same path as
        // both book name and save path, with the search and auto flags cleared.
        if (bookSavePath != null) {
            Intent chapterActivityLauncher = new Intent();
            chapterActivityLauncher.setClass(this, ChapterActivity.class);
            Bundle b = new Bundle();
            b.putBoolean("issearchbook", false);
            b.putString("bookName", bookSavePath);
            b.putString("bookSavePath", bookSavePath);
            b.putBoolean("isAuto", false);
            chapterActivityLauncher.putExtras(b);
            startActivity(chapterActivityLauncher);
        }
    }

    // 添加菜单项
    private void addMenuItem(ArrayList menuItems, int i) {
        // Only indices 0, 1, 3, 6 and 7 add an entry. The loop in createMenuAdapter over 0 to 7
        // therefore yields five items, and grid positions 0 to 4 map to those indices in that
        // order.
        if (i == 0) {
            IconLabel iconLabel = new IconLabel();
            iconLabel.icon = getResources().getDrawable(2130837556);
            iconLabel.label = AareadApp.getResourceString(2131362445);
            menuItems.add(iconLabel);
        }
        if (i == 1) {
            IconLabel iconLabel2 = new IconLabel();
            iconLabel2.icon = getResources().getDrawable(2130837506);
            iconLabel2.label = AareadApp.getResourceString(2131362443);
            menuItems.add(iconLabel2);
        }
        if (i == 3) {
            IconLabel iconLabel3 = new IconLabel();
            iconLabel3.icon = getResources().getDrawable(2130837610);
            iconLabel3.label = AareadApp.getResourceString(2131362446);
            menuItems.add(iconLabel3);
        }
        if (i == 6) {
            IconLabel iconLabel4 = new IconLabel();
            iconLabel4.icon = getResources().getDrawable(2130837683);
            iconLabel4.label = AareadApp.getResourceString(2131362449);
            menuItems.add(iconLabel4);
        }
        if (i == 7) {
            IconLabel iconLabel5 = new IconLabel();
            iconLabel5.icon = getResources().getDrawable(2130837680);
            iconLabel5.label = AareadApp.getResourceString(2131362454);
            menuItems.add(iconLabel5);
        }
    }

    private void setPopupShowing(boolean z) {
    }

    /**
     * Static forwarder that lets code outside this class reach the private setPopupShowing with
     * the given flag.
     */
    static void access$3900(ChmBookActivity activity, boolean z) {
        activity.setPopupShowing(z);
    }

    private void showToast(String str) {
        if (this.toast == null) {
            this.toast = Toast.makeText(this, str, 1);
        }
        this.toast.setText(str);
        this.toast.show();
    }

    private void applyDisplayMetrics() {
        // Copies the default display's metrics into shared AppSettings fields that
        // updateColumnCount reads. It must run before updateColumnCount for the column count to
        // reflect the current screen size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppSettings.fontScaleBase = displayMetrics.scaledDensity;
        AppSettings.lineScale = displayMetrics.density;
        AppSettings.tempCounterA = displayMetrics.widthPixels;
        AppSettings.tempCounterB = displayMetrics.heightPixels;
        // The shorter screen side divided by 320, so the result is the same in either orientation;
        // for example, 720 by 1280 pixels gives 720 / 320 = 2.25.
        AppSettings.brightnessLevel = ((float) (displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.heightPixels : displayMetrics.widthPixels)) / 320.0f;
    }

    // 加载书本配置
    private JsonObject loadBookConfig() {
        // Records the config path as a side effect; saveProgress later writes the updated JSON
        // back to this same path.
        this.cachePath = AppSettings.appPath + "/" + this.bookSavePath + "/" + AppSettings.chmBookFile;
        try {
            File file = new File(this.cachePath);
            // A missing file or any read or parse error yields null, which onCreate treats as
            // having no CHM config and redirects to ChapterActivity.
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);
                JsonObject JsonObject = new JsonObject(bis);
                bis.close();
                fis.close();
                return JsonObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 设置webview
    @TargetApi(14)
    private void setupWebView() {
        // The three toolbar buttons are looked up by these ids, and each gets its own listener
        // object holding this activity; what they do is defined by those listener classes.
        this.backButton = (ImageButton) findViewById(R.id.okButton1);
        this.backButton.setOnClickListener(new BackClickListener(this));
        this.forwardButton = (ImageButton) findViewById(R.id.immediatePrintButton);
        this.forwardButton.setOnClickListener(new PrevPageClickListener(this));
        this.homeButton = (ImageButton) findViewById(R.id.saveButton);
        this.homeButton.setOnClickListener(new NextPageClickListener(this));
        // Reads the saved zoom, so bookConfig must already be loaded; onCreate returns before
        // calling this when it is null.
        this.textZoom = this.bookConfig.optInt("currentTxtZoom", 320);
        this.webView = (ShuWebView) findViewById(R.id.webview);
        this.webView.setcanscroll(true);
        this.webView.setOnCenterClickListener(new PopupToggleListener(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUserAgentString("android");
        // On API 14 and above, the saved zoom is used only when the book was not opened at its
        // start. Older platforms have no percentage zoom and fall back to the largest fixed text
        // size.
        if (AppSettings.sdkLevel >= 14) {
            ShuWebView mWebView = this.webView;
            if (!this.openAtStart) {
                mWebView.getSettings().setTextZoom(this.textZoom);
            } else {
                mWebView.getSettings().setTextZoom(320);
            }
        } else {
            this.webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        if (AppSettings.sdkLevel >= 14) {
            this.webView.getSettings().setDisplayZoomControls(false);
        }
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(0);
        }
        this.webView.setWebChromeClient(new ProgressChromeClient(this));
        this.webView.setWebViewClient(new ChmWebViewClient(this));
        // Cookies are accepted and session cookies cleared at startup, then synced. Any failure is
        // only logged, and setup continues with the progress bar.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
            instance.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        this.progressBar.setMax(100);
    }

    // 启动后台加载任务
    private void loadContentAsync() {
        // From API 11, plain execute runs AsyncTasks one at a time on a shared serial executor, so
        // here the task gets a newly created cached thread pool instead; older platforms use
        // execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new ExtractTask(this).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        } else {
            new ExtractTask(this).execute(new Void[0]);
        }
    }

    // 保存当前页
    private void saveProgress() {
        try {
            // Works from lastUrl rather than asking the WebView. The cookie for that URL is read
            // after a sync.
            String url = this.lastUrl;
            if (url != null) {
                CookieSyncManager.createInstance(this).sync();
                CookieManager instance = CookieManager.getInstance();
                instance.setAcceptCookie(true);
                String cookie = instance.getCookie(url);
                Log.d("yywview", "是否有cookie---" + instance.hasCookies() + " CookieStr=" + cookie + "  url=" + url);
                // Only pages under loadChmResourceUrl are saved. For example, with urlPrefix
                // "/book/", a lastUrl of loadChmResourceUrl + "/book/ch1.htm" is stored as
                // "ch1.htm"; without that prefix, the whole path after the server address is kept.
                if (url.startsWith(loadChmResourceUrl)) {
                    String substring = url.substring(loadChmResourceUrl.length());
                    if (substring.startsWith(this.urlPrefix)) {
                        substring = substring.substring(this.urlPrefix.length());
                    }
                    // Reaching homePage sets atHomePage; nothing in this method clears it.
                    if (url.endsWith(this.homePage)) {
                        this.atHomePage = true;
                    }
                    this.currentUrl = substring;
                    // A missing cookie is stored as an empty string, so the config always holds a
                    // string for "currentCookie".
                    if (cookie != null) {
                        this.currentCookie = cookie;
                    } else {
                        this.currentCookie = "";
                    }
                    Log.d("yywview", "CookieStr=" + cookie + "   currentUrl=" + this.currentUrl);
                    if (this.bookConfig != null) {
                        try {
                            this.bookConfig.put("currentUrl", (Object) this.currentUrl);
                            this.bookConfig.put("currentCookie", (Object) this.currentCookie);
                            // Scroll offsets and scale are captured only when the config exists.
                            // The scale is cast to int, so 1.75 is saved as 1.
                            this.scrollY = this.webView.getScrollY();
                            this.scrollX = this.webView.getScrollX();
                            this.pageScale = (int) this.webView.getScale();
                            this.bookConfig.putInt("currentScaleY", this.scrollY);
                            this.bookConfig.putInt("currentScaleX", this.scrollX);
                            this.bookConfig.putInt("scaleInPercent", this.pageScale);
                            this.bookConfig.putInt("currentTxtZoom", this.textZoom);
                            // The whole config is rewritten to cachePath on each call. A failure
                            // is logged and the in-memory values stay updated.
                            BookFileUtil.writeStringToFile(this.bookConfig.toString(), this.cachePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void saveHistory() {
        try {
            // Records an entry keyed by the book path, with an empty page path, function id 3 and
            // the current time formatted with "%F %H:%M". The application object merges it into
            // its history list.
            BookHis bookHis = new BookHis(1);
            bookHis.title = this.bookSavePath;
            bookHis.path = "";
            bookHis.funId = 3;
            bookHis.date = BookTool.timeFormat("%F %H:%M", System.currentTimeMillis());
            AareadApp application = (AareadApp) getApplicationContext();
            application.updateHistory(bookHis);
            // The history XML is written only when the list is non-empty, so an empty or null list
            // leaves the stored file untouched.
            if (application.getHistoryList() != null && application.getHistoryList().size() != 0) {
                BookFileUtil.saveBookHisXml(application.getHistoryList());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 创建菜单对象
    private MenuAdapter createMenuAdapter() {
        this.menuItems = new ArrayList();
        for (int i = 0; i < 8; i++) {
            addMenuItem(this.menuItems, i);
        }
        return new MenuAdapter(this, this.menuItems);
    }

    private void updateColumnCount() {
        if (this.menuAdapter != null && this.menuGrid != null) {
            // Computes how many 50-sp cells fit across the screen width. When fewer fit than there
            // are items, the grid uses half the items rounded up, wrapping into two rows. Example:
            // width 720 and scaledDensity 3 give 720 / 150 = 4, which is fewer than five items, so
            // the grid gets 5 / 2 + 1 = 3 columns.
            int count = AppSettings.tempCounterA / ((int) (50.0f * AppSettings.fontScaleBase));
            int counta = this.menuAdapter.getCount();
            if (count < counta) {
                counta = (counta % 2 != 0 ? 1 : 0) + (counta / 2);
            }
            this.menuGrid.setNumColumns(counta);
        }
    }

    // 跳转到前一页
    final void goBack() {
        // Ignored when the WebView is missing or has no history in that direction; goForward
        // follows the same rule.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        }
    }

    // 跳转到下一页
    final void goForward() {
        if (this.webView != null && this.webView.canGoForward()) {
            this.webView.goForward();
        }
    }

    // 回到首页
    final void reloadPage() {
        if (this.webView != null) {
            // Loads homePage from the server address rather than reloading the current page, so
            // this always returns to the book's home page.
            String str = loadChmResourceUrl + "/" + this.homePage;
            this.webView.loadUrl(str);
        }
    }

    @TargetApi(14)
    final void zoomOut() {
        // Steps down by 10 and clamps at 20; for example, 25 becomes 15 and then 20. Below API 14,
        // text stays at the largest fixed size.
        this.textZoom -= 10;
        if (this.textZoom < 20) {
            this.textZoom = 20;
        }
        if (AppSettings.sdkLevel >= 14) {
            this.webView.getSettings().setTextZoom(this.textZoom);
        } else {
            this.webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
    }

    @TargetApi(14)
    final void zoomIn() {
        // Steps up by 10 and clamps at 800; for example, 795 becomes 805 and then 800.
        this.textZoom += 10;
        if (this.textZoom > 800) {
            this.textZoom = 800;
        }
        if (AppSettings.sdkLevel >= 14) {
            this.webView.getSettings().setTextZoom(this.textZoom);
        } else {
            this.webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
    }

    private void showPopup() {
        // Builds the popup on first use. If it is already showing, nothing below runs.
        if (this.popupWindow == null) {
            createPopup();
        }
        if (this.popupWindow != null && !this.popupWindow.isShowing()) {
            // Opening the menu also records history and refreshes display metrics, so
            // updateColumnCount works with the current screen size.
            saveHistory();
            applyDisplayMetrics();
            if (this.webView != null) {
                // Anchored to the WebView's window. Without a WebView the popup is not shown, but
                // the grid setup below still runs.
                this.popupWindow.showAtLocation(this.webView, 81, 0, 0);
            }
            setPopupShowing(true);
            updateColumnCount();
            this.menuGrid.setSelected(true);
            this.menuGrid.bringToFront();
            // update applies the changed column count to the popup already on screen.
            this.popupWindow.update();
        }
    }

    // 保存书签
    final void saveBookmark() {
        // Without a book path there is nothing to key the bookmark on, so the failure message is
        // shown and nothing is saved.
        if (this.bookSavePath == null) {
            showToast(AareadApp.getResourceString(2131362484));
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            // Existing favorites are loaded first so the new entry can be placed at index 0 and
            // the full list written back. Each call adds a new entry and replaces none.
            BookFileUtil.loadBookFav(arrayList);
            BookHis bookHis = new BookHis(1);
            bookHis.title = this.bookSavePath;
            String pagePath = this.lastUrl;
            String pageCookie = "";
            // The path is reduced exactly as in saveProgress. When lastUrl is null, the stored
            // path is null and the cookie is empty.
            if (pagePath != null) {
                CookieSyncManager.createInstance(this).sync();
                CookieManager instance = CookieManager.getInstance();
                instance.setAcceptCookie(true);
                String cookie = instance.getCookie(pagePath);
                if (pagePath.startsWith(loadChmResourceUrl)) {
                    pagePath = pagePath.substring(loadChmResourceUrl.length());
                    if (pagePath.startsWith(this.urlPrefix)) {
                        pagePath = pagePath.substring(this.urlPrefix.length());
                    }
                }
                pageCookie = cookie;
            }
            bookHis.path = pagePath;
            bookHis.desc = pageCookie;
            bookHis.index = "0";
            bookHis.lineId = "0";
            // The current text zoom is kept in filePos and the page cookie in desc.
            bookHis.filePos = this.textZoom;
            bookHis.funId = 3;
            bookHis.date = BookTool.timeFormat("%F %H:%M", System.currentTimeMillis());
            arrayList.add(0, bookHis);
            BookFileUtil.saveBookFav(arrayList);
            arrayList.clear();
            showToast(AareadApp.getResourceString(2131362483));
        } catch (Exception e) {
            e.printStackTrace();
            showToast(AareadApp.getResourceString(2131362484));
        }
    }

    public void createPopup() {
        // Recreates the view, adapter and window on every call, replacing any earlier popup;
        // onConfigurationChanged dismisses a showing popup before calling this.
        this.popupView = View.inflate(this, 2130968603, null);
        this.menuGrid = (GridView) this.popupView.findViewById(R.id.cavas_view);
        this.menuAdapter = createMenuAdapter();
        updateColumnCount();
        this.menuGrid.setAdapter(this.menuAdapter);
        this.menuGrid.setOnItemClickListener(new MenuItemClickListener(this));
        // Both sizes of -1 mean MATCH_PARENT, so the focusable window covers the whole parent and
        // receives key and touch input.
        this.popupWindow = new PopupWindow(this.popupView, -1, -1, true);
        this.popupWindow.setInputMethodMode(1);
        this.popupWindow.setSoftInputMode(16);
        // A transparent background drawable is set because PopupWindow needs one for outside
        // touches to be handled.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        this.popupView.setFocusableInTouchMode(true);
        this.popupView.setOnKeyListener(new MenuKeyListener(this));
        this.popupView.setOnClickListener(new PopupHideClickListener(this));
        this.popupView.setOnKeyListener(new ExitKeyListener(this));
        this.menuGrid.setOnTouchListener(new NoopTouchListener(this));
        this.menuGrid.setOnKeyListener(new ActivityKeyListener(this));
        this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
    }

    public void togglePopup() {
        // Creates the popup on demand, then either dismisses it if it is showing or opens it
        // through showPopup.
        if (this.popupWindow == null) {
            createPopup();
        }
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        } else {
            showPopup();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A new configuration, such as a rotation, can change the screen width. The popup is
        // rebuilt to recompute its columns and is shown again only if it was visible.
        if (this.popupWindow != null) {
            boolean isShowing = this.popupWindow.isShowing();
            if (isShowing) {
                this.popupWindow.dismiss();
            }
            createPopup();
            if (isShowing) {
                showPopup();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so the window is created with it.
        AppSettings.applyTheme(this);
        super.onCreate(bundle);
        AppSettings.loadAllPreferences(getApplicationContext());
        // Bitmap caches and ChmUtils state are cleared, leaving no cached images or CHM state from
        // an earlier book.
        BitmapCache.clear();
        ThumbBitmapCache.clear();
        Intent intent = getIntent();
        ChmUtils.reset();
        this.bookSavePath = intent.getStringExtra("bookSavePath");
        this.openAtStart = intent.getBooleanExtra("openStart", true);
        if (this.bookConfig == null) {
            this.bookConfig = loadBookConfig();
        }
        // With no CHM config, the book is handed to ChapterActivity and this activity ends without
        // setting a layout.
        if (this.bookConfig == null) {
            openChapter(this.bookSavePath);
            finish();
            return;
        }
        try {
            this.tunPage = this.bookConfig.optBoolean("tunpage", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A "currentUrl" extra overrides the saved position. The cookie and text zoom extras are
        // applied only together with it, and a missing zoom extra resets the zoom to 320.
        String stringExtra = intent.getStringExtra("currentUrl");
        if (stringExtra != null) {
            try {
                this.bookConfig.put("currentUrl", (Object) stringExtra);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            try {
                String stringExtra2 = intent.getStringExtra("currentCookie");
                if (stringExtra2 != null) {
                    this.bookConfig.put("currentCookie", (Object) stringExtra2);
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            try {
                this.bookConfig.putInt("currentTxtZoom", intent.getIntExtra("currentTxtZoom", 320));
            } catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
        // The layout must be set before setupWebView looks up its views. ChmUtils is reset again
        // just before the background task starts.
        setContentView(2130968602);
        setupWebView();
        ChmUtils.reset();
        loadContentAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Position and history are saved whenever the activity leaves the foreground, not only on
        // exit.
        saveProgress();
        saveHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A popup that is not showing is discarded, so the next toggle rebuilds it after the
            // preferences below are reloaded.
            if (!(this.popupWindow == null || this.popupWindow.isShowing())) {
                this.popupWindow = null;
            }
            AppSettings.loadAllPreferences(this);
            setScreenUpdateMode(AppSettings.updMode);
            setScreenUpdateInterval(AppSettings.updInterval);
            AppSettings.applyActivityWindow(this);
            applyDisplayMetrics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restarts the server if one exists but is not running; a start failure is only logged.
        if (this.localServer != null && !this.localServer.isRunning()) {
            try {
                Log.d("yywview", "onResume server");
                this.localServer.start();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The server is stopped and ChmUtils reset only when finishing, so a reader in the
        // background keeps its server.
        if (isFinishing()) {
            Log.d("yywview", "stop server");
            // localServer stays null until the extraction task has created it.
            if (this.localServer != null) {
                this.localServer.stop();
            }
            ChmUtils.reset();
        }
    }

}
