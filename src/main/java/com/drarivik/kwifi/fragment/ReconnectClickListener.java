/*
 * Button handler for the security dialog that LoginDialogListener opens for statuses 6 and 7. A
 * click disables the current network through KWifiManager; the parent listener is only held.
 */
package com.drarivik.kwifi.fragment;

import android.view.View;

import com.drarivik.kwifi.logic.KWifiManager;

final class ReconnectClickListener implements View.OnClickListener {

    final LoginDialogListener parent;

    ReconnectClickListener(LoginDialogListener loginDialogListener) {
        parent = loginDialogListener;
    }

    @Override
    public void onClick(View view) {
        KWifiManager.getInstance().disableCurrentNetwork();
    }

}
