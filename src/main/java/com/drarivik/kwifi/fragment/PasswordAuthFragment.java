/*
 * Verifies a changed password for a Wi-Fi network. The network comes from the activity's
 * "wifiItem" extra. A ButtonEnableWatcher, given a threshold that depends on the security type,
 * controls the OK button. Each OK tap checks the entry against the stored password before
 * WifiVerifyTask runs with it. A check box toggles password hiding and keeps its state in the
 * "hidepwd" preference, so the next visit starts the same way. A verified password finishes the
 * activity with RESULT_OK, and a failed one shows a toast.
 */
package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.ui.ButtonEnableWatcher;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import mianfei.wifi.zhushou.best.R;

public final class PasswordAuthFragment extends ChangeAwareFragment implements
        View.OnClickListener {
    private Button okButton;
    private EditText pwdEdit;
    private CheckedTextView hideCheck;
    private KWiFiItem wifiItem;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The extra's security type sets the watcher threshold below, and its stored password is
        // compared on each OK tap.
        this.wifiItem = ((KWiFiItem) getActivity().getIntent()
                .getParcelableExtra("wifiItem"));
        this.pwdEdit = ((EditText) getView().findViewById(R.id.edit_pwd));
        this.okButton = ((Button) getView().findViewById(R.id.btn_ok));
        this.hideCheck = ((CheckedTextView) getView().findViewById(R.id.ctv_checktext));
        this.okButton.setOnClickListener(this);
        this.hideCheck.setOnClickListener(this);
        // The saved preference sets the initial check state, and setPasswordHidden applies it
        // before anything is typed.
        this.hideCheck
                .setChecked(PrefsUtil.getBoolean2("hidepwd"));
        LayoutUtils.setPasswordHidden(this.pwdEdit, this.hideCheck
                .isChecked());
        // Security type 1 needs a shorter minimum password length
        this.pwdEdit.addTextChangedListener(new ButtonEnableWatcher(
                this.okButton, this.wifiItem.getSecurity() == 1 ? 4 : 7));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                                   ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passwd_auth, container, false);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Default sits before the cases but still catches only unmatched ids, so taps on other
            // views do nothing.
            default:
                return;
            case R.id.btn_ok:
                // A new entry is accepted only when it differs from the stored password, so when
                // none is stored the tap stops here.
                String oldPassword = this.wifiItem.wifiInfo.getPassword();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showToast(getActivity(), "找不到原来密码");
                    return;
                } else {
                    String newPassword = this.pwdEdit.getText().toString();
                    if (TextUtils.isEmpty(newPassword)) {
                        ToastUtil.showToast(getActivity(), "密码为空哦");
                        return;
                    } else if (newPassword.equals(oldPassword)) {
                        ToastUtil.showToast(getActivity(), "您好像还没有改密码哦");
                        return;
                    } else {
                        // WifiVerifyTask.onPostExecute routes the result into onVerifyResult.
                        // Success finishes with RESULT_OK.
                        new WifiVerifyTask(getActivity(), wifiItem.getBssid(),
                                wifiItem.getSsid(), wifiItem.getSecurity()) {
                            @Override
                            protected final void onVerifyResult(Boolean result) {
                                super.onVerifyResult(result);
                                if (result.booleanValue()) {
                                    getActivity()
                                            .setResult(Activity.RESULT_OK);
                                    getActivity()
                                            .finish();
                                } else {
                                    ToastUtil.showToast(
                                            getActivity(),
                                            "验证失败");
                                }
                            }
                        }.execute(newPassword);
                        return;
                    }
                }
            case R.id.ctv_checktext:
                // Toggle first, so isChecked gives the new state to both the input field and the
                // saved preference.
                this.hideCheck.toggle();
                LayoutUtils.setPasswordHidden(this.pwdEdit, this.hideCheck.isChecked());
                PrefsUtil.saveBoolean("hidepwd", this.hideCheck.isChecked());
                return;
        }
    }
}
