/*
 * Performs one HTTP request described by an HttpRequest and passes a RawResponse to the callback.
 * buildRequest picks GET for DefaultRequest and a form-encoded POST otherwise. executeRequest sets
 * 120-second timeouts, routes through the WAP proxy when only a mobile WAP link is up, reads a 200
 * body into the response (gunzipping it when the server reports gzip) and maps any exception
 * thrown while executing to status 1000. After cleanup the callback is called for 200, other
 * statuses and caught exceptions alike, on the thread that ran executeRequest.
 */
package com.dallario.wifi.request;

import android.content.Context;
import android.util.Log;

import com.dallario.wifi.FileLogger;
import com.dallario.wifi.HandsetUtil;
import com.dallario.wifi.LogListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

final class HttpRequestWorker {

	protected HttpRequest requestInfo;
	protected ResponseCallback callback;
	protected Context context;
	/**
	 * Static, so one listener is shared by every worker, and logging stays silent while it is
	 * null.
	 */
	static LogListener logListener;

	HttpRequestWorker(Context context, HttpRequest requestInfo, ResponseCallback callback) {
		this.context = context;
		this.requestInfo = requestInfo;
		this.callback = callback;
	}

	final void executeRequest() {
		RawResponse response = new RawResponse();
		HttpUriRequest httpRequest = buildRequest();
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter("http.connection.timeout", 120000);
		client.getParams().setIntParameter("http.socket.timeout", 120000);

		// A proxy is used only on mobile WAP without Wi-Fi. The address must split into exactly a
		// host and a port, as in host:8080; otherwise an error is logged and the request goes out
		// directly.
		if (HandsetUtil.isMobileWapConnected(context) && !HandsetUtil.isWifiConnected(context)) {
			String proxyAddress = HandsetUtil.getProxyAddress(context);
			String proxyIp[] = HandsetUtil.splitHostPort(proxyAddress);

			if (proxyIp == null || proxyIp.length != 2) {
				Log.e("DKF", "wap proxy setting is wrong.");
			} else {
				HttpHost proxy = new HttpHost(proxyIp[0], Integer.parseInt(proxyIp[1]));
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				Log.d("DKF", "connecting using proxy" + proxyAddress);
			}

		}

		InputStream inputStream = null;
		try {
			log("execute(httpUriRequest)");
			HttpResponse httpResponse = client.execute(httpRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			response.setStatusCode(statusCode);
			Log.d("DKF", "server response code " + statusCode + "[request-" + requestInfo.getClass().getName());
			log("server response code " + statusCode + "[request-" + requestInfo.getClass().getName());
			// Only a 200 body is read; any other status yields a response that carries just its
			// status code.
			switch (statusCode) {
				case HttpStatus.SC_OK:
					inputStream = httpResponse.getEntity().getContent();
					Header header = httpResponse.getFirstHeader("Content-Encoding");
					// Decompresses only when Content-Encoding contains gzip, ignoring case; every
					// request built here advertises gzip.
					if (header != null && header.getValue().toLowerCase().contains("gzip")) {
						inputStream = new GZIPInputStream(inputStream);
					}
					byte[] buffer = new byte[4096];
					int length;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Reads 4096-byte chunks until read returns no more bytes, holding the whole
					// body in memory.
					while ((length = inputStream.read(buffer)) > 0) {
						bos.write(buffer, 0, length);
					}
					byte[] data = bos.toByteArray();
					response.setData(data);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			log(e.getMessage());
			// 1000: request failed
			response.setStatusCode(1000);
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The stream is closed and the request aborted, so the connection is released even
			// when the body was not read.
			httpRequest.abort();
		}
		callback.onResponse(response);
	}

	private HttpUriRequest buildRequest() {
		HttpUriRequest httpRequest;
		String url = requestInfo.buildUrl();
		// Any request that is not a DefaultRequest is treated as a FormRequest. If the form entity
		// can't be built, the trace is printed and the POST is sent without a body.
		if (requestInfo instanceof DefaultRequest) {
			HttpGet getMethod = new HttpGet(url);
			getMethod.addHeader("Accept-Encoding", "gzip");
			httpRequest = getMethod;
		} else {
			FormRequest formRequest = (FormRequest) requestInfo;
			HttpPost postMethod = new HttpPost(url);
			postMethod.addHeader("Content-Type", formRequest.getContentType());
			postMethod.addHeader("Accept-Encoding", "gzip");
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formRequest.buildParams(), HTTP.UTF_8);
				postMethod.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpRequest = postMethod;
		}
		return httpRequest;
	}

	private void log(String msg) {
		if (logListener != null) {
			logListener.onLog(msg);
			Log.d("DKF", msg);
			FileLogger.getInstance().onLog(msg);
		}
	}
}
