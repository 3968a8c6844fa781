package com.drarivik.kwifi.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.drarivik.kwifi.utils.ToastUtil;

/**
 * Fetches a captcha bitmap in the background. The spinner is hidden and the image shown whether or
 * not the fetch worked.
 */
final class CaptchaLoadTask extends AsyncTask<Boolean, Object, Object> {
	final LoginFragment loginFragment;

	CaptchaLoadTask(LoginFragment paramLoginFragment) {
		this.loginFragment = paramLoginFragment;
	}

	@Override
	protected final Object doInBackground(Boolean[] paramArrayOfBoolean) {
		return this.loginFragment.userLogic.getCaptcha();
	}

	@Override
	protected final void onPostExecute(Object paramObject) {
		Bitmap localBitmap = (Bitmap) paramObject;
		// 8 is View.GONE and 0 is View.VISIBLE. On a null bitmap, the image keeps its previous
		// content and a toast is shown.
		this.loginFragment.loadingLayout.setVisibility(8);
		this.loginFragment.codeImage.setVisibility(0);
		if (localBitmap != null) {
			this.loginFragment.codeImage.setImageBitmap(localBitmap);
		} else {
			ToastUtil.showToast(this.loginFragment.getActivity(), "获取验证码失败");
		}
		super.onPostExecute(localBitmap);
	}
}
