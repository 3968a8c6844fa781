package com.drarivik.kwifi.logic.crash;

/**
 * Told by AnrMonitor when the main thread stops responding.
 */
public interface AnrListener {
    void onAnr(String pkg, long time);
}
