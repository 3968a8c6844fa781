/*
 * Reads device facts from Android system services: the screen size, a coarse network type code and
 * the Wi-Fi gateway address. parseScreenInfo fills the two static size fields that getScreenWidth
 * and getScreenHeight return, so it must be called with a Context first; until then the getters
 * log an error and return 0. The size is stored in the display's rotation-0 orientation by
 * swapping width and height when the display is turned 90 or 270 degrees. The network and gateway
 * methods query their services on every call and keep no state.
 */
package com.drarivik.kwifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 手机信息工具类.
 * 
 */
public final class PhoneInfoUtils {

    /**
     * 屏幕宽度.
     */
    private static int screenWidth = 0;

    /**
     * 屏幕高度.
     */
    private static int screenHeight = 0;

    /**
     * 获取手机宽高.
     * @param context Context
     */
    @SuppressWarnings({
            "unused", "unchecked", "rawtypes"
    })
    public static void parseScreenInfo(Context context) {

        // 如果已经有高宽，不处理
        if (screenHeight > 0 || screenHeight > 0) {
            // Only screenHeight is checked; once a positive height is stored, later calls keep the
            // cached sizes even if the display has changed.
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        try {
            // If looking up or invoking getRotation by reflection throws, the catch falls back to
            // getOrientation and compares it against the same Surface.ROTATION_* constants.
            Method getRotation = Display.class.getMethod("getRotation");
            int rotation = Integer.parseInt(getRotation.invoke(display).toString());

            // 判断目标设备的屏幕方向，获取真实的宽高
            if (Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            } else {
                // Example: a 1080x1920 panel held in landscape reports width 1920 and height 1080,
                // and the swap stores 1080 and 1920 again.
                screenWidth = display.getHeight();
                screenHeight = display.getWidth();
            }

        } catch (Exception e) {
            if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270) {
                screenWidth = display.getHeight();
                screenHeight = display.getWidth();
            } else {
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }

        }

    }

    /**
     * 获取屏幕宽度.
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        if (screenWidth == 0) {
            Log.e("PhoneInfoUtils", "您需要调用 parseScreenInfo()后才能获得宽度");
        }
        return screenWidth;
    }

    /**
     * 获取屏幕高度.
     * @return 屏幕高度
     */
    public static int getScreenHeight() {
        if (screenHeight == 0) {
            Log.e("PhoneInfoUtils", "您需要调用 parseScreenInfo()后才能获得高度");
        }
        return screenHeight;
    }

    /**
     * 获取网络类型.
     * @param context Context
     * @return -1表示无网络，0表示wifi，1表示移动网络接入点，2表示cmnet，3表示wap
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 如果当前设备不支持上网
        if (tm == null) {
            return netType;
        }
        if (netInfo == null) {
            return -1;
        }

        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = 0; // 0表示wifi
        } else if (netInfo.getExtraInfo() == null) {
            netType = 1;
        } else if (netInfo.getExtraInfo() != null
                && netInfo.getExtraInfo().toLowerCase(Locale.getDefault()).contains("wap")) {
            // The wap test runs before the cmnet test and uses contains, so "cmwap" yields 3;
            // cmnet must equal the whole lowercased string, so "CMNET" gives 2 but "cmnet2" falls
            // through to 1.
            netType = 3; // 3表示wap
        } else if (netInfo.getExtraInfo() != null
                && netInfo.getExtraInfo().toLowerCase(Locale.getDefault()).equals("cmnet")) {
            netType = 2; // 2表示cmnet
        } else {
            netType = 1; // 1表示移动网络接入点
        }

        return netType;
    }

    /**
     * 获取网关IP.
     * @param context Context
     * @return 网关IP
     */
    public static String getGatewayIp(Context context) {
        // Stays null when there is no Wi-Fi service or no DHCP info.
        String gate = null;
        WifiManager wifiMng = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMng != null) {
            DhcpInfo dhcpInfo = wifiMng.getDhcpInfo();
            if (dhcpInfo != null) {
                int gateway = dhcpInfo.gateway;
                // DhcpInfo.gateway holds the IPv4 address with the first octet in the lowest byte,
                // so octets are read from low to high: 0x0101A8C0 becomes 192.168.1.1.
                int a = gateway & 0xFF;
                int b = (gateway >> 8) & 0xFF;
                int c = (gateway >> 16) & 0xFF;
                int d = (gateway >> 24) & 0xFF;
                gate = a + "." + b + "." + c + "." + d;
            }

        }

        return gate;
    }

}
