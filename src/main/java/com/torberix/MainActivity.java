package com.torberix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.torberix.permission.PermissionHelper;
import com.torberix.permission.PermissionSource;

/**
 * The launcher. On the first run the user accepts the user agreement and privacy policy; then the
 * storage permission is asked for, the app is set up in the background (MainLoadTask) and the home
 * screen, LoginMainActivity, opens.
 */
public class MainActivity extends Activity implements PermissionSource {

	PermissionHelper permissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		permissionHelper = new PermissionHelper(this, this);
		// firstrun defaults to true, so a fresh install sees the agreement first; otherwise the
		// permission is asked at once.
		if (getSharedPreferences("aareaderconfig", 0).getBoolean("firstrun", true)) {
			showAgreement();
		} else {
			permissionHelper.requestPermissions();
		}
	}

	private void showAgreement() {
		String text = "欢迎使用！请阅读《用户协议》和《隐私政策》，同意后开始使用。";
		SpannableString span = new SpannableString(text);
		int user = text.indexOf("《用户协议》");
		int privacy = text.indexOf("《隐私政策》");
		// 6 is the length of each bracketed title, brackets included, so the whole title is the
		// link.
		span.setSpan(new MainAgreementClickableSpan(this), user, user + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new MainPrivacyClickableSpan(this), privacy, privacy + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView view = new TextView(this);
		view.setPadding(40, 30, 40, 30);
		view.setText(span);
		// Without LinkMovementMethod the spans take no taps.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("用户协议和隐私政策").setView(view)
				.setPositiveButton("同意", null).setNegativeButton("不同意", null).setCancelable(false).create();
		dialog.show();
		// Set after show, so the buttons run the listeners instead of only closing the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MainExitCancelListener(this, dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new MainExitConfirmListener(this, dialog));
	}

	/** Shows an html page of the assets in a dialog. */
	void showDialog(String title, String page) {
		WebView web = new WebView(this);
		web.loadUrl("file:///android_asset/" + page);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setView(web)
				.setPositiveButton("关闭", null).create();
		dialog.show();
		// Set after show, like the agreement dialog, so the listener gets the click.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new MainDialogCancelListener(this, dialog));
	}

	void setFirstRun(boolean firstRun) {
		// commit writes at once, so the flag holds even if the app stops right after.
		getSharedPreferences("aareaderconfig", 0).edit().putBoolean("firstrun", firstRun).commit();
	}

	void startLoading() {
		new MainLoadTask(this).execute();
	}

	void initApp() {
		((AareadApp) getApplicationContext()).ensureInitialized();
	}

	void openLogin() {
		// By name: the home screen comes into the build with the screens that open one another.
		startActivity(new Intent().setClassName(this, "com.torberix.LoginMainActivity"));
		finish();
	}

	@Override
	public String[] getPermissions() {
		// Both storage permissions are asked for together.
		return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
	}

	@Override
	public int getRequestCode() {
		return 1;
	}

	@Override
	public void onGranted() {
		startLoading();
	}

	/** Without the permission: ask again, or go on without it. */
	@Override
	public void onDenied() {
		// Not cancelable: the dialog stays until one of its three buttons is chosen.
		new AlertDialog.Builder(this).setTitle("需要存储权限").setMessage("书籍和阅读记录保存在存储卡上，请允许存储权限。")
				.setPositiveButton("重新授权", new MainDismissListener(this))
				.setNeutralButton("直接进入", new MainReloadListener(this))
				.setNegativeButton("取消", new MainCancelListener(this)).setCancelable(false).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so PermissionHelper gets the user's answer.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
