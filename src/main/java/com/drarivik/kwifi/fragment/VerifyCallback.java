package com.drarivik.kwifi.fragment;

/**
 * 状态回调的接口
 */
public interface VerifyCallback {
    /**
     * @param rssi 信号值
     */
    void onRssiChanged(int rssi);

    void onEnabledChanged(boolean enabled);

    void onSecureChanged(boolean secure);

    void onConnectedChanged(boolean connected);

    /**
     * The step callbacks take no arguments; which method is called tells the step.
     */
    void onStepOne();

    void onStepTwo();

    void onStepThree();

    void onFinished();
}
