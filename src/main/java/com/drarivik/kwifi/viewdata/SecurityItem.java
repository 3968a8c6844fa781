package com.drarivik.kwifi.viewdata;

import mianfei.wifi.zhushou.best.R;

public final class SecurityItem {

    /**
     * safe true picks the safe icon, false the danger icon.
     */
    public SecurityItem(String name, boolean safe) {
        this.name = name;
        if (safe) {
            iconRes = R.drawable.safe_icon;
        } else {
            iconRes = R.drawable.danger_icon;
        }
    }

    public String name;
    public int iconRes;
}
