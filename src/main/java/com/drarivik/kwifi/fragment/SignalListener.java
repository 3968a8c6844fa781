package com.drarivik.kwifi.fragment;

/**
 * Receives signal values. VerifySecondStepFrament treats -100 as lost.
 */
public abstract interface SignalListener {
	public abstract void onSignalChanged(int rssi);
}
