package com.torberix.chmlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.torberix.vipimage.AppSettings;

import java.io.File;

/**
 * ChmWebBookActivity's loading: reads the book's config, extracts the CHM file next to it the
 * first time, starts the local server on it and opens the saved page, or the main page.
 */
class WebContentLoadTask extends AsyncTask<Void, Object, Void> {
    final ChmWebBookActivity activity;

    WebContentLoadTask(ChmWebBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Extracting...");
        activity.progressDialog.setCancelable(false);
        activity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.bookConfig = activity.loadBookConfig();
        if (activity.bookConfig == null) {
            return null;
        }
        activity.bookDir = AppSettings.appPath + "/" + activity.bookSavePath + "/" + activity.bookConfig.getString("name", "");
        String title = ChmUtils.getBookFileName(activity.bookDir);
        activity.urlPrefix = AppSettings.appPath + "/" + activity.bookSavePath + "/" + title;
        if (!new File(activity.urlPrefix).exists()) {
            if (ChmUtils.isValidArchive(activity.bookDir, activity.urlPrefix)) {
                try {
                    activity.pendingItems = ChmUtils.extractItems(activity.bookDir, activity.urlPrefix, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            activity.pendingItems = ChmUtils.listItems(activity.urlPrefix, title);
        }
        try {
            int port = Integer.parseInt(ChmWebBookActivity.chmLocalHost.substring(ChmWebBookActivity.chmLocalHost.lastIndexOf(':') + 1));
            activity.localServer = new ChmServer(activity.getApplicationContext(), "127.0.0.1", port,
                    new File(activity.urlPrefix), true, activity.bookDir, activity.urlPrefix);
            activity.localServer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.progressDialog.dismiss();
        if (activity.bookConfig == null) {
            return;
        }
        activity.homePage = activity.bookConfig.getString("mainpage", "default.htm");
        String url = activity.bookConfig.getString("currentUrl", "");
        if (activity.openAtStart || url.length() == 0) {
            activity.webView.loadUrl(ChmWebBookActivity.chmLocalHost + "/" + activity.homePage);
            return;
        }
        url = ChmWebBookActivity.chmLocalHost + url;
        String cookie = activity.bookConfig.getString("currentCookie", "");
        for (String c : cookie.split(";")) {
            if (c.length() > 0) {
                CookieManager.getInstance().setCookie(url, c);
            }
        }
        activity.webView.loadUrl(url);
    }
}
