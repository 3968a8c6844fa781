/*
 * Group-click listener that WifiListFragment.refreshAdapter installs after expanding every group.
 * Returning true consumes the click, so the list never collapses a group.
 */
package com.drarivik.kwifi.fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * 关闭组点击事件
 */
final class GroupClickBlocker implements ExpandableListView.OnGroupClickListener {

    final WifiListFragment fragment;

    GroupClickBlocker(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                int groupPosition, long id) {
        return true;
    }
}
