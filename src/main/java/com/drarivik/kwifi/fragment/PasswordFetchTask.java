package com.drarivik.kwifi.fragment;

import android.os.AsyncTask;

import com.drarivik.kwifi.logic.ApStatReporter;
import com.drarivik.kwifi.viewdata.KWiFiItem;

/**
 * KWiFi项目
 * <p>
 * 描述:将所选WiFi的信息上报并返回结果
 */
public final class PasswordFetchTask extends AsyncTask<KWiFiItem, Void, String> {

    final WifiListFragment owner;

    public PasswordFetchTask(WifiListFragment wifiListFragment) {
        owner = wifiListFragment;
    }

    @Override
    protected String doInBackground(KWiFiItem... params) {
        // Only the first item is used; calling execute with no items throws
        // ArrayIndexOutOfBoundsException.
        KWiFiItem item = params[0];
        return ApStatReporter.reportStat(item.getSsid(),item.getBssid());
    }
}
