/*
 * Cancel listener for the download progress dialog that resets the shared update manager when the
 * user cancels.
 */
package com.drarivik.kwifi.logic;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final UpdateUiHandler handler;

    ProgressCancelListener(UpdateUiHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        handler.updateManager.reset();
    }

}
