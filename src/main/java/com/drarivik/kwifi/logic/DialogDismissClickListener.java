/*
 * Click listener that only dismisses the dialog it was built with; the update confirm dialog uses
 * it for its cancel button.
 */
package com.drarivik.kwifi.logic;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements View.OnClickListener {
    final UpdateUiHandler handler;
    final Dialog dialog;

    DialogDismissClickListener(UpdateUiHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
