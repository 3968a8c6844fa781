/*
 * Listener added to KWifiMonitor in onActivityCreated. When an update begins while the fragment is
 * not in the foreground and the active network's SSID, without quotes, passes
 * WifiHelper.isChinaNet, it starts the ChinaNetManager background task; end does nothing.
 */
package com.drarivik.kwifi.fragment;

import android.net.wifi.WifiInfo;

import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.UpdateCallback;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.widget.ChinaNetManager;

final class WifiUpdateCallback implements UpdateCallback {

    final WifiListFragment fragment;

    WifiUpdateCallback(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void begin() {
        if (!fragment.isForeground) {
            WifiInfo connected = KWifiManager.getInstance().getActiveWifiInfo();
            if (connected != null && WifiHelper.isChinaNet(TextUtil.stripQuotes(connected.getSSID())))
                ChinaNetManager.getInstance().startBackgroundTask();
        }
    }

    @Override
    public void end() {

    }

}
