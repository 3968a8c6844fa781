/*
 * On each broadcast, reports the target BSSID's signal level to the scan fragment and starts
 * another scan, so readings keep coming. When there is no fragment, no new scan is started.
 */
package com.drarivik.kwifi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiScanReceiver extends BroadcastReceiver {
  final VerifyWifiMasterActivity activity;

  WifiScanReceiver(VerifyWifiMasterActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (this.activity.scanFragment != null) {
      int level = this.activity.getSignalLevel(this.activity.targetBssid);
      this.activity.scanFragment.onSignalChanged(level);
      this.activity.wifiManager.startScan();
    }
  }
}
