/*
 * Starts KWifiService on every broadcast it receives; the intent's action is not checked, so its
 * registration alone decides when it runs.
 */
package com.drarivik.kwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.kwifi.services.KWifiService;

public class BootReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, KWifiService.class));
    }
}
