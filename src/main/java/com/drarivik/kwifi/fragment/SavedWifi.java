package com.drarivik.kwifi.fragment;

final class SavedWifi {
    final WifiListController owner;

    SavedWifi(WifiListController controller, String ssid, String bssid, int security, String password) {
        owner = controller;
        // Priority is not a constructor argument and stays -1 until the public field is set.
        priority = -1;
        this.ssid = ssid;
        this.bssid = bssid;
        this.security = security;
        this.password = password;
    }

    public int priority;
    public String ssid;
    public String bssid;
    public int security;
    public String password;

}
