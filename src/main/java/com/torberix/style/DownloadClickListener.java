package com.torberix.style;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.R;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final StyleExplorer explorer;
    final EditText nameInput;
    final String sourcePath;

    DownloadClickListener(StyleExplorer explorer, EditText nameInput, String path) {
        this.explorer = explorer;
        this.nameInput = nameInput;
        this.sourcePath = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        String styleName = nameInput.getText().toString();
        String extractPath = AppSettings.appPath + "/cache/extendstyle/" + styleName + "/";
        if(!isInsideStyleFolder(extractPath)) {
            return;
        }
        File existFile = new File(extractPath);
        if(!existFile.exists()) {
            explorer.postMessage(0, AareadApp.getResourceString(R.string.style_load_in_process));

            ExtendStyleTask task = new ExtendStyleTask(explorer);
            task.execute(sourcePath, extractPath);
        }
        else {
            explorer.showConfirmDialog(sourcePath, styleName);
        }
    }

    /**
     * Compares canonical paths so dot segments are resolved: name ../x lands beside extendstyle
     * and fails, and an empty name resolves to the base itself, which lacks the trailing separator
     * and also fails.
     */
    private static boolean isInsideStyleFolder(String path) {
        try {
            String base = new File(AppSettings.appPath + "/cache/extendstyle/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }
}
