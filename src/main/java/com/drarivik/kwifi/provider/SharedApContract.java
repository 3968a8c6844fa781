/*
 * Holds the content uri for the provider's shared_ap table, matched as code 3.
 */
package com.drarivik.kwifi.provider;

import android.net.Uri;

public final class SharedApContract extends ProviderContract {
    public static final Uri sharedApUri = Uri.parse("content://" + "com.drarivik.kwifi.provider" + "/shared_ap");
}
