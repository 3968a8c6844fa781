/*
 * Runs a login through the fragment's PageStore. onPreExecute shows a loading dialog and copies
 * the captcha when its field is visible, and doInBackground calls login with the account, password
 * and captcha. onPostExecute treats code 1 as success. Codes -45 and -12 reveal the captcha area
 * and load a new captcha, and any other code shows the server's error message for that code.
 */
package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ServerErrorMessages;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.widget.LoadingDialog;

final class LoginTask extends AsyncTask<Boolean, Object, Object> {
  LoadingDialog progressDialog;
  final LoginFragment loginFragment;

  LoginTask(LoginFragment loginFragment) {
    this.loginFragment = loginFragment;
  }

  @Override
  protected final Object doInBackground(Boolean[] params) {
    return Integer.valueOf(this.loginFragment.userLogic.login(this.loginFragment.account,
        this.loginFragment.password, this.loginFragment.captcha));
  }

  @Override
  protected final void onPostExecute(Object result) {
    Integer code = (Integer) result;
    // On success, the account is saved as "user_id", and the activity finishes with RESULT_OK.
    if (code.intValue() == 1) {
      this.progressDialog.showMessageOnly("登录成功");
      PrefsUtil.saveString("user_id", this.loginFragment.account);
      this.loginFragment.getActivity().setResult(Activity.RESULT_OK);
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
      switch (code.intValue()) {
      // Although default is listed first, Java still sends -45 and -12 to their own cases, so this
      // branch runs only for other codes.
      default:
        ToastUtil.showToast(this.loginFragment.getActivity(),
            ServerErrorMessages.getServerErrorMessage(code.intValue()));
        break;
      case -45:
        ToastUtil.showToast(this.loginFragment.getActivity(),
            ServerErrorMessages.getServerErrorMessage(code.intValue()));
        this.loginFragment.codeLayout.setVisibility(View.VISIBLE);
        // The loading layout shows and the image hides until CaptchaLoadTask swaps them back in
        // its onPostExecute.
        this.loginFragment.loadingLayout.setVisibility(View.VISIBLE);
        this.loginFragment.codeImage.setVisibility(View.GONE);
        new CaptchaLoadTask(this.loginFragment).execute();
        break;
      // -12: if getFailedLogins() is above 3 (e.g. 4), the toast reports wrong credentials. Otherwise it
      // asks for a captcha. Both cases load a captcha.
      case -12:
        int failedLogins = this.loginFragment.userLogic.getFailedLogins();
        String message = "需要验证码";
        if (failedLogins > 3)
          message = "登录失败，账号或密码错误";
        ToastUtil.showToast(this.loginFragment.getActivity(), message);
        this.loginFragment.codeLayout.setVisibility(View.VISIBLE);
        this.loginFragment.loadingLayout.setVisibility(View.VISIBLE);
        this.loginFragment.codeImage.setVisibility(View.GONE);
        new CaptchaLoadTask(this.loginFragment).execute();
      }
      // On every failure code the dialog closes here; on success it closes in the delayed runnable
      // instead.
      this.progressDialog.dismiss();
    }
    super.onPostExecute(code);
  }

  @Override
  protected final void onPreExecute() {
    this.progressDialog = new LoadingDialog(this.loginFragment.getActivity());
    this.progressDialog.setMessage("正在登录...");
    this.progressDialog.show();
    // The captcha is read here on the UI thread, since doInBackground runs off it and only
    // receives the stored string.
    if (this.loginFragment.codeLayout.getVisibility() == View.VISIBLE)
      this.loginFragment.captcha = this.loginFragment.codeEdit.getText().toString();
    super.onPreExecute();
  }
}
