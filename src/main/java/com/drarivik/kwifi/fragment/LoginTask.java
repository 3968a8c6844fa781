package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ServerErrorMessages;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.widget.LoadingDialog;

/**
 * Sends the login in the background. Result 1 means success, and any other value is an error code.
 */
final class LoginTask extends AsyncTask<Boolean, Object, Object> {
  LoadingDialog progressDialog;
  final LoginFragment loginFragment;

  LoginTask(LoginFragment paramLoginFragment) {
    this.loginFragment = paramLoginFragment;
  }

  @Override
  protected final Object doInBackground(Boolean[] paramArrayOfBoolean) {
    return Integer.valueOf(this.loginFragment.userLogic.login(this.loginFragment.account,
        this.loginFragment.password, this.loginFragment.captcha));
  }

  @Override
  protected final void onPostExecute(Object paramObject) {
    Integer localInteger = (Integer) paramObject;
    // On success, the account is saved as "user_id", and the activity finishes with result -1
    // (RESULT_OK).
    if (localInteger.intValue() == 1) {
      this.progressDialog.showMessageOnly("登录成功");
      PrefsUtil.saveString("user_id", this.loginFragment.account);
      this.loginFragment.getActivity().setResult(-1);
      // The success text stays up for a second; the dialog closes before the activity does.
      final Activity activity = this.loginFragment.getActivity();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          progressDialog.dismiss();
          activity.finish();
        }
      }, 1000L);
    } else {
      switch (localInteger.intValue()) {
      default:
        ToastUtil.showToast(this.loginFragment.getActivity(),
            ServerErrorMessages.getServerErrorMessage(localInteger.intValue()));
        break;
      // -45: shows the server's message, then reveals the code row and loads a captcha.
      case -45:
        ToastUtil.showToast(this.loginFragment.getActivity(),
            ServerErrorMessages.getServerErrorMessage(localInteger.intValue()));
        this.loginFragment.codeLayout.setVisibility(0);
        this.loginFragment.loadingLayout.setVisibility(0);
        this.loginFragment.codeImage.setVisibility(8);
        new CaptchaLoadTask(this.loginFragment).execute(new Boolean[0]);
        break;
      // -12: if getFailedLogins() is above 3 (e.g. 4), the toast reports wrong credentials. Otherwise it
      // asks for a captcha. Both cases load a captcha.
      case -12:
        int i = this.loginFragment.userLogic.getFailedLogins();
        String str = "需要验证码";
        if (i > 3)
          str = "登录失败，账号或密码错误";
        ToastUtil.showToast(this.loginFragment.getActivity(), str);
        this.loginFragment.codeLayout.setVisibility(0);
        this.loginFragment.loadingLayout.setVisibility(0);
        this.loginFragment.codeImage.setVisibility(8);
        new CaptchaLoadTask(this.loginFragment).execute(new Boolean[0]);
      }
      // The dialog is dismissed on every failure path after the switch.
      this.progressDialog.dismiss();
    }
    super.onPostExecute(localInteger);
  }

  @Override
  protected final void onPreExecute() {
    this.progressDialog = new LoadingDialog(this.loginFragment.getActivity());
    this.progressDialog.setMessage("正在登录...");
    this.progressDialog.show();
    // The captcha is read only when the code row is visible. Otherwise the previous value, null at
    // first, is sent.
    if (this.loginFragment.codeLayout.getVisibility() == 0)
      this.loginFragment.captcha = this.loginFragment.codeEdit.getText().toString();
    super.onPreExecute();
  }
}
