/*
 * Mutable status record tied to one KWiFiItem and stamped with its creation time. Callers read and
 * write its public fields directly, with no checks.
 */
package com.drarivik.kwifi.viewdata;

public final class WifiItemState {

    public WifiItemState(KWiFiItem kwifiitem) {
        wifi = kwifiitem;
        // Wall-clock milliseconds; every status flag starts false, and ipAddress and linkSpeed
        // default to 0.
        createdTime = System.currentTimeMillis();
        authenticated = false;
        manual = false;
        userInputPassword = false;
        paused = false;
        poorLink = false;
        retried = false;
    }

    public boolean manual;
    public boolean authenticated;
    /**
     * Subtract this value from System.currentTimeMillis to get the record's age in milliseconds.
     */
    public long createdTime;
    public boolean paused;
    public boolean userInputPassword;
    public boolean retried;
    public boolean poorLink;
    public int ipAddress;
    public int linkSpeed;
    public KWiFiItem wifi;
}
