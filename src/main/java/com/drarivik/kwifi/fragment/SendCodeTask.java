package com.drarivik.kwifi.fragment;

import android.os.AsyncTask;

import com.drarivik.kwifi.utils.ToastUtil;

/**
 * 发送验证码的任务,若失败,则提示用户检查网络并重置倒计时
 */
final class SendCodeTask extends AsyncTask<Void, Void, Boolean> {
    final RegisterFragment fragment;

    SendCodeTask(RegisterFragment registerFragment) {
        fragment = registerFragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return sendCode();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // False also covers an exception inside sendCode. CountDownTimer.cancel does not call
        // onFinish, so it is called directly to restore the button and clear codeSending.
        if (!result) {
            ToastUtil.showToast(fragment.getActivity(), "发送验证码失败,请检查是否联网");
            fragment.countDownTimer.cancel();
            fragment.countDownTimer.onFinish();
        }
        super.onPostExecute(result);
    }

    /**
     * Any exception is swallowed and reported as false.
     */
    private Boolean sendCode() {
        boolean result = false;
        try {
            result = fragment.logic.requestSmsCode(fragment.phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
