/*
 * Log sink installed on PortalManager in onActivityCreated. Each portal log message is passed on
 * unchanged to the shared FileLogger instance.
 */
package com.drarivik.kwifi.fragment;

import com.dallario.wifi.FileLogger;
import com.dallario.wifi.LogListener;

final class PortalLogListener implements LogListener {
    final WifiListFragment fragment;

    PortalLogListener(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void onLog(String message) {
        FileLogger.getInstance().onLog(message);
    }
}
