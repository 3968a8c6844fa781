/*
 * Builds Apache HttpClient instances that all share one lazily created thread-safe connection pool
 * and scheme registry, both held in static fields. Each createClient call rebuilds the connection
 * parameters and creates the registry and pool on first use only. It then prunes expired and idle
 * pooled connections and wraps the pool in a new DefaultHttpClient whose keep-alive time is read
 * from each response. HTTPS connections use the socket factory from TrustAllSslSocketFactory,
 * which is handed an empty key store.
 */
package com.dallario.wifi.api.session;

import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public final class HttpClientFactory {

	/**
	 * Every createParams call overwrites this field, but the pool keeps the parameters from the
	 * first call, because later calls skip building it.
	 */
	private static HttpParams httpParams;
	private static ClientConnectionManager connectionManager;
	private static SchemeRegistry schemeRegistry;

	private static HttpParams createParams() {
		httpParams = new BasicHttpParams();
		// Pool limits are up to 800 connections in total and 400 per route, with up to 60000 ms to
		// wait for a free pooled connection; connect and read timeouts are 10000 ms each.
		ConnManagerParams.setMaxTotalConnections(httpParams, 800);
		ConnManagerParams.setTimeout(httpParams, 60000);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		return httpParams;
	}

	public static HttpClient createClient() {
		createParams();

		SSLSocketFactory trustAllSslSocketFactory = createSslSocketFactory();

		// The registry and the pool are created once per process and reused by every client built
		// afterwards.
		if (schemeRegistry == null) {
			schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", trustAllSslSocketFactory, 443));
		}

		if (connectionManager == null) {
			connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		}

		// Before the shared pool is handed to a new client, connections past their keep-alive and
		// those idle for over 30 seconds are closed.
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(30, TimeUnit.SECONDS);

		DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, createParams());

		// Reads the timeout parameter of the Keep-Alive header in seconds and returns
		// milliseconds, so "timeout=5" gives 5000. A non-numeric value is printed and skipped, and
		// with no usable value the result is 30000 ms.
		httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
				while (it.hasNext()) {
					HeaderElement he = it.nextElement();
					String param = he.getName();
					String value = he.getValue();
					if (value != null && param.equalsIgnoreCase("timeout")) {
						try {
							return Long.parseLong(value) * 1000;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				return 30 * 1000;
			}
		});

		return httpClient;
	}

	private static SSLSocketFactory createSslSocketFactory() {
		SSLSocketFactory trustAllSslSocketFactory = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream yields an empty key store; if any step throws, the stack
			// trace is printed and null is returned.
			trustStore.load(null, null);
			trustAllSslSocketFactory = TrustAllSslSocketFactory.getInstance(trustStore);
			trustAllSslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trustAllSslSocketFactory;
	}
}
