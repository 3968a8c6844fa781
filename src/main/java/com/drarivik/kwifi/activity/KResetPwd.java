/*
 * Password-reset screen: loads a fixed reset page in a JavaScript-enabled WebView under a
 * back-button title bar, using the same layout as CommonWebActivity.
 */
package com.drarivik.kwifi.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mianfei.wifi.zhushou.best.R;

public class KResetPwd extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		initBackButton(R.string.string_resetpwd);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl("http://i.company.example/forget?act=forget");
		webView.setWebViewClient(new ResetPwdWebViewClient());
	}

	private class ResetPwdWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link the page follows inside this WebView.
			return false;
		}
	}
}
