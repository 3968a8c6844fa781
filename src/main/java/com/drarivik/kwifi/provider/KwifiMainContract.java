/*
 * Holds the content uri for the provider's kwifi_main table, matched as code 1.
 */
package com.drarivik.kwifi.provider;

import android.net.Uri;

public final class KwifiMainContract extends ProviderContract {
    public static final Uri kwifiMainUri = Uri.parse("content://" + "com.drarivik.kwifi.provider" + "/kwifi_main");
}
