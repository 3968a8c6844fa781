package com.drarivik.kwifi.widget;

/**
 * Called by PullListView when a pull-to-refresh is released.
 */
public interface RefreshCallback {
	void onAction();
}
