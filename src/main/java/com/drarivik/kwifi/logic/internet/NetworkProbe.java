/*
 * Two reachability probes that return small integer codes instead of throwing. checkHttp fetches a
 * URL and sorts the reply by status and body, and ping runs the system ping binary once and looks
 * for a reply line. Both catch every exception and turn it into a code, so callers only branch on
 * the returned value.
 */
package com.drarivik.kwifi.logic.internet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.drarivik.util.log.Logger;

public final class NetworkProbe {

	// Returns 1 if the URL answers "0\n", 3 for other answers or redirects,
	// 2 on timeout, 4 for other status codes and -1 on errors.
	public static int checkHttp(String addr, int timeout) {
		// Starts at 3, so a 200 whose body is not exactly "0\n" and a 301 or 302 both return 3
		// through the early returns. Any other status leaves the try and reaches the 4 at the end.
		int code = 3;
		HttpGet get = new HttpGet(addr);
		DefaultHttpClient httpClient = null;
		try {
			HttpParams params = get.getParams();
			// The caller's timeout limits only connecting, while reading is capped separately at
			// 3000 ms, and either timeout returns 2.
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, 3000);
			// Redirects are not followed, so a 301 or 302 reaches the status checks below instead
			// of the target page.
			params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
			get.setHeader("Accept", "*/*");
			get.setHeader("User-Agent", "kwifi Safari");

			httpClient = new DefaultHttpClient(params);
			HttpResponse response = httpClient.execute(get);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				String r = null;
				HttpEntity et = response.getEntity();
				r = EntityUtils.toString(et);
				Logger.debug("KNetworkInfo", "http response is:" + r);
				// Example: a body of "0\n" gives 1, while "0" or "0\r\n" has the wrong length and
				// stays 3.
				if ((r != null) && (r.length() == 2) && (0 == r.compareTo("0\n"))) {
					code = 1;
				}
				return code;
			}
			else if ((response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) 
					|| (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY)){
				Logger.debug("KNetworkInfo", "It is redirect.");
				return code;
			}

			else {
				Logger.debug("KNetworkInfo", "Return Staus code:" + response.getStatusLine().getStatusCode());
			}
		} 
		catch (ConnectTimeoutException e) {
			Logger.debug("KNetworkInfo", "ConnectTimeoutException");
			return 2;
		} 
		catch (SocketTimeoutException e) {
			Logger.debug("KNetworkInfo", "SocketTimeoutException");
			return 2;
		} 
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			Logger.debug("KNetworkInfo", "HttpHostConnectException");
			return -1;
		} 
		catch (Exception e) {
			e.printStackTrace();
			Logger.debug("KNetworkInfo", "UNKNOWN");
			return -1;
		}
		finally {
			// Closes the connection, and with it any body left unread.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Logger.debug("KNetworkInfo", "DISCONNECTED");
		return 4;
	}

	public static int ping(String host, int timeout) {
		// Stays -1 when ping ends with no "bytes from" line, such as when no reply came, while 4
		// means ping could not be run or read.
		int rc = -1;
		try {
			// -c 1 sends a single packet; -w caps the run in seconds, so timeout (ms) goes in whole seconds.
			String command = "/system/bin/ping -c 1 -w " + timeout / 1000 + "  " + host;
			// With timeout 2500 the command carries -w 2, and any timeout under 1000 becomes -w 0.
			Process p = Runtime.getRuntime().exec(command);
			// Output is read only after ping has exited.
			p.waitFor();
			InputStream input = p.getInputStream();
			InputStreamReader reader = new InputStreamReader(input);
			BufferedReader breader = new BufferedReader(reader);
			String line;
			while ((line = breader.readLine()) != null) {
				Logger.debug("KNetworkInfo", line);
				if (line.contains("bytes from")) {
					rc =1;
					break;
				}
			}
			p.destroy();
		} 
		catch (IOException e) {
			e.printStackTrace();
			rc = 4;
		} 
		catch (Exception e) {
			rc = 4;
		}
		return rc;
	}
}
