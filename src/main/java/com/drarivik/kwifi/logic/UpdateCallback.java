/*
 * Interface with two no-argument hooks, begin and end, returning nothing.
 */
package com.drarivik.kwifi.logic;

public interface UpdateCallback {
	void begin();
	void end();
}
