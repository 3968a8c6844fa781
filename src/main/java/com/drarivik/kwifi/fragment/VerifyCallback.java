package com.drarivik.kwifi.fragment;

/**
 * 状态回调的接口
 */
public interface VerifyCallback {
    /**
     * @param wifiState WifiManager的WIFI_STATE_*值
     */
    void onWifiStateChanged(int wifiState);

    void onCurrentConnected(boolean wasConnecting);

    void onServerListChanged(boolean updated);

    void onLocalListChanged(boolean cloudScan);

    void onConnectStarted();

    void onListChanged();

    void onCurrentCleared();

    void onInternetStateChanged();
}
