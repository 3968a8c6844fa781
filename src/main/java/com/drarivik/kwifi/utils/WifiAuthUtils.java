/*
 * Derives an integer auth type either from a scan result's capabilities string or from a saved
 * WifiConfiguration. The codes are 0 none, 1 WEP, 2 PSK of unknown version, 3 WPA, 4 WPA2, 5 both
 * WPA and WPA2, and 6 EAP.
 */
package com.drarivik.kwifi.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.util.Log;

/**
 * @desc : 认证工具
 */
public final class WifiAuthUtils {

    /**
     * 通过wifi扫描结果获得认证类型
     *
     * @return int 认证类型值
     */
    public static int getAuthTypeFromScan(ScanResult scanResult) {
        int auth  = 0;

        // The checks are ordered: WEP wins over PSK, and PSK wins over EAP. For example,
        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives 5, and a string with both PSK and EAP gives a PSK
        // code.
        if (scanResult.capabilities.contains("WEP")) {
            auth = 1;
        } else if (scanResult.capabilities.contains("PSK")) {
            final boolean containWpa = scanResult.capabilities.contains("WPA-PSK");
            final boolean containWpa2 = scanResult.capabilities.contains("WPA2-PSK");

            if (containWpa2 && containWpa) {
                auth = 5;
            } else if (containWpa2) {
                auth = 4;
            } else if (containWpa) {
                auth = 3;
            } else {
                Log.w("AUTHENTICATION_UTILS",
                        "Received abnormal flag string: " + scanResult.capabilities);
                auth = 2;
            }
        } else if (scanResult.capabilities.contains("EAP")) {
            auth = 6;
        }
        return auth ;
    }

    /**
     * 通过wifi配置信息来获得认证类型
     *
     * @return int 认证类型值
     */
    public static int getAuthTypeFromConfig(WifiConfiguration config) {
        int auth = 0;
        // A configuration cannot tell WPA from WPA2 here, so every PSK configuration gives 2.
        if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
            auth = 2;
        } else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
            auth = 6;
        } else if (config.wepKeys[0] != null) {
            auth = 1;
        }
        return auth;
    }

}
