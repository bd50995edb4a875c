/*
 * Runs when the register dialog is confirmed, on the UI thread, and hands the sign-up to a worker.
 */
package com.torberix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Checks the register dialog's fields like the login dialog does, then registers the account.
 */
class RegisterConfirmListener implements DialogInterface.OnClickListener {
	final BakupActivity a;

	RegisterConfirmListener(BakupActivity a) {
		this.a = a;
	}

	public void onClick(DialogInterface dialog, int which) {
		String username = a.regUsernameInput.getText().toString();
		// Trimming is only for the check: "  ab  " fails with a length of 2, while the untrimmed
		// text is what gets sent.
		if (username.trim().length() < 4) {
			Toast.makeText(a, AareadApp.getResourceString(R.string.msg_username_len), Toast.LENGTH_SHORT).show();
			a.regMessage.setText(AareadApp.getResourceString(R.string.msg_username_len));
			// The dialog comes back with the reason in its message line, so the user can correct
			// the field.
			a.showRegisterDialog();
			return;
		}
		String password = a.regPasswordInput.getText().toString();
		if (password.trim().length() < 4) {
			Toast.makeText(a, AareadApp.getResourceString(R.string.msg_bk_password_len), Toast.LENGTH_SHORT).show();
			a.regMessage.setText(AareadApp.getResourceString(R.string.msg_bk_password_len));
			a.showRegisterDialog();
			return;
		}
		// Kept on the activity so BakupMessageHandler can dismiss it when the worker's answer
		// arrives.
		a.progressDialog = ProgressDialog.show(a, AareadApp.getResourceString(R.string.title_data_sync), AareadApp.getResourceString(R.string.msg_wait), true);
		a.startBackupTask(username, password);
	}
}
