package com.drarivik.kwifi.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the get-code and register buttons in step with the phone field.
 */
final class PhoneTextWatcher implements TextWatcher {
    final RegisterFragment fragment;

    PhoneTextWatcher(RegisterFragment registerFragment) {
        fragment = registerFragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null || TextUtils.isEmpty(s.toString())) {
            fragment.getCodeButton.setEnabled(false);
        } else {
            // A non-empty phone enables get-code only while no countdown is running.
            fragment.getCodeButton.setEnabled(!fragment.codeSending);
        }

        // Register needs all three fields non-empty; phone format, password length and code length
        // are checked only on click.
        if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(fragment.pwdEdit.getText().toString())
                || TextUtils.isEmpty(fragment.authCodeEdit.getText().toString())) {
            fragment.registerButton.setEnabled(false);
        } else {
            fragment.registerButton.setEnabled(true);
        }
    }
}
