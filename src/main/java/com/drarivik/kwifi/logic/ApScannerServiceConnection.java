/*
 * Keeps KWifiManager's apScanner in step with the scanner service binding: on connect the binder
 * is turned into the scanner interface, and on disconnect the field is cleared so callers see
 * null.
 */
package com.drarivik.kwifi.logic;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarivik.kwifi.aidl.KWiFiScannerStub;

final class ApScannerServiceConnection implements ServiceConnection {

    final KWifiManager manager;

    ApScannerServiceConnection(KWifiManager manager) {
        this.manager = manager;
    }

    @Override
    public final synchronized void onServiceConnected(ComponentName name, IBinder service) {
        manager.apScanner = KWiFiScannerStub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        manager.apScanner = null;
    }

}
