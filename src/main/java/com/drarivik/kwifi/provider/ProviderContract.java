/*
 * Base holder for provider uris; its defaultUri is always null.
 */
package com.drarivik.kwifi.provider;

import android.net.Uri;

public class ProviderContract {
    public static final Uri defaultUri = null;
}
