/*
 * Reports a usage event when the internet-tips dialog from WifiListFragment.checkConnectedNetwork
 * is dismissed, including the last button recorded by LoginDialogListener.
 */
package com.drarivik.kwifi.fragment;

import android.content.DialogInterface;

import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.HashMap;
import java.util.Map;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final WifiListFragment fragment;
    final int status;

    DialogDismissListener(WifiListFragment wifiListFragment, int status) {
        fragment = wifiListFragment;
        this.status = status;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Map map = new HashMap();
        // lastAction is read at dismiss time, so it is 0 if no button changed it after
        // checkConnectedNetwork reset it.
        map.put("click", "" + fragment.lastAction);
        map.put("type", "2");
        // Status 4 or 8 gives showfrom 1 and status 3 gives 2; any other status sends no showfrom
        // key.
        if (status == 4 || status == 8)
            map.put("showfrom", "1");
        if (status == 3) {
            map.put("showfrom", "2");
        }
        KInfocReporter.report(map, "mwifi_notify_click", false);
    }
}
