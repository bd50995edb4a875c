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
import com.torberix.vipimage.UserAgentPool;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class WebDialog extends FullScreenDialog {
	ShuWebView webView;
	private String url = null;
	String lastUrl = null;
	/**
	 * Header name to value map built by loadUrl; stays null until a call passes a non-empty header
	 * array.
	 */
	Map headers;
	ProgressBar progressBar = null;

	public WebDialog(Context context, int theme) {
		super(context, theme);
	}

	public void loadUrl(String url, Boolean enabled, boolean isSsl,
			Header[] httpHeaders) {
		if (url == null)
			return;
		if (!url.startsWith("http")) {
			if (isSsl)
				url = "https://" + url;
			else
				url = "http://" + url;
		}
		this.url = url;

		if (httpHeaders != null && httpHeaders.length > 0) {
			this.headers = new HashMap();
			for (Header header : httpHeaders) {
				headers.put(header.getName(), header.getValue());
			}
		}

		this.webView.getSettings().setJavaScriptEnabled(enabled);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);
		// loadUrl with extra headers exists from API level 8, hence the test for SDK_INT above 7.
		if (headers != null && Build.VERSION.SDK_INT > 7) {
			this.webView.loadUrl(url, headers);
		} else {
			this.webView.loadUrl(url);
		}
	}

	public String getLastUrl() {
		return lastUrl;
	}

	/**
	 * Clears the cache including disk files, removes child views and destroys the web view, which
	 * can't be used afterwards. The null check covers a dialog whose onCreate has not run.
	 */
	public void releaseWebView() {
		if (this.webView != null) {
			this.webView.clearCache(true);
			this.webView.removeAllViews();
			this.webView.destroy();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_dialog);
		setFullScreen();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		Button button = (Button) findViewById(R.id.db_cancelBtn);
		button.setOnClickListener(new WebDialogCancelListener(this));
		ImageButton reloadButton = (ImageButton) findViewById(R.id.db_reloadBtn);
		reloadButton.setOnClickListener(new WebDialogReloadListener(this));
		webView = (ShuWebView) findViewById(R.id.db_webView);
		progressBar = (ProgressBar) findViewById(R.id.db_progressBar);
		progressBar.setVisibility(View.GONE);
		
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setDefaultTextEncodingName("gbk");
		webView.getSettings().setUserAgentString(UserAgentPool.randomUserAgent());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		webView.setWebViewClient(new WebDialogViewClient(this));
		webView.setWebChromeClient(new WebDialogChromeClient(this));
	}

	/**
	 * Only the first down event of a back press, with history present, goes back and is consumed;
	 * any other back event clears lastUrl and falls to default handling, which may close the
	 * dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0 && webView.canGoBack()) {
				lastUrl = webView.getUrl();
				webView.goBack();
				return true;
			}
			lastUrl = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
