/*
 * Single-method callback for log text, implemented by FileLogger.
 */
package com.dallario.wifi;

public interface LogListener {
	void onLog(String log);
}
