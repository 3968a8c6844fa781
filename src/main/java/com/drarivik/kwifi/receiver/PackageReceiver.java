/*
 * On a package-removed broadcast, initializes and starts KInfocReporter with the application
 * context and reports the mwifi_install event with reinstall set to 1, then logs it. Other actions
 * do nothing.
 */
package com.drarivik.kwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.logic.KWifiApplication;

import java.util.HashMap;
import java.util.Map;

public class PackageReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Init comes before start, the same order KWifiService.onCreate uses before any
            // report.
            KInfocReporter.init(KWifiApplication.getInstance().getApplicationContext());
            KInfocReporter.start(KWifiApplication.getInstance().getApplicationContext());
            Map<String, String> map = new HashMap<>();
            map.put("reinstall", "1");
            KInfocReporter.report(map, "mwifi_install", false);
            Logger.debug("install", "reinstall");
        }
    }
}
