package com.drarivik.kwifi.fragment;

import com.drarivik.kwifi.widget.RefreshCallback;

/**
 * Pull-to-refresh action. It enables Wi-Fi and hides list progress, which also clears resumeTime.
 */
final class RetryAction implements RefreshCallback {

    final WifiListFragment fragment;

    RetryAction(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void onAction() {
        fragment.wifiOperation.enableWifi();
        fragment.updateList(false);
    }
}
