package com.drarivik.kwifi.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.kwifi.activity.AccountActivity;
import com.drarivik.kwifi.logic.AccountClient;
import com.drarivik.kwifi.logic.PageStore;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.ToastUtil;

import java.util.Random;

import mianfei.wifi.zhushou.best.R;

/**
 * 注册页面
 * <p/>
 * 完成注册功能
 */
public final class RegisterFragment extends ChangeAwareFragment implements View.OnClickListener {
    /** 手机号 */
    EditText phoneEdit;
    /** 验证码 */
    EditText authCodeEdit;
    /** 密码 */
    EditText pwdEdit;
    /** 获取验证码的按钮 */
    Button getCodeButton;
    /** 注册的按钮 */
    Button registerButton;
    /** 猎豹WiFi用户服务以及隐私政策 **/
    private TextView protocolText;
    /** 错误信息提示信息 */
    private TextView errorText;
    /** 账号登陆 */
    private TextView loginText;

    /**
     * Set only when a code is requested, so RegisterTask sends the number from that moment, not
     * the current edit text.
     */
    String phone;

    String authCode;

    String password;

    private CheckedTextView agreeCheck;

    private SendCodeTask codeTask;

    PageStore logic;

    /**
     * A new timer is made on each code request; SendCodeTask cancels it and runs onFinish itself
     * when sending fails.
     */
    CodeCountDownTimer countDownTimer;
    /**
     * 验证码倒计时是否进行中
     */
    boolean codeSending = false;

    /** 是否已经请求过验证码 */
    private boolean codeRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        authCodeEdit = (EditText) getView().findViewById(R.id.edit_authentic_code);
        phoneEdit = (EditText) getView().findViewById(R.id.edit_phone_num);
        pwdEdit = (EditText) getView().findViewById(R.id.edit_pwd);
        getCodeButton = (Button) getView().findViewById(R.id.button_get_code);
        registerButton = (Button) getView().findViewById(R.id.button_register);
        agreeCheck = (CheckedTextView) getView().findViewById(R.id.checked_agree);
        protocolText = (TextView) getView().findViewById(R.id.text_liebao_protocol);
        errorText = (TextView) getView().findViewById(R.id.text_error_tips);

        // 设置下划线
        protocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginText = (TextView) getView().findViewById(R.id.text_login);

        loginText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));
        authCodeEdit.addTextChangedListener(new AuthCodeTextWatcher(this));
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after the edit is applied, so s holds the password with this keystroke.
                if (s == null || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(phoneEdit.getText().toString())
                        || TextUtils.isEmpty(authCodeEdit.getText().toString())) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }
        });
        // Both SendCodeTask and RegisterTask call this client from their background threads.
        logic = new AccountClient();
        // 生成5位随机数(结果未使用)
        StringBuilder builder = new StringBuilder();

        Random rand = new Random();
        for (int i = 0; i < 5; i++) {
            builder.append(rand.nextInt(10));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_login:
                // 切换到登录页
                ((AccountActivity) getActivity()).showFragment(4);
                break;
            case R.id.checked_agree:
                agreeCheck.toggle();
                break;

            case R.id.button_get_code:
                if (!TextUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "手机号码错误，请重新输入");
                } else {
                    // Disabled before the timer starts so a second tap cannot start a second timer
                    // and request; CodeCountDownTimer.onFinish enables it again.
                    getCodeButton.setEnabled(false);

                    countDownTimer = new CodeCountDownTimer(this);
                    countDownTimer.start();
                    // While this is true, PhoneTextWatcher keeps the get-code button disabled even
                    // when the phone field changes.
                    codeSending = true;
                    phone = phoneEdit.getText().toString();
                    codeTask = new SendCodeTask(this);
                    codeTask.execute();
                    // Stays true for the life of the fragment, even if sending the code later
                    // fails.
                    codeRequested = true;
                }
                break;

            case R.id.button_register:
                authCode = authCodeEdit.getText().toString();
                password = pwdEdit.getText().toString();
                if (!TextUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "手机号码错误，请重新输入");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(getActivity(), "密码不能为空");
                } else if (password.length() <= 7) {
                    ToastUtil.showToast(getActivity(), "密码需8位以上，请重新输入");
                } else if (!codeRequested) {
                    ToastUtil.showToast(getActivity(), "请先获取验证码");
                } else if (authCode.length() != 4) {
                    ToastUtil.showToast(getActivity(), "请输入验证码");
                } else {
                    // 成功了的话进行注册操作
                    new RegisterTask(this).execute();
                }

                break;
        }
    }
}
