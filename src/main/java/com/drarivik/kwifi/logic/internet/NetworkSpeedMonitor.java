/*
 * Measures received-traffic speed from the device-wide TrafficStats counter. The constructor
 * records a baseline and starts a SpeedSampler thread, which updates the static counters below and
 * the instance baseline about once a second. The static getters only read what the sampler last
 * wrote.
 */
package com.drarivik.kwifi.logic.internet;

import android.net.TrafficStats;

import java.util.Date;

public final class NetworkSpeedMonitor {

	static long peakSpeed = 0;
	static long currentSpeed = 0;
	static long totalDuration = 0;
	static long totalBytes = 0;
	private static NetworkSpeedMonitor instance;
	private final String tag = "KNetworkSpeed";
	long lastTime = 0;
	long lastBytes = 0;

	public NetworkSpeedMonitor () {
		lastTime = new Date().getTime();
		lastBytes = TrafficStats.getTotalRxBytes();
		(new SpeedSampler(this)).start();
	}

	public static synchronized NetworkSpeedMonitor getInstance() {
		if (null == instance) {
			instance = new NetworkSpeedMonitor();
		}
		return instance;
	}

	public final void reset() {
		// Moving the baseline to now makes the next sample measure only traffic received after the
		// reset.
		lastTime = new Date().getTime();
		lastBytes = TrafficStats.getTotalRxBytes();
		peakSpeed = 0;
		currentSpeed = 0;
		totalDuration = 0;
		totalBytes = 0;
	}

	public static boolean isSupported() {
		boolean ret = TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED;
		return ret;
	}

	public static int getCurrentSpeed() {
		return (int)currentSpeed;
	}

	public static int getAverageSpeed() {
		int rc = 0;
		if (0 != totalDuration) {
			// Bytes per second over all sampled time: 5000 bytes over 2000 ms gives 2500, and with
			// no sample yet it returns 0.
			rc = (int)(totalBytes * 1000 / totalDuration);
		}
		return rc;
	}
}
