package com.drarivik.kwifi.widget;

/**
 * Receiver for signal, connection, speed and state changes.
 */
public interface WifiStateListener {

	void onSignalChanged(int signalLevel);

	void onConnectionChanged(boolean isConnect, int internetState,
			int internetSpeedLevel);

	void onSpeedChanged(int speed);

	void onStateChanged(int newState);
}
