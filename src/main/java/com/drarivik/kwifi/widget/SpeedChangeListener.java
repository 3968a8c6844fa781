package com.drarivik.kwifi.widget;

/**
 * Listener for speed values and the iteration they came from.
 */
public interface SpeedChangeListener {
	void onValueChanged(int speed, int formIteration);
}
