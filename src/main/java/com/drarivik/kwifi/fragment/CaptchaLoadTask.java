/*
 * Fetches a captcha bitmap from the login fragment's PageStore in the background. It then hides
 * the loading layout, shows the captcha image, and either sets the new bitmap or shows a failure
 * toast when the fetch returned null.
 */
package com.drarivik.kwifi.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.drarivik.kwifi.utils.ToastUtil;

final class CaptchaLoadTask extends AsyncTask<Boolean, Object, Object> {
	final LoginFragment loginFragment;

	CaptchaLoadTask(LoginFragment loginFragment) {
		this.loginFragment = loginFragment;
	}

	@Override
	protected final Object doInBackground(Boolean[] params) {
		return this.loginFragment.userLogic.getCaptcha();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		// On a null bitmap, the image keeps its previous content and a toast is shown.
		this.loginFragment.loadingLayout.setVisibility(View.GONE);
		// The image is shown even on failure, so the user can tap it, which LoginFragment maps to
		// another captcha load.
		this.loginFragment.codeImage.setVisibility(View.VISIBLE);
		if (bitmap != null) {
			this.loginFragment.codeImage.setImageBitmap(bitmap);
		} else {
			ToastUtil.showToast(this.loginFragment.getActivity(), "获取验证码失败");
		}
		super.onPostExecute(bitmap);
	}
}
