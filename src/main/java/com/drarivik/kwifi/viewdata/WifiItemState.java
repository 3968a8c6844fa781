package com.drarivik.kwifi.viewdata;

public final class WifiItemState {

    public WifiItemState(KWiFiItem kwifiitem) {
        wifi = kwifiitem;
        // Wall-clock milliseconds; every status flag starts false, and sortIndex and sortKey
        // default to 0.
        createdTime = System.currentTimeMillis();
        connecting = false;
        connected = false;
        failed = false;
        expired = false;
        shared = false;
        selected = false;
    }

    public boolean connected;
    public boolean connecting;
    public long createdTime;
    public boolean expired;
    public boolean failed;
    public boolean selected;
    public boolean shared;
    public int sortIndex;
    public int sortKey;
    public KWiFiItem wifi;
}
