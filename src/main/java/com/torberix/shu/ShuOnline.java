/*
 * Shows a remote page in a ShuWebView, taking the address from the "loadurl" intent extra or
 * falling back to a fixed start page. onCreate first wires the menu and home buttons to listeners
 * that receive this activity. It then sets zoom, wide viewport, file access, JavaScript, text
 * encoding and user agent, and attaches the web and chrome clients before the first load. The back
 * key walks the web view's history until it reaches the start page.
 */
package com.torberix.shu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.torberix.BaseActivity;
import com.torberix.R;
import com.torberix.vipimage.AppConfig;
import com.torberix.vipimage.AppSettings;

public class ShuOnline extends BaseActivity {
	ShuWebView webView;
	/** The page the store opened with, where the home button returns. */
	String homeUrl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setScreenUpdateMode(AppSettings.updMode);
		this.setScreenUpdateInterval(AppSettings.updInterval);
		String loadUrl = "http://aa.shupeng.com/";
		try {
			// A missing extras bundle or "loadurl" key throws here, and the catch falls back to
			// the start page; an empty value is replaced as well.
			loadUrl = this.getIntent().getExtras().get("loadurl").toString();
			if(loadUrl==null || loadUrl.length()==0)
			{
				loadUrl = "http://aa.shupeng.com/";
			}
		} catch (Exception e) {
			loadUrl = "http://aa.shupeng.com/";
		}
		homeUrl = loadUrl;
		setContentView(R.layout.main);
		Button btnNav = (Button) findViewById(R.id.menubtn);
		btnNav.setOnClickListener(new BackButtonListener(this));
		ImageButton btnHome = (ImageButton) findViewById(R.id.homebtn);
		btnHome.setOnClickListener(new HomeButtonListener(this));
		webView = (ShuWebView) findViewById(R.id.shuwebview);

		final WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setJavaScriptEnabled(true);
		int displayMode = AppSettings.screenDir;
		webView.requestFocus(WebView.FOCUS_DOWN);

		// GBK applies only to pages that declare no charset of their own.
		webView.getSettings().setDefaultTextEncodingName("gbk");

		webView.getSettings().setUserAgentString("API_KEY_PLACEHOLDER");
		webView.setWebViewClient(new ShuWebViewClient(this));
		webView.setWebChromeClient(new ShuWebChromeClient(this));
		webView.loadUrl(loadUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back steps through history only while there is history and the current address
			// differs from the exact default start page string; otherwise the default key handling
			// runs.
			if (webView.canGoBack()
					&& !webView.getUrl().equals("http://aa.shupeng.com/")) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.onPageResume(this);
	}
}
