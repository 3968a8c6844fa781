/*
 * Value listener that WifiListFragment sets on the detail layout; it turns index/value pairs from
 * the detail into changes on the list and the header.
 */
package com.drarivik.kwifi.fragment;

import com.drarivik.kwifi.widget.SpeedChangeListener;

final class SpeedListener implements SpeedChangeListener {

    final WifiListFragment fragment;

    SpeedListener(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void onValueChanged(int index, int value) {
        // Index 1 with value 999 stops the pull refresh, index 5 resets the header progress, and
        // index 6 sets the header speed level to value. Index 2 and all other indexes do nothing.
        if (index == 1) {

             if (value == 999)
                 fragment.wifiListView.setRefreshing(false);
        } else {
            if (index == 2) {

            } else {
                if (index == 5)
                    fragment.connectLayout.resetProgress();
                else if (index == 6)
                    fragment.connectLayout.setSpeedLevel(value);
            }
        }
    }
}
