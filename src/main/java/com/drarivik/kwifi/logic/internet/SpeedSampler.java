package com.drarivik.kwifi.logic.internet;

import android.net.TrafficStats;

import java.util.Date;

/**
 * Loops forever; an interrupt only cuts one sleep short.
 */
final class SpeedSampler extends Thread {

	final NetworkSpeedMonitor monitor;

	public SpeedSampler(NetworkSpeedMonitor ins) {
		monitor = ins;
	}

	@Override
	public final void run() {
		while (true) {
			long time = new Date().getTime();
			long bytes = TrafficStats.getTotalRxBytes();
			long t = time - monitor.lastTime;
			long b = bytes - monitor.lastBytes;
			// Intervals under 50 ms are skipped to avoid dividing by tiny times. A negative byte
			// delta is dropped without moving the baseline.
			if ((t >= 50) && (b >= 0)) {
				monitor.lastTime = time;
				monitor.lastBytes = bytes;
				// Example: 120,000 bytes over 1000 ms gives 120,000 B/s.
				long Speed = (b * 1000) / t;
				NetworkSpeedMonitor.totalDuration += t;
				NetworkSpeedMonitor.totalBytes += b;
				if (Speed > NetworkSpeedMonitor.peakSpeed) {
					NetworkSpeedMonitor.peakSpeed = Speed;
				}
				NetworkSpeedMonitor.currentSpeed = Speed;
			}
			try {
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
