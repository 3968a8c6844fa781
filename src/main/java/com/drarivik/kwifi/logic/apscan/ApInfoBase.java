/*
 * Holds the identity and location fields shared by KWifiInfo and SrvAPInfo.
 */
package com.drarivik.kwifi.logic.apscan;

public class ApInfoBase {
    
    public String ssid;
    public String bssid;
    public int encType;
    public int locationX;
    public int locationY;

}
