/*
 * Callback fired after the user agrees in the mobile-data prompt, right after mobile data is
 * enabled.
 */
package com.drarivik.kwifi.widget;

public interface ChinaNetCallback {
	void onConfirmed();
}
