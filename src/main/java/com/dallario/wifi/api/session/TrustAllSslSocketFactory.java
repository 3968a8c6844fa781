/*
 * Creates TLS sockets for Apache HttpClient from its own SSLContext instead of the parent
 * factory's, with one lazily created shared instance. The context's only trust manager forwards
 * every client and server certificate check, and the list of accepted issuers, to the first trust
 * manager of the platform's default TrustManagerFactory. Both createSocket overrides, new and
 * layered over an existing socket, take their sockets from that context.
 */
package com.dallario.wifi.api.session;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class TrustAllSslSocketFactory extends SSLSocketFactory {
	/**
	 * Built only once by getInstance, so the key store passed on later calls is ignored. If
	 * construction throws, the trace is printed and null is returned, and the next call tries
	 * again.
	 */
	public static TrustAllSslSocketFactory instance = null;
	SSLContext sslContext = SSLContext.getInstance("TLS");

	private TrustAllSslSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// certificate checks are left to the platform's default trust manager
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore initializes the factory with the platform's default CA store; the first
		// manager it returns is cast to X509TrustManager.
		trustManagerFactory.init((KeyStore) null);
		final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

		TrustManager tm = new BaseTrustManager() {
			@Override
			public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
				systemTrustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {
				systemTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return systemTrustManager.getAcceptedIssuers();
			}
		};

		// With no key managers, the context presents no client certificate.
		sslContext.init(null, new TrustManager[]{tm}, null);
	}

	public static TrustAllSslSocketFactory getInstance(KeyStore truststore) {
		if (instance == null) {
			try {
				instance = new TrustAllSslSocketFactory(truststore);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
