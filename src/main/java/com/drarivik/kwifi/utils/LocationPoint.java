package com.drarivik.kwifi.utils;

/**
 * @desc : 经纬度信息
 */
public final class LocationPoint {
    //经度
    int longitude;

    //纬度
    int latitude;
}
