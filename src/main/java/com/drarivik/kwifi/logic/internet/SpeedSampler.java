/*
 * Background loop that turns the change in TrafficStats received bytes into a bytes-per-second
 * speed for NetworkSpeedMonitor, sampling about once a second with no exit.
 */
package com.drarivik.kwifi.logic.internet;

import android.net.TrafficStats;

import java.util.Date;

final class SpeedSampler extends Thread {

	final NetworkSpeedMonitor monitor;

	public SpeedSampler(NetworkSpeedMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		while (true) {
			long time = new Date().getTime();
			long bytes = TrafficStats.getTotalRxBytes();
			long elapsed = time - monitor.lastTime;
			long received = bytes - monitor.lastBytes;
			// A sample is skipped when under 50 ms have passed or the counter went backwards, and
			// the baseline is then kept so the next sample spans the gap.
			if ((elapsed >= 50) && (received >= 0)) {
				monitor.lastTime = time;
				monitor.lastBytes = bytes;
				// Example: 3000 bytes over 1000 ms gives 3000 bytes per second.
				long speed = (received * 1000) / elapsed;
				NetworkSpeedMonitor.totalDuration += elapsed;
				NetworkSpeedMonitor.totalBytes += received;
				if (speed > NetworkSpeedMonitor.peakSpeed) {
					NetworkSpeedMonitor.peakSpeed = speed;
				}
				NetworkSpeedMonitor.currentSpeed = speed;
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
