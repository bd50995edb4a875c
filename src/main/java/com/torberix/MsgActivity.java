/*
 * About and update screen. It shows version, about and readme texts from assets, wires the share,
 * feedback, install and update buttons, and checks a remote JSON config for a newer release.
 * fetchRemoteConfig and checkServerUrls do blocking network reads and report back through
 * sendMessage, which hands bundles to the handler created with the activity: 300 follows every
 * config fetch, 8 means a download URL answered, and 0 then 99 mean both URLs failed. The config
 * field and the checking and manualCheck flags are shared between those worker paths and the UI.
 */
package com.torberix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.download.BookFileUtil;
import com.torberix.style.ConfigActivityStyle;
import com.torberix.util.Logger;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.ArrayList;

public class MsgActivity extends BaseActivity {

	private FeedbackAgent feedbackAgent;

	TextView testCodeView;
	TextView versionView;
	TextView versionLabel = null;

	private LinearLayout debugLayout;
	/**
	 * Remote release config. It is null until a fetch parses, and it is reset to null at the start
	 * of every fetch.
	 */
	private JsonObject config;

	private RelativeLayout rootLayout;

	private TextView aboutView = null;
	private TextView readmeView = null;
	private Button updateButton;
	private Button testButton;

	/**
	 * Created lazily by startDownload and reused across calls; onDestroy drops the reference.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * True once the user asks for a check; it makes refreshVersionInfo announce its result with a
	 * dialog or a toast.
	 */
	private boolean manualCheck = false;
	/**
	 * True while a config fetch is in progress; checkUpdate returns early while it is set.
	 */
	private boolean checking = false;
	/**
	 * Installed version name; it stays empty if the package lookup fails.
	 */
	String versionName = "";

	public MsgActivity() {

	}

	final Handler handler = new MsgHandler(this);

	/**
	 * Wraps the id and text in a Bundle under the msgid and msg keys the handler reads. Any
	 * failure is swallowed, so worker-thread callers never see an exception from it.
	 */
	private void sendMessage(int msgid, String s) {
		try {
			Handler h = handler;
			if (h != null) {
				Message msg = h.obtainMessage();
				Bundle bd = new Bundle();
				bd.putString("msg", s);
				bd.putInt("msgid", msgid);
				msg.setData(bd);
				h.sendMessage(msg);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the window is created with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		PackageManager pm = this.getPackageManager();
		try {
			versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			Logger.error("SendMail", ex.getMessage(), ex);
		}

		AppSettings.loadAllPreferences(this.getApplicationContext());

		setContentView(R.layout.config_msg);
		ConfigActivityStyle.apply(this, this.getWindow());

		rootLayout = (RelativeLayout) findViewById(R.id.msg_root_id);

		Button btnClose = (Button) findViewById(R.id.btnclose);
		btnClose.setOnClickListener(new MsgCloseListener(this));

		testCodeView = (TextView) findViewById(R.id.msgtest);
		testCodeView.setVisibility(android.view.View.GONE);

		versionView = (TextView) findViewById(R.id.msgnopgm);
		versionLabel = (TextView) findViewById(R.id.msgversion);
		versionView.setVisibility(android.view.View.GONE);

		versionLabel.setText(this.getString(R.string.menu_about) + " "
				+ versionName + this.getString(R.string.msg_version1));

		readmeView = (TextView) findViewById(R.id.txtreadme);
		aboutView = (TextView) findViewById(R.id.txtabout);

		// Only the country code is checked, so any locale whose country is TW gets about1.txt.
		if (this.getResources().getConfiguration().locale.getCountry()
				.equals("TW")) {
			aboutView.setText(BookFileUtil.readAssetText(
					this.getApplicationContext(), "about1.txt"));
		} else {
			aboutView.setText(BookFileUtil.readAssetText(
					this.getApplicationContext(), "about.txt"));
		}
		readmeView.setText(BookFileUtil.readAssetText(
				this.getApplicationContext(), "readme.txt"));

		debugLayout = (LinearLayout) this
				.findViewById(R.id.debug_test_container);
		if (AppSettings.showTest) {
			debugLayout.setVisibility(android.view.View.VISIBLE);
		} else {
			debugLayout.setVisibility(View.GONE);
		}

		Button about = (Button) findViewById(R.id.btnshare);

		about.setOnClickListener(new ShareButtonListener(this));

		Button fb = (Button) findViewById(R.id.btnfb);
		fb.setOnClickListener(new FeedbackButtonListener(this));

		testButton = (Button) findViewById(R.id.msgvaild);
		testButton.setOnClickListener(new TestButtonListener(this));
		updateButton = (Button) findViewById(R.id.msgupdate);
		updateButton.setOnClickListener(new UpdateButtonListener(this));
		// The test and update buttons start hidden; refreshVersionInfo reveals them when the
		// config shows test mode or a newer release.
		testButton.setVisibility(android.view.View.GONE);
		updateButton.setVisibility(android.view.View.GONE);

		Button applevel = (Button) findViewById(R.id.btnappletter);
		applevel.setOnClickListener(new ShareAppButtonListener(this));

		Button install = (Button) findViewById(R.id.btninstall);
		install.setOnClickListener(new InstallButtonListener(this));

		Button btnconfirm = (Button) findViewById(R.id.msgconfirm);
		btnconfirm.setOnClickListener(new ConfirmButtonListener(this));

		versionLabel.findFocus();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The startup check is automatic, so its result is not announced; checkUpdate sets this
		// flag to true for user requests.
		manualCheck = false;
		// Without a network, no fetch starts, config stays null, and the update button stays
		// hidden.
		if (BookFileUtil.checkNetwork(this)) {
			Thread t = new ConfigFetchThread(this);
			t.start();
		}
		this.rootLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the URL as text and parses it as JSON. It returns null when the fetch yields null or
	 * either step throws, which lets fetchRemoteConfig fall through to the next URL.
	 */
	private JsonObject loadConfig(String url) {
		try {
			String text = BookFileUtil.fetchText(url);
			if (text != null) {
				JsonObject json = new JsonObject(text);
				return json;
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Builds a new feedback agent on each call and syncs it before opening the feedback screen.
	 */
	final void openFeedback() {
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
		feedbackAgent.startFeedbackActivity();
	}

	/**
	 * Does nothing without a config. When online is true, the config's releasedesc is shown and
	 * the argument is ignored; otherwise the argument is shown. The online flag is passed on to
	 * the confirm listener.
	 */
	void showUpdateDialog(String releasedesc, boolean online) {
		if (this.config == null) {
			return;
		}

		String ss = config.optString("releasedesc");
		if (!online) {
			ss = releasedesc;
		}

		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceString(R.string.msg_update_tip))
				.setMessage(ss)
				.setPositiveButton(
						AareadApp.getResourceString(R.string.btn_confirm),
						new MsgDialogConfirmListener(this, online))
				.setNegativeButton(
						AareadApp.getResourceString(R.string.btn_cancel),
						new MsgDialogCancelListener(this)).show();
	}

	/**
	 * Reuses one ProgressDialog per activity and resets its style and cancel button on each call.
	 * It shows the dialog, then starts a DownloadThread with the release flag.
	 */
	void startDownload(boolean release) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setButton(
				AareadApp.getResourceString(R.string.btn_cancel),
				new ProgressCancelListener(this));
		progressDialog.show();

		Thread downloadThread = new DownloadThread(this, release);
		downloadThread.start();
	}

	/**
	 * Shares the app's PNG image and a fixed text through a chooser. From API 24 on, a
	 * FileProvider content URI with the package name plus .util.fileProvider as authority is
	 * required, because file URIs may not leave the app there. Older versions use a plain file
	 * URI.
	 */
	final void shareApp() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		
		sharingIntent.setType("image/*");
		Uri uri;
		 ArrayList<Uri> uris = new ArrayList<Uri>();
		if (Build.VERSION.SDK_INT >= 24) {
			sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(this,
					getPackageName() + ".util.fileProvider",
					BookFileUtil.getAareadPngFile(this));
		} else {
			uri = Uri.fromFile(BookFileUtil.getAareadPngFile(this));
		}
		uris.add(uri);
		sharingIntent.putParcelableArrayListExtra(
				android.content.Intent.EXTRA_STREAM, uris);
				

		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				AareadApp.getResourceString(R.string.about_subject));
				
		String sharemsg = "\u63a8\u8350\u4e00\u4e2a\u9605\u8bfb\u795e\u5668\u201cAA\u5c0f\u8bf4\u4e0b\u8f7d\u9605\u8bfb\u5668\u201d\uff0c\u6211\u4e00\u76f4\u7528\u3002\u4e0b\u8f7d\u5730\u5740\uff1ahttp://www.novelreader.example";		
		// The same text is also placed in the Kdescription extra below.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,sharemsg);
		sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sharingIntent.putExtra(
				"Kdescription",sharemsg);
		
		startActivity(Intent.createChooser(sharingIntent,
				AareadApp.getResourceString(R.string.share_dialog)));
	}

	/**
	 * Chooses a primary and a fallback URL from the config: the ggm keys when ads are shown and
	 * the plain keys otherwise, each with a release or test prefix. For example, showAds false
	 * with release true reads releaseurl, then releaseurl1. Thread.sleep blocks the caller, so
	 * this must run off the UI thread.
	 */
	final void checkServerUrls(boolean release) {
		boolean isOk = false;
		try {

			String url = "";
			String url1 = "";
			if (AppSettings.showAds) {
				if (release) {
					url = this.config.optString("releaseggmurl");
					url1 = this.config.optString("releaseggmurl1");
				} else {
					url = this.config.optString("testggmurl");
					url1 = this.config.optString("testggmurl1");
				}
			} else {
				if (release) {
					url = this.config.optString("releaseurl");
					url1 = this.config.optString("releaseurl1");
				} else {
					url = this.config.optString("testurl");
					url1 = this.config.optString("testurl1");
				}
			}

			// Exceptions from the primary attempt are ignored so that the fallback still gets
			// tried.
			try {
				isOk = BookFileUtil.downloadApk(handler, 0, url, false);
			} catch (Exception e) {

			}

			if (isOk) {
				sendMessage(8, AareadApp.getResourceString(R.string.msg_connect));
				return;
			}

			// If the fallback also fails, message 0 is sent, then message 99 two seconds later.
			// Any other exception, including one from a null config, gives the same 0-then-99
			// sequence.
			isOk = BookFileUtil.downloadApk(handler, 0, url1, false);
			if (isOk) {
				sendMessage(8, AareadApp.getResourceString(R.string.msg_connect));
			} else {
				sendMessage(0, AareadApp.getResourceString(R.string.msg_connect_fail));
				Thread.sleep(2000);
				sendMessage(99, AareadApp.getResourceString(R.string.msg_connect_fail));
			}
		} catch (Exception ex) {
			sendMessage(0, AareadApp.getResourceString(R.string.msg_connect_fail));
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendMessage(99, AareadApp.getResourceString(R.string.msg_connect_fail));
		}
	}

	/**
	 * Compares the config's releasecode (0 if absent) with the installed versionCode, and only a
	 * strictly greater server code counts as an update. For example, server 12 against installed
	 * 11 reveals the update button and version text, and also shows the dialog when manualCheck is
	 * set. Server 11 or 0 means no update, with a toast only on manual checks. checking is cleared
	 * on every path, including a null config.
	 */
	final void refreshVersionInfo() {
		if (this.config == null) {
			checking = false;
			return;
		}
		String ss;
		Context ctx = this;
		// In test mode, the config's testcode and the test button are also revealed.
		if (AppSettings.showTest) {
			this.testCodeView.setText(AareadApp.getResourceString(R.string.msg_current_test)
					+ config.optString("testcode"));
			this.testCodeView.setVisibility(android.view.View.VISIBLE);
			testButton.setVisibility(android.view.View.VISIBLE);
		}
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			int versionCode = info.versionCode;
			boolean update_flag = false;
			ss = "";
			int server_version = config.optInt("releasecode", 0);

			if (server_version > versionCode) {
				update_flag = true;
			}

			if (update_flag) {
				this.updateButton.setVisibility(android.view.View.VISIBLE);
				this.versionView.setVisibility(android.view.View.VISIBLE);
				ss = AareadApp.getResourceString(R.string.msg_release_find)
						+ config.optString("vername");
				versionView.setText(ss);
				if (manualCheck) {

					showUpdateDialog("", true);

				}
			} else {
				if (manualCheck) {
					Toast.makeText(ctx,
							AareadApp.getResourceString(R.string.msg_release_new),
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checking = false;
	}

	/**
	 * Clears config, sets checking, then tries four URLs in order and stops at the first that
	 * parses. Message 300 is sent whether or not any URL succeeded, so its receiver has to handle
	 * a null config. The reads block, so this belongs off the UI thread.
	 */
	final void fetchRemoteConfig() {
		this.config = null;
		this.checking = true;
		try {

			String url1 = "https://config.example/p/test/d/test/git/raw/master/torberix";
			String url2 = "https://config.example/p/test/d/test/git/raw/master/torberix";
			String url3 = "https://config.example/p/test/d/test/git/raw/master/torberix";
			String url4 = "https://config.example/p/test/d/test/git/raw/master/torberix";
			
			this.config = loadConfig(url1);
			if (this.config == null) {
				this.config = loadConfig(url2);
			}
			if (this.config == null) {
				this.config = loadConfig(url3);
			}
			if (this.config == null) {
				this.config = loadConfig(url4);
			}
			sendMessage(300, "");
		} catch (Exception ex) {
			this.config = null;
			sendMessage(300, "");
		}

	}

	/**
	 * User-triggered check. manualCheck is set first, so refreshVersionInfo announces its result
	 * the next time it runs. If a fetch is already in progress, this returns without starting
	 * another.
	 */
	final void checkUpdate() {
		manualCheck = true;
		if (checking) {
			return;
		}
		// With a config already loaded, the update button's visibility decides between the dialog
		// and the up-to-date toast, without fetching again.
		if (this.config != null) {
			if (updateButton.getVisibility() == android.view.View.VISIBLE) {
				showUpdateDialog("", true);
			} else {
				Toast.makeText(this, AareadApp.getResourceString(R.string.msg_release_new),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (!BookFileUtil.checkNetwork(this)) {
			Toast.makeText(
					this,
					AareadApp.getResourceString(R.string.toast_need_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, AareadApp.getResourceString(R.string.msg_release_check), Toast.LENGTH_SHORT)
				.show();
		Thread t = new ConfigFetchThread(this);
		t.start();
	}

	/**
	 * Hands torberix.apk under AppSettings.appPath to whatever handles the APK MIME type, using a
	 * FileProvider URI from API 24 on as in shareApp, then finishes this activity.
	 */
	final void installApk() {
		File file = new File(AppSettings.appPath + "/torberix.apk");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(this,
					getPackageName() + ".util.fileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		this.progressDialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppSettings.applyActivitySettings(this,
				ConfigActivityStyle.lightStatus);
	}

}
