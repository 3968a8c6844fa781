/*
 * Holds a shared minimum RSSI value of -100; the field is not final, so any code can change it.
 */
package com.drarivik.kwifi.utils;

/**
 * @desc : Wifi相关常量配置
 */
public final class WifiConstants {

    public static int MIN_RSSI = -100;
}
