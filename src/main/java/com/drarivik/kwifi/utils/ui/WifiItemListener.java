package com.drarivik.kwifi.utils.ui;

import android.view.View;

import com.drarivik.kwifi.viewdata.KWiFiItem;

public interface WifiItemListener {

    /**
     * kwifiitem is null when the empty-group banner was clicked.
     */
    public abstract void onItemClick(View view, KWiFiItem kwifiitem);

    public abstract void onItemLongClick(KWiFiItem kwifiitem);
}
