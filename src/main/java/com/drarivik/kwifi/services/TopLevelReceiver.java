/*
 * Registered by KWifiService for ACTION_TOP_LEVEL. A broadcast with the toplevel extra set to true
 * triggers reportServiceAlive, which may report and restarts the hourly timer. A missing extra
 * counts as false.
 */
package com.drarivik.kwifi.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kwifi.interfaces.KWiFiActions;

final class TopLevelReceiver extends BroadcastReceiver {
    final KWifiService service;

    TopLevelReceiver(KWifiService service) {
        this.service = service;
    }

    public final void onReceive(Context context, Intent intent) {
        if (KWiFiActions.ACTION_TOP_LEVEL.equals(intent.getAction()) && intent.getBooleanExtra("toplevel", false)) {
            this.service.reportServiceAlive();
        }
    }
}
