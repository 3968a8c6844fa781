package com.drarivik.kwifi.fragment;

import android.os.CountDownTimer;

import mianfei.wifi.zhushou.best.R;

final class CodeCountDownTimer extends CountDownTimer {
    final RegisterFragment fragment;

    public CodeCountDownTimer(RegisterFragment registerFragment) {
        // Runs for 60 s and ticks every 1 s; the label shows whole seconds left, e.g. 59000 ms
        // shows 59.
        super(60000, 1000);
        fragment = registerFragment;
    }

    @Override
    public void onFinish() {
        // Reached on normal expiry and also when SendCodeTask calls it after a failed send.
        fragment.getCodeButton.setEnabled(true);
        fragment.getCodeButton.setText(R.string.get_authenticode);
        fragment.codeSending = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.codeSending = true;
        // A tick can arrive after the fragment is detached, and getString needs an attached
        // fragment.
        if (fragment.getCodeButton != null && fragment.isAdded()) {
            fragment.getCodeButton.setText(fragment.getString(R.string.authenticode_sended, millisUntilFinished / 1000));
        }
    }
}
