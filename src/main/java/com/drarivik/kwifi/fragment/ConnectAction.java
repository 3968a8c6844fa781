/*
 * Finish listener that WifiListFragment.buildHeaderView registers on the connect header. It reads
 * the fragment's controller and views directly, so it relies on wifiOperation, which is only
 * assigned at the end of onActivityCreated.
 */
package com.drarivik.kwifi.fragment;

import android.content.Intent;

import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.widget.ConnectDetailLayout;
import com.drarivik.kwifi.widget.ActionCallback;

final class ConnectAction implements ActionCallback {

    final WifiListFragment fragment;

    ConnectAction(WifiListFragment wifiListFragment) {
        fragment = wifiListFragment;
    }

    @Override
    public void onAction() {
        // For non-open-card connects it collapses the header, sets the detail's update-result
        // state, and asks for login when the current item is ChinaNet free.
        if (!fragment.wifiOperation.isCurrentOpenCard()) {
            fragment.wifiListView.hideHeader();
            fragment.detailLayout.applyState(ConnectDetailLayout.STATE_ANIMATE_UPDATE_RESULT);
            // The null check keeps getCurrentItem from being dereferenced when no item is current.
            // The login request is a bare AUTHENTICATION_REQUEST broadcast with no extras, sent
            // through the application instance rather than the fragment's activity.
            if(fragment.wifiOperation.getCurrentItem() != null && WifiHelper.isChinaNetFree(fragment.wifiOperation.getCurrentItem().wifi)){
                Intent showLogin = new Intent();
                showLogin.setAction(KWiFiActions.AUTHENTICATION_REQUEST);
                KWifiApplication.getInstance().sendBroadcast(showLogin);
            }
        } else {
            // Open-card connects only reset the header progress and leave the list header and the
            // detail state as they are.
            fragment.connectLayout.resetProgress();
        }
    }
}
