package com.drarivik.kwifi.fragment;

import android.view.View;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.SecurityDialogs;
import com.drarivik.kwifi.utils.WifiHelper;

import mianfei.wifi.zhushou.best.R;

/**
 * Buttons of the login-tips dialog. networkType is the internet status that opened it.
 */
final class LoginDialogListener implements View.OnClickListener {

    final WifiListFragment fragment;
    final int networkType;
    final String ssid;

    LoginDialogListener(WifiListFragment wifiListFragment, int status, String name) {
        fragment = wifiListFragment;
        networkType = status;
        ssid = name;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                // Statuses 4 and 8 open the portal, with the third argument true for 8. Statuses 6
                // and 7 show the security dialog, and the rest record action 5.
                if (networkType == 4 || networkType == 8) {
                    WifiHelper.openPortal(KWifiApplication.getInstance(), ssid, networkType == 8);
                    fragment.lastAction = 1;
                } else if (networkType == 6 || networkType == 7) {
                    SecurityDialogs.showSecurityDialog(fragment.getActivity(), new ReconnectClickListener(this));
                } else {
                    fragment.lastAction = 5;
                }
                break;
            case R.id.button_disconnect:
                // Status 4 forgets the network, others only disable it. Both record action 2.
                if (networkType == 4) {
                    KWifiManager.getInstance().forgetCurrentNetwork();
                } else {
                    KWifiManager.getInstance().disableCurrentNetwork();
                }
                fragment.lastAction = 2;
                break;
        }
    }

}
