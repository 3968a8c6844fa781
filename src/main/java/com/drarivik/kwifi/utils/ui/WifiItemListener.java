package com.drarivik.kwifi.utils.ui;

import android.view.View;

import com.drarivik.kwifi.viewdata.KWiFiItem;

public interface WifiItemListener {

    /**
     * item is null when the empty-group banner was clicked.
     */
    void onItemClick(View view, KWiFiItem item);

    void onItemLongClick(KWiFiItem item);
}
