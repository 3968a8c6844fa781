package com.drarivik.kwifi.utils.ui;

import android.content.res.Resources;

import com.drarivik.kwifi.logic.KWifiApplication;

import mianfei.wifi.zhushou.best.R;

/**
 * Picks the list logo of a producer: a warning logo for unreal or fishing APs, else
 * logo_&lt;id&gt;, else the default logo.
 */
public final class ProducerIconUtils {

    private static ProducerIconUtils instance;

    public static synchronized ProducerIconUtils getInstance() {
        if (instance == null) {
            instance = new ProducerIconUtils();
        }
        return instance;
    }

    public static int getLogoRes(int id, boolean unreal, boolean fishing) {
        if (unreal || fishing) {
            return R.drawable.danger_icon;
        }
        Resources res = KWifiApplication.getInstance().getResources();
        int resId = res.getIdentifier("logo_" + id, "drawable", "mianfei.wifi.zhushou.best");
        return resId != 0 ? resId : R.drawable.wifi_default_logo;
    }

    public static int getProducerIcon(int id, boolean unreal, boolean fishing) {
        return getLogoRes(id, unreal, fishing);
    }
}
