/*
 * Handles the login and disconnect buttons of the internet-tips dialog from checkConnectedNetwork.
 * The choice is stored in fragment.lastAction so that DialogDismissListener can report it when the
 * dialog closes.
 */
package com.drarivik.kwifi.fragment;

import android.view.View;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.SecurityDialogs;
import com.drarivik.kwifi.utils.WifiHelper;

import mianfei.wifi.zhushou.best.R;

/**
 * Buttons of the login-tips dialog. status is the internet status that opened it.
 */
final class LoginDialogListener implements View.OnClickListener {

    final WifiListFragment fragment;
    final int status;
    final String ssid;

    LoginDialogListener(WifiListFragment wifiListFragment, int status, String ssid) {
        fragment = wifiListFragment;
        this.status = status;
        this.ssid = ssid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                // Status 4 or 8 opens the portal for ssid, passing true only for 8, and records
                // action 1. Status 6 or 7 shows the security dialog, whose button disables the
                // current network, and leaves lastAction unchanged. Any other status only records
                // action 5.
                if (status == 4 || status == 8) {
                    WifiHelper.openPortal(KWifiApplication.getInstance(), ssid, status == 8);
                    fragment.lastAction = 1;
                } else if (status == 6 || status == 7) {
                    SecurityDialogs.showSecurityDialog(fragment.getActivity(), new ReconnectClickListener(this));
                } else {
                    fragment.lastAction = 5;
                }
                break;
            case R.id.button_disconnect:
                // Status 4 calls forgetCurrentNetwork, and every other status calls
                // disableCurrentNetwork; both record action 2.
                if (status == 4) {
                    KWifiManager.getInstance().forgetCurrentNetwork();
                } else {
                    KWifiManager.getInstance().disableCurrentNetwork();
                }
                fragment.lastAction = 2;
                break;
        }
    }

}
