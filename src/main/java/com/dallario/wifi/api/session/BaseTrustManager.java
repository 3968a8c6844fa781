package com.dallario.wifi.api.session;

import javax.net.ssl.X509TrustManager;

/**
 * Base for the trust managers built in this package; subclasses implement every check.
 */
abstract class BaseTrustManager implements X509TrustManager {
}
