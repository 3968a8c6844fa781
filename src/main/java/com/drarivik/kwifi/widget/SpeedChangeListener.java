package com.drarivik.kwifi.widget;

/**
 * Listener for detail-panel changes: an index saying what changed and a value that goes with it.
 */
public interface SpeedChangeListener {
	void onValueChanged(int index, int value);
}
