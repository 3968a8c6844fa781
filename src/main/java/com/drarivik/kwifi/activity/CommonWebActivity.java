/*
 * Shows a page in a WebView under a back-button title bar, taking the page address from the
 * intent's "url" extra and the title-bar text from its "title" extra.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mianfei.wifi.zhushou.best.R;

public class CommonWebActivity extends BaseActivity {
	
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		initBackButton(title);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// JavaScript is turned on for whatever page the caller passes.
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebViewClient(new CommonWebViewClient());
	}

	private class CommonWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each clicked link itself, so browsing stays
			// inside this activity instead of opening another app.
			return false;
		}
	}
}
