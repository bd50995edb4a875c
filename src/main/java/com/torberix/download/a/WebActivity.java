/*
 * Dialog that shows a web page in a ShuWebView with close and reload buttons and a progress bar.
 * onCreate must run before loadUrl, since it binds the web view and sets zoom, wide viewport, GBK
 * default encoding and the view and chrome clients. Closing by button or closePage, and going
 * back, store the current address in lastUrl.
 */
package com.torberix.download.a;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.torberix.FullScreenDialog;
import com.torberix.R;
import com.torberix.shu.ShuWebView;
import com.torberix.vipimage.AppSettings;

public class WebActivity extends FullScreenDialog {
	ShuWebView webView;
	private String url = null;
	String lastUrl = null;
	ProgressBar progressBar = null;

	public WebActivity(Context context, int theme) {
		super(context, theme);
	}

	public void loadUrl(String url, Boolean enabled) {
		if (url == null)
			return;
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		this.url = url;

		this.webView.getSettings().setJavaScriptEnabled(enabled);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);
		webView.loadUrl(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		setFullScreen();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button button = (Button) findViewById(R.id.db_cancelBtn);
		button.setOnClickListener(new CancelClickListener(this));
		ImageButton reloadButton = (ImageButton) findViewById(R.id.db_reloadBtn);
		reloadButton.setOnClickListener(new ReloadClickListener(this));
		webView = (ShuWebView) findViewById(R.id.db_webView);
		progressBar = (ProgressBar) findViewById(R.id.db_progressBar);
		progressBar.setVisibility(View.GONE);
		
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		int sdkLevel = AppSettings.sdkLevel;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		webView.requestFocus(View.FOCUS_DOWN);
		// GBK decodes pages that do not declare their own charset.
		webView.getSettings().setDefaultTextEncodingName("gbk");

		webView.setWebViewClient(new WebActivityViewClient(this));
		webView.setWebChromeClient(new WebActivityChromeClient(this));
	}

	/**
	 * Saves the address being shown before the dialog is cancelled.
	 */
	public void closePage() {
		lastUrl = webView.getUrl();
		cancel();
	}

	/**
	 * Back steps through page history when there is any, recording the page left in lastUrl and
	 * consuming the key; with no history, back falls to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			lastUrl = webView.getUrl();
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
