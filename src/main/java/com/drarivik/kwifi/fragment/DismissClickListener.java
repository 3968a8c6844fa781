/*
 * Cancel-button handler for the password dialog from ItemActionListener; a click dismisses the
 * dialog it was built with.
 */
package com.drarivik.kwifi.fragment;

import android.view.View;

import com.drarivik.kwifi.widget.DefaultDialog;

final class DismissClickListener implements View.OnClickListener {

    final WifiListFragment fragment;
    final DefaultDialog dialog;

    DismissClickListener(WifiListFragment wifiListFragment, DefaultDialog dialog) {
        fragment = wifiListFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
