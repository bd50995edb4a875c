/*
 * Runs on a worker thread to download a backup archive and pass it to the activity for unzipping
 * into the app directory. The outcome goes back through postMessage, with id 7 on success and id 4
 * on any exception from either the download or the unzip.
 */
package com.torberix;

import com.torberix.util.HttpHelper;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class BackupDownloadTask implements Runnable {

    final BakupActivity activity;
    final String url;
    final boolean overwrite;
    final String name;
    final String password;
    final boolean restore;

    /**
     * Arguments arrive in the order activity, url, name, password, overwrite, restore, so the
     * fourth parameter e becomes the password and not an error value.
     */
    BackupDownloadTask(BakupActivity a,final String u, final String n, final String e, final boolean o, final boolean r){
        activity = a;
        url = u;
        name = n;
        password = e;
        overwrite = o;
        restore = r;
    }

    public void run() {
        String addr = url;
        try {
            final String file = HttpHelper.downloadFile(addr,  name, password, null, 0);
            // The unzip source is name followed directly by the string downloadFile returned,
            // joined with no separator.
            activity.unzipBackup(AppSettings.appPath + File.separator, name + file, overwrite, restore);

            activity.postMessage(7, AareadApp.getResourceString(R.string.backup_restore_succeed));
        } catch (Exception e) {
            e.printStackTrace();
            activity.postMessage(4, AareadApp.getResourceString(R.string.backup_err_download_restore));

        }

    }

};
