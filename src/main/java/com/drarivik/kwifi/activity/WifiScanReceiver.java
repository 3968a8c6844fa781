package com.drarivik.kwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast, passes targetBssid's signal level to the scan fragment and starts another
 * scan. Scans keep chaining for as long as the fragment exists.
 */
final class WifiScanReceiver extends BroadcastReceiver {
  final VerifyWifiMasterActivity activity;

  WifiScanReceiver(VerifyWifiMasterActivity paramVerifyWifiMasterActivity) {
    this.activity = paramVerifyWifiMasterActivity;
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent) {
    // Once scanFragment is null, no new scan is started, and the scan loop ends.
    if (this.activity.scanFragment != null) {
      int i = this.activity.getSignalLevel(this.activity.targetBssid);
      this.activity.scanFragment.onSignalChanged(i);
      this.activity.wifiManager.startScan();
    }
  }
}
