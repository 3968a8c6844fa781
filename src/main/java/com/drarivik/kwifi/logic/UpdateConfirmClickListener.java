/*
 * Confirm-button listener for the update dialog: it closes the dialog, then either installs at
 * once or opens the download progress dialog, depending on the manager state.
 */
package com.drarivik.kwifi.logic;

import android.app.Dialog;
import android.view.View;

final class UpdateConfirmClickListener implements View.OnClickListener {
    final UpdateUiHandler handler;
    final Dialog dialog;

    UpdateConfirmClickListener(UpdateUiHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // state 4: the update file is already available, install it directly
        if (4 == handler.updateManager.getState()) {
            // In this branch update runs on the click thread; the other path runs it on
            // StartDownloadThread.
            handler.updateManager.update(handler);
        } else {
            handler.showProgressDialog();
        }
    }
}
