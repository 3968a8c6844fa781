package com.drarivik.kwifi.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.drarivik.kwifi.logic.KWifiApplication;

import mianfei.wifi.zhushou.best.R;

/**
 * Toggles a view's enabled state from text length; when the view is a Button, its text color
 * follows the new state.
 */
public final class ButtonEnableWatcher
        implements TextWatcher {

    public ButtonEnableWatcher(View view, int i) {
        target = view;
        enableLength = i;
    }

    // Enables the target only while the text is longer than enableLength
    @Override
    public final void afterTextChanged(Editable editable) {
        boolean flag = true;
        // A null editable leaves the view as it was.
        if (editable == null) {
            return;
        }
        View view = target;
        int i = editable.length();
        int j = enableLength;
        // Strictly longer is needed: with enableLength 0, empty text disables and one character
        // enables.
        if (i <= j) {
            flag = false;
        }
        view.setEnabled(flag);
        if (target instanceof Button) {
            ((Button) target).setTextColor(KWifiApplication.getInstance().getResources().getColor(target.isEnabled() ? R.color.black_323232 : R.color.gray_d9d9d9));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    private View target;
    private int enableLength;
}
