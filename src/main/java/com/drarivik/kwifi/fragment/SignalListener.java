/*
 * Receives signal readings, such as those WifiScanReceiver forwards after each scan.
 */
package com.drarivik.kwifi.fragment;

public interface SignalListener {
	void onSignalChanged(int rssi);
}
