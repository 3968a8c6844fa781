package com.drarivik.kwifi.fragment;

import com.drarivik.kwifi.widget.RefreshCallback;

/**
 * Pull-to-refresh action. It enables scanning and hides list progress, which also clears resumeTime.
 */
final class RetryAction implements RefreshCallback {

    final WifiListFragment fragment;

    RetryAction(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void onAction() {
        fragment.wifiOperation.enableScanning();
        fragment.updateList(false);
    }
}
