package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.UrlTable;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mianfei.wifi.zhushou.best.R;

/**
 * Shows the PC tool kit page named by the "title" extra once its server answers, else the bundled
 * error page.
 */
public class KWifiToolKit extends BaseActivity {

	private static final int CHECK_TIMEOUT = 3000;
	private static final int REQUEST_PICK_FILE = 1;
	private static final String BOUNDARY = "----------------------------7d92221b604bc";

	public PackageManager packageManager;
	private WebView webView;
	private String uploadUrl;

	/**
	 * Message 11 comes from ConnectCheckThread: check_result tells whether check_url answered.
	 */
	public Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				Bundle data = msg.getData();
				if (data.getBoolean("check_result")) {
					webView.loadUrl(data.getString("check_url"));
				} else {
					webView.loadUrl("file:///android_asset/tool_error.html");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		String title = getIntent().getStringExtra("title");
		initBackButton(title);
		packageManager = getPackageManager();
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new ToolKitWebClient(this));
		new ConnectCheckThread(this, UrlTable.findUrlByName(title)).start();
	}

	/**
	 * True when url answers HTTP 200 within the timeout. It blocks, so it runs on a worker thread.
	 */
	public boolean isConnectHttpServer(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CHECK_TIMEOUT);
			conn.setReadTimeout(CHECK_TIMEOUT);
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The upload page's file input does not work in the API 19 WebView, so a picture is picked here
	 * and uploaded by onActivityResult.
	 */
	public void createUploadDialog(String url) {
		uploadUrl = url;
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(pick, "选择要传到电脑的图片"), REQUEST_PICK_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_FILE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			final Uri uri = data.getData();
			new Thread() {
				@Override
				public void run() {
					final boolean ok = upload(uri);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(KWifiToolKit.this, ok ? "上传成功" : "上传失败");
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Request: multipart POST, field "file", to the upload page URL without its #fragment. Reply:
	 * HTTP 200 on success.
	 */
	private boolean upload(Uri uri) {
		HttpURLConnection conn = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			conn = (HttpURLConnection) new URL(uploadUrl.split("#")[0]).openConnection();
			conn.setConnectTimeout(CHECK_TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ uri.getLastPathSegment() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
