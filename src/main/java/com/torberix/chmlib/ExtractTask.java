/*
 * Prepares a CHM book for reading in three steps. onPreExecute shows a progress dialog that cannot
 * be cancelled. doInBackground builds the book paths from bookConfig, starts a ChmServer and then
 * extracts or lists the book's items. onPostExecute loads either the home page or the saved page,
 * with its cookies, into the WebView and closes the dialog. Every result is written into fields of
 * the shared ChmBookActivity rather than returned.
 */
package com.torberix.chmlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;

class ExtractTask extends AsyncTask<Void, Object, Void> {
    final ChmBookActivity activity;
    int attempts = 1;

    ExtractTask(ChmBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Without a book config, no server is started and no items are prepared.
        if (activity.bookConfig == null) {
            return null;
        }
        activity.bookDir = AppSettings.appPath + "/" + activity.bookSavePath + "/" + activity.bookConfig.getString("name", "");
        activity.pageTitle = ChmUtils.getBookFileName(activity.bookDir);
        // urlPrefix sits in the same folder as bookDir but ends in pageTitle instead of the
        // configured file name. It serves as both the extraction folder and the server root.
        activity.urlPrefix = AppSettings.appPath + "/" + activity.bookSavePath + "/" + activity.pageTitle;

        try {


            Log.d("yywview", "prepare start server");
            // The default port 10737 is kept when configChmPort is missing or is not a number.
            int port = 10737;
            try {
                port = Integer.parseInt(AppSettings.configChmPort);
            } catch (Exception e) {
            }
            activity.localServer = new ChmServer(activity.getApplicationContext(), AppSettings.configChmIp, port,
                    new File(activity.urlPrefix), true, activity.bookDir, activity.urlPrefix);
            Log.d("yywview", "prepare ChmBookServer ");
            activity.localServer.start();

            Log.d("yywview", "start server");

        } catch (Exception e) {
            // A failure to create or start the server is only printed, and extraction still goes
            // ahead.
            e.printStackTrace();
        }

        String extractPath = activity.urlPrefix;
        Log.d("yywview", "extractPath = " + ChmBookActivity.loadChmResourceUrl + extractPath + "/");

        // An existing folder counts as already extracted, so its items are only listed. Otherwise
        // the archive is checked and then extracted. If the archive is invalid, the path is
        // deleted and pendingItems is left unchanged.
        if (!new File(extractPath).exists()) {
            if (ChmUtils.isValidArchive(activity.bookDir, extractPath)) {

                try {
                    activity.pendingItems = ChmUtils.extractItems(activity.bookDir, extractPath, activity.pageTitle);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                new File(extractPath).delete();
            }
        } else {
            activity.pendingItems = ChmUtils.listItems(extractPath, activity.pageTitle);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // homePage falls back to default.htm when bookConfig has no mainpage entry.
        activity.homePage = activity.bookConfig.getString("mainpage", "default.htm");
        Log.d("yywview", "mainPage  =" + activity.homePage);
        String mainPage = ChmBookActivity.loadChmResourceUrl + "/" + activity.homePage;
        String bookUrl = activity.bookConfig.getString("currentUrl", "");
        String cookie = activity.bookConfig.getString("currentCookie", "");
        // The home page opens when openAtStart is set or when no current URL was saved.
        if (activity.openAtStart || bookUrl.length() <= 0) {
            Log.d("yywview", "onPostExecute load  " + mainPage);
            activity.webView.loadUrl(mainPage);
        } else {
            try {
                // The saved URL is stored without the resource URL prefix, so the prefix is added
                // back here.
                bookUrl = ChmBookActivity.loadChmResourceUrl + bookUrl;
                Log.d("yywview", "onPostExecute load  " + bookUrl);

                CookieSyncManager.createInstance(activity);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                if (cookie.length() > 0) {
                    // The saved cookie string is split on ";", and each piece is set for the saved
                    // URL.
                    String cookies[] = cookie.split(";");
                    for (int i = 0; i < cookies.length; i++) {
                        Log.d("yywview", "onPostExecute set  " + cookies[i]);
                        cookieManager.setCookie(bookUrl, cookies[i]);
                    }
                }
                // Cookies are synced before the page is requested.
                CookieSyncManager.getInstance().sync();
                // The saved scroll position and scale are copied onto the activity before loading.
                // Each one defaults to 1 when it is absent.
                activity.scrollY = activity.bookConfig.getInt("currentScaleY", 1);
                activity.scrollX = activity.bookConfig.getInt("currentScaleX", 1);
                activity.pageScale = activity.bookConfig.getInt("scaleInPercent", 1);
                activity.webView.loadUrl(bookUrl);
            } catch (Exception e) {
                // Any failure while restoring falls back to loading the home page.
                e.printStackTrace();
                activity.webView.loadUrl(mainPage);
            }

        }
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, so the dialog is showing for the whole
        // extraction.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setTitle("Waiting");
        activity.progressDialog.setMessage("Extracting...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

}
