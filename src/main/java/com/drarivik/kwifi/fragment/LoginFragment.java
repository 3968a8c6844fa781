/*
 * Login screen. onActivityCreated binds the views, sets this fragment as their click listener and
 * creates an AccountClient as the PageStore. onClick routes each tap: the captcha image reloads it
 * through CaptchaLoadTask, register asks AccountActivity for fragment 3, reset-password opens a
 * web page, and the login button checks the input before starting LoginTask. The package-private
 * fields are shared with CaptchaLoadTask and LoginTask, which read the entered values and toggle
 * the captcha views.
 */
package com.drarivik.kwifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.activity.AccountActivity;
import com.drarivik.kwifi.activity.CommonWebActivity;
import com.drarivik.kwifi.logic.AccountClient;
import com.drarivik.kwifi.logic.PageStore;
import com.drarivik.kwifi.utils.ToastUtil;

import mianfei.wifi.zhushou.best.R;

public final class LoginFragment extends ChangeAwareFragment implements
		View.OnClickListener {
	private EditText phoneEdit;
	private EditText pwdEdit;
	private Button loginButton;
	private TextView registerText;
	private TextView resetPwdText;
	LinearLayout codeLayout;
	ImageView codeImage;
	EditText codeEdit;
	LinearLayout loadingLayout;
	/**
	 * Copied from the inputs on each login tap. LoginTask sends them, and on success it saves the
	 * account.
	 */
	String account;
	String password;
	/**
	 * Set by LoginTask.onPreExecute only while the captcha layout is visible. Otherwise it keeps
	 * its last value, which is null before any captcha has been entered.
	 */
	String captcha;
	PageStore userLogic;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login, container, false);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.registerText = ((TextView) getView().findViewById(R.id.textview_register));
		this.resetPwdText = ((TextView) getView().findViewById(R.id.textview_resetpwd));
		this.codeLayout = ((LinearLayout) getView().findViewById(R.id.layout_authentic_code));
		this.codeImage = ((ImageView) getView().findViewById(R.id.imageview_code));
		this.codeEdit = ((EditText) getView().findViewById(R.id.edit_authentic_code));
		this.loadingLayout = ((LinearLayout) getView().findViewById(R.id.verify_loading));
		this.phoneEdit = ((EditText) getView().findViewById(R.id.edit_phone_num));
		this.pwdEdit = ((EditText) getView().findViewById(R.id.edit_pwd));
		this.loginButton = ((Button) getView().findViewById(R.id.button_login));
		this.loginButton.setOnClickListener(this);
		this.registerText.setOnClickListener(this);
		this.resetPwdText.setOnClickListener(this);
		this.codeImage.setOnClickListener(this);
		this.userLogic = new AccountClient();
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_code:
			new CaptchaLoadTask(this).execute();
			return;
		case R.id.textview_register:
			((AccountActivity) getActivity()).showFragment(3);
			return;
		case R.id.textview_resetpwd:
			Intent intent = new Intent(getActivity(),
					CommonWebActivity.class);
			intent.putExtra("url", "http://account.example/forget?act=forget");
			intent.putExtra("title", getString(R.string.string_resetpwd));
			startActivity(intent);
			return;
		case R.id.button_login:
			this.account = this.phoneEdit.getText().toString();
			this.password = this.pwdEdit.getText().toString();
			if (TextUtils.isEmpty(this.account)
					|| TextUtils.isEmpty(this.password)) {
				ToastUtil.showToast(getActivity(), "账号或密码为空");
				return;
			} else if (this.codeLayout.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(this.codeEdit.getText().toString())) {
				ToastUtil.showToast(getActivity(), "请输入验证码");
				return;
			} else {
				new LoginTask(this).execute();
			}
			return;
		}
	}
}
