package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.WifiAuthUtils;
import com.drarivik.kwifi.utils.WifiHelper;

import java.util.List;

/**
 * Checks a Wi-Fi password off the UI thread; the result reaches onVerifyResult on the UI thread.
 */
public class WifiVerifyTask extends AsyncTask<String, Void, Boolean> {

    private String bssid;
    private String ssid;
    private int security;
    private Activity activity;

    public WifiVerifyTask(Activity activity, String bssid, String ssid, int security) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.security = security;
        this.activity = activity;
        Logger.info("verify task ", "ssid=" + this.ssid + " bssid=" + this.bssid);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The password is the first execute argument; any further arguments are ignored.
        return verifyPassword(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // show verify result
        onVerifyResult(result);
    }

    /**
     * The argument is never null, because verifyPassword always returns true or false.
     */
    protected void onVerifyResult(Boolean result) {
        if (result) {

        }
    }

    /**
     * 密码校验
     * 
     * @return Boolean 密码正确与否
     */
    private Boolean verifyPassword(String... params) {
        // 密码不能为空
        if (params.length <= 0 || TextUtils.isEmpty(params[0])) {
            // A missing or empty password fails before any Wi-Fi state is changed.
            Logger.error("KVerificationPwd", "密码不能为空");
            return false;
        } else {
            KWifiManager wifiManager = KWifiManager.getInstance();
            // The current network is disabled first; the loop below then accepts only a Wi-Fi
            // connection that matches the requested SSID and security.
            wifiManager.disableCurrentNetwork();

            boolean verifyResult = false;
            try {
                // 查找该WiFi已保存配置的networkId
                int networkId = WifiHelper.findNetworkId(ssid, security, wifiManager.getConfiguredNetworks());
                // 是否成功添加网络配置
                boolean connectSuccess = false;
                // A return value of -1 counts as failure, and no polling is done.
                connectSuccess = (wifiManager.addNetworkWithSecurity(networkId, ssid, params[0],security, false)) != -1;
                // 是否建立连接成功
                if (connectSuccess) {
                    long time = System.currentTimeMillis();
                    // Checks every 2 s and stops once more than 20 s have passed, so there are
                    // about a dozen checks at most.
                    while (true) {
                        NetworkInfo info = wifiManager.getActiveNetworkInfo();
                        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                            // 当前已连接的 Wifi 信息
                            WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
                            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
                            int connectedId = connectedWifiInfo.getNetworkId();
                            // Stays -1 if the connected network id is not in the configured list,
                            // and is then compared as -1.
                            int realSecurity = -1;
                            if (configs != null) {
                                for (WifiConfiguration config : configs) {
                                    if (connectedId == config.networkId) {
                                        realSecurity = WifiAuthUtils.getAuthTypeFromConfig(config);
                                        break;
                                    }
                                }
                            }
                            // The first Wi-Fi connection seen decides the result; a different
                            // network gives false instead of more waiting.
                            if (WifiHelper.isSameNetwork(ssid, security, connectedWifiInfo.getSSID(),
                                    realSecurity)) {
                                verifyResult = true;
                            } else {
                                verifyResult = false;
                            }

                            break;
                        }
                        // 若连接超时，则退出循环，并置verifyResult = false
                        if (System.currentTimeMillis() - time > 20000) {
                            verifyResult = false;
                            break;
                        }
                        Thread.sleep(2000);
                    }
                } else {
                    verifyResult = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return verifyResult;
        }
    }
}
