/*
 * A TextWatcher that turns a view on or off as its watched text changes, acting only in
 * afterTextChanged, since the other two callbacks do nothing. When the view is a Button, its text
 * color is also switched between two palette colors to match its new enabled state.
 */
package com.drarivik.kwifi.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.drarivik.kwifi.logic.KWifiApplication;

import mianfei.wifi.zhushou.best.R;

public final class ButtonEnableWatcher
        implements TextWatcher {

    public ButtonEnableWatcher(View view, int enableLength) {
        target = view;
        this.enableLength = enableLength;
    }

    // Enables the target only while the text is longer than enableLength
    @Override
    public final void afterTextChanged(Editable editable) {
        boolean enabled = true;
        // A null Editable returns before setEnabled, so the view keeps whatever state it had.
        if (editable == null) {
            return;
        }
        // With enableLength 3, a 3-character text disables the view and a 4-character text enables
        // it.
        if (editable.length() <= enableLength) {
            enabled = false;
        }
        target.setEnabled(enabled);
        if (target instanceof Button) {
            ((Button) target).setTextColor(KWifiApplication.getInstance().getResources().getColor(target.isEnabled() ? R.color.black_323232 : R.color.gray_d9d9d9));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private View target;
    private int enableLength;
}
