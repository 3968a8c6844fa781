/*
 * Listener for signal, connection, speed and state changes, each passed as integer levels or
 * values.
 */
package com.drarivik.kwifi.widget;

public interface WifiStateListener {

	void onSignalChanged(int signal);

	void onConnectionChanged(boolean isConnected, int level,
			int alphaValue);

	void onSpeedChanged(int level);

	void onStateChanged(int level);
}
