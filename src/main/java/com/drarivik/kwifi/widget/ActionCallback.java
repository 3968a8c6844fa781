/*
 * Callback with a single no-argument hook that is called when an action fires.
 */
package com.drarivik.kwifi.widget;

public interface ActionCallback {
	void onAction();
}
