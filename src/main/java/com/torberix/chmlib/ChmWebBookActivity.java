/*
 * Displays a CHM book in a WebView pointed at a fixed local server address. onCreate reads the
 * book path, clears caches and CHM state, configures the WebView and starts WebContentLoadTask.
 * saveProgress stores the current non-home page and its cookie in the book's JSON config when
 * bookConfig is set. Back navigation returns to the home page before leaving the activity.
 * onResume restarts a stopped ChmServer, and onStop shuts it down only when finishing.
 */
package com.torberix.chmlib;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.cache.BitmapCache;
import com.torberix.cache.ThumbBitmapCache;
import com.torberix.download.BookTool;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.shu.ShuWebView;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChmWebBookActivity extends BaseActivity {

    /**
     * Fixed base address: saveProgress compares page URLs against it and strips it, and
     * onBackPressed prepends it to homePage.
     */
    public static String chmLocalHost = "http://localhost:8088";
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
    private String currentCookie;
    String homePage;
    ChmServer localServer;
    boolean openAtStart = true;
    /**
     * True while on the home page. onBackPressed leaves the activity only when it is set;
     * otherwise it sets the flag and navigates home.
     */
    private boolean atHomePage = true;

    /**
     * Sets cachePath as a side effect and returns the parsed config, or null when the file is
     * absent or cannot be read or parsed.
     */
    final JsonObject loadBookConfig() {
        this.cachePath = AppSettings.appPath + "/" + this.bookSavePath + "/" + AppSettings.chmBookFile;
        try {
            File file = new File(this.cachePath);
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                JsonObject JsonObject = new JsonObject(bufferedInputStream);
                bufferedInputStream.close();
                fileInputStream.close();
                return JsonObject;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    @TargetApi(14)
    private void setupWebView() {
        this.webView = (ShuWebView) findViewById(R.id.webview);
        this.webView.setcanscroll(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUserAgentString("android");
        // On API 14 and above, text zoom is always 320 here, with no saved value; older platforms
        // use the largest fixed size.
        if (AppSettings.sdkLevel >= 14) {
            this.webView.getSettings().setTextZoom(320);
        } else {
            this.webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        // A scale of 1 percent makes the WebView start at its smallest allowed zoom.
        this.webView.setInitialScale(1);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(0);
        }
        this.webView.setWebChromeClient(new WebBookChromeClient(this));
        this.webView.setWebViewClient(new WebBookViewClient(this));
        try {
            CookieSyncManager.createInstance(this);
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
            try {
                // setAcceptFileSchemeCookies is looked up by reflection first. Where it does not
                // exist, getMethod throws, and the catch lets the rest of the cookie setup run.
                if (CookieManager.class.getMethod("setAcceptFileSchemeCookies", Boolean.TYPE) != null) {
                    CookieManager.setAcceptFileSchemeCookies(true);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            instance.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.progressBar = (ProgressBar) findViewById(R.id.webProgressBar);
        this.progressBar.setMax(100);
    }

    private void loadContentAsync() {
        // Uses plain execute, so on API 11 and above the task runs on AsyncTask's shared serial
        // executor.
        new WebContentLoadTask(this).execute(new Void[0]);
    }

    private void saveProgress() {
        try {
            // Works from the WebView's current URL. A page without a cookie, or outside
            // chmLocalHost, is not saved.
            String url = this.webView.getUrl();
            if (url != null) {
                CookieSyncManager.createInstance(this).sync();
                CookieManager instance = CookieManager.getInstance();
                instance.setAcceptCookie(true);
                String cookie = instance.getCookie(url);
                Log.d("yywview", "是否有cookie---" + instance.hasCookies() + " CookieStr=" + cookie + "  url=" + url);
                if (cookie != null && url.startsWith(chmLocalHost)) {
                    String substring = url.substring(chmLocalHost.length());
                    if (substring.startsWith(this.urlPrefix)) {
                        substring = substring.substring(this.urlPrefix.length());
                    }
                    // On the home page only the flag is set and the method returns, so the stored
                    // position keeps the last non-home page.
                    if (url.endsWith(this.homePage)) {
                        this.atHomePage = true;
                        return;
                    }
                    // Any other page clears the flag before its relative path and cookie are
                    // recorded.
                    this.atHomePage = false;
                    this.currentUrl = substring;
                    this.currentCookie = cookie;
                    Log.d("yywview", "CookieStr=" + cookie + "   currentUrl=" + this.currentUrl);
                    if (this.bookConfig != null) {
                        try {
                            this.bookConfig.put("currentUrl", (Object) this.currentUrl);
                            this.bookConfig.put("currentCookie", (Object) this.currentCookie);
                            // The config file is rewritten only when bookConfig is non-null; a
                            // failure is logged.
                            BookFileUtil.writeStringToFile(this.bookConfig.toString(), this.cachePath);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    private void saveHistory() {
        try {
            // Same entry shape as the other reader's history: book path as title, empty page path,
            // function id 3 and the current time; the XML is rewritten only for a non-empty list.
            BookHis bookHis = new BookHis(1);
            bookHis.title = this.bookSavePath;
            bookHis.path = "";
            bookHis.funId = 3;
            bookHis.date = BookTool.timeFormat("%F %H:%M", System.currentTimeMillis());
            AareadApp application = (AareadApp) getApplicationContext();
            application.updateHistory(bookHis);
            if (application.getHistoryList() != null && application.getHistoryList().size() != 0) {
                BookFileUtil.saveBookHisXml(application.getHistoryList());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Saving first updates atHomePage from the current URL, so the check below sees the page
        // actually shown.
        saveProgress();
        if (this.atHomePage) {
            super.onBackPressed();
            return;
        }
        // 不在首页时先回到首页
        this.atHomePage = true;
        String str = chmLocalHost + "/" + this.homePage;
        this.webView.loadUrl(str);
        this.webView.setInitialScale(1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppSettings.applyTheme(this);
        super.onCreate(bundle);
        AppSettings.loadAllPreferences(getApplicationContext());
        BitmapCache.clear();
        ThumbBitmapCache.clear();
        Intent intent = getIntent();
        this.bookSavePath = intent.getStringExtra("bookSavePath");
        this.openAtStart = intent.getBooleanExtra("openStart", true);
        // ChmUtils.extractDir is cleared before the reset and the task start.
        ChmUtils.extractDir = null;
        setContentView(2130968602);
        setupWebView();
        ChmUtils.reset();
        loadContentAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveProgress();
        saveHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike onCreate, preferences are not reloaded here; only the window settings are
        // reapplied before restarting a stopped server.
        AppSettings.applyActivityWindow(this);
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
        // Server shutdown and ChmUtils reset happen only when the activity is finishing, not on
        // every stop.
        if (isFinishing()) {
            Log.d("yywview", "stop server");
            if (this.localServer != null) {
                this.localServer.stop();
            }
            ChmUtils.reset();
        }
    }
}
