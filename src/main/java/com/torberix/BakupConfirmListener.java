/*
 * Checks the backup credentials typed into the activity's fields when the dialog's confirm button
 * is pressed, then starts the upload. Each field must have at least 4 characters after trimming. A
 * short field shows a toast, posts message code 2 with the same text, and returns. On success, a
 * cancelable progress dialog is stored on the activity before the upload task starts.
 */
package com.torberix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

class BakupConfirmListener implements DialogInterface.OnClickListener {

    private final BakupActivity activity;

    BakupConfirmListener(BakupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String username = activity.usernameInput.getText().toString();
        // Only the trimmed length is checked, and the untrimmed text is what gets passed on. For
        // example, "  abc " trims to 3 characters and is rejected.
        if (username.trim().length() < 4) {
            Toast.makeText(activity, AareadApp.getResourceString(R.string.msg_username_len), Toast.LENGTH_SHORT).show();
            activity.postMessage(2, AareadApp.getResourceString(R.string.msg_username_len));
            return;
        }
        String password = activity.passwordInput.getText().toString();
        if (password.trim().length() < 4) {
            Toast.makeText(activity, AareadApp.getResourceString(R.string.msg_bk_password_len), Toast.LENGTH_SHORT).show();
            activity.postMessage(2, AareadApp.getResourceString(R.string.msg_bk_password_len));
            return;
        }
        // The last argument makes the dialog indeterminate.
        activity.progressDialog = ProgressDialog.show(activity, AareadApp.getResourceString(R.string.title_data_sync), AareadApp.getResourceString(R.string.msg_wait), true);
        activity.progressDialog.setCancelable(true);
        activity.startUploadTask(username, password);
    }
}
