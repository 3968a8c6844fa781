package com.drarivik.common.receiver;

/**
 * Told by ConnectionChangedReceiver when the connection type changes.
 */
public interface OnConnectionChangedListener
	{
	void onConnectionChanged();
	}
