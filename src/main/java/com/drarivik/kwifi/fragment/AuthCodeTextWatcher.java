package com.drarivik.kwifi.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Applies the same three-field rule as PhoneTextWatcher, seen from the code field; the 4-character
 * length is checked only on click.
 */
final class AuthCodeTextWatcher implements TextWatcher {
    final RegisterFragment fragment;

    AuthCodeTextWatcher(RegisterFragment registerFragment) {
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
        if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(fragment.phoneEdit.getText().toString())
                || TextUtils.isEmpty(fragment.pwdEdit.getText().toString())) {
            fragment.registerButton.setEnabled(false);
        } else {
            fragment.registerButton.setEnabled(true);
        }
    }
}
