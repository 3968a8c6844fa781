package com.drarivik.kwifi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.drarivik.util.log.Logger;

import java.util.List;

/**
 * Process-wide singleton. The first caller's context holds the scan receiver registration for the
 * object's whole life.
 */
public final class WifiScanner {

	Object lock;
	private Context context;
	private static WifiScanner instance = null;
	private WifiManager wifiManager = null;
	private static BroadcastReceiver scanReceiver = null;
	/**
	 * False while a scan started here is outstanding. Only in that state does the receiver wake a
	 * waiter.
	 */
	boolean resultsReady = true;

	private WifiScanner(Context context) {
		this.context = context;
		lock = new Object();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		scanReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// if resultsReady is true, this Intent is a system wifi scan
				// ready notification, but not our startScan forcement, ignore it
				if (!resultsReady && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					synchronized (lock) {
						resultsReady = true;
						// notify wakes only one waiting refreshWifi caller.
						lock.notify();
					}
				}
			}
		};

		this.context.registerReceiver(scanReceiver, filter);
	}

	public synchronized static WifiScanner getInstance(Context context) {
		if (instance == null) {
			instance = new WifiScanner(context);
		}
		return instance;
	}

	/**
	 * Clears resultsReady without waiting, and the next results broadcast sets it back. Always
	 * returns 0.
	 */
	public int startScan() {
		resultsReady = false;
		wifiManager.startScan();
		return 0;
	}

	public int markResultsReady() {
		resultsReady = true;
		return 0;
	}

	// with strict set, a fresh scan is started and awaited for up to five seconds first
	public List<ScanResult> getScanResults(boolean strict) {
		if (strict) {
			refreshWifi();
		}
		return wifiManager.getScanResults();
	}

	/**
	 * Returns true once startScan is accepted, even if five seconds pass with no results.
	 */
	private boolean refreshWifi() {
		boolean scanStarted = false;
		Logger.warn("KWifiEnumerator", "RefreshWiFi Begin");
		// The flag is cleared before the scan starts, so a results broadcast that comes before
		// the wait below still sets it, and the wait is then skipped.
		resultsReady = false;
		if (!wifiManager.startScan()) {
			Logger.warn("KWifiEnumerator", "RefreshWiFi Failed");
		} else {
			scanStarted = true;
			synchronized (lock) {
				try {
					if (!resultsReady)
						lock.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logger.warn("KWifiEnumerator", "RefreshWiFi Complete");
		}
		return scanStarted;
	}
}
