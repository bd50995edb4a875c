/*
 * Renames the file behind a history entry when the dialog is confirmed. It trims the typed name
 * and renames the file inside AppSettings.appPath. Only after that succeeds does it update the
 * app's history record, call the fragment's callLoginInit, and pass the old and new names and full
 * paths to delegateToLogin with code 1.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

class BookFileRenameListener implements android.content.DialogInterface.OnClickListener {
    final BookHisFragement fragment;
    final String fileName;
    final EditText input;

    BookFileRenameListener (BookHisFragement parent, EditText et, String contentId) {
        fragment = parent;
        input = et;
        fileName = contentId;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.cancel();
 
        String value = input.getText().toString().trim();
        // A blank or all-space name closes the dialog and changes nothing on disk or in the
        // history.
        if (value.length() > 0) {
            String oldpath = AppSettings.appPath + java.io.File.separator + fileName;
            java.io.File file = new java.io.File (oldpath);
            String tmp = AppSettings.appPath + java.io.File.separator + value;
            // The history entry is renamed only when the file itself was renamed.
            if (!file.renameTo(new java.io.File(tmp))) {
                return;
            }
            AareadApp app = (AareadApp) fragment.getActivity().getApplicationContext();
            app.renameHistory (fileName, value);

            fragment.callLoginInit();

            fragment.delegateToLogin (fileName, oldpath, value, tmp, 1);

        }
    }
}
