package com.drarivik.kwifi.widget;

/**
 * Signal update carrying both level and raw signal values.
 */
public interface SignalChangeListener {
	void onSignalChanged(int signalLevel, int signal);
}
