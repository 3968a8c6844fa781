/*
 * Makes every link the WebView is asked to open load in that same WebView, returning true so the
 * load counts as handled.
 */
package com.drarivik.kwifi.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ResetPwdWebViewClient extends WebViewClient {

	final KResetPwd activity;

	ResetPwdWebViewClient(KResetPwd activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
