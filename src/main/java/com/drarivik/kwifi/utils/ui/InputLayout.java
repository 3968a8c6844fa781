/*
 * Builds the Wi-Fi password entry content inside itself when bind is called, then exposes the
 * entered username and password. bind inflates the layout and configures it by the item's
 * encryption type: type 6 shows the username field and uses a different hint and a smaller top
 * margin. It also restores the password show/hide choice from the "hidepwd" preference and
 * attaches text watchers to both fields. The getters and setPassword use fields that bind assigns,
 * so bind must run first.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.CheckedImageLayout;

import mianfei.wifi.zhushou.best.R;

public class InputLayout extends LinearLayout {

    /**
     * Both fields are null until bind runs; the accessors below throw NullPointerException before
     * that.
     */
    EditText userField;
    EditText passwordField;

    public InputLayout(Context context) {
        super(context);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call inflates the layout again and appends it to this view's children.
     */
    public final void bind(KWiFiItem item) {

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.dialog_bg);

        inflate(getContext(), R.layout.layout_pwd_input, this);

        userField = (EditText) findViewById(R.id.et_user);
        passwordField = (EditText) findViewById(R.id.et_pwd);
        final CheckedImageLayout checkedLayout = (CheckedImageLayout) findViewById(R.id.ctv_checktext);
        final Button btnConnect = (Button) findViewById(R.id.btn_connect);

        passwordField.setHint(getResources().getString(item.getEncType() == 6 ? R.string.pwdhint : R.string.pwdhinit_shuru));
        // The visible-password variation shows the username unmasked.
        userField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The stored preference sets the checkbox, and its checked state is applied to the
        // password field; each click saves the new state back.
        checkedLayout.setChecked(PrefsUtil.getBoolean("hidepwd"));
        LayoutUtils.setPasswordMasked(passwordField, checkedLayout.isChecked());

        // Only type 6 makes the username field visible; otherwise it keeps the layout's
        // visibility, which isUsernameVisible reports.
        if (item.getEncType() == 6) {
            userField.setVisibility(View.VISIBLE);
        }

        LinearLayout inputLayout = (LinearLayout) findViewById(R.id.et_input);
		LayoutParams inputLP = (LayoutParams) inputLayout
          .getLayoutParams();
        // Top margin is 20 dp when the username field is shown (type 6) and 35 dp otherwise,
        // converted to pixels.
        inputLP.topMargin = (item.getEncType() == 6 ?
        		DensityUtils.dp2px(getContext(), 20) : DensityUtils.dp2px(getContext(), 35));
        inputLayout.setLayoutParams(inputLP);

        // change button state when input text changed
        passwordField.addTextChangedListener(new ButtonEnableWatcher(btnConnect, item.getEncType() == 1 ? 4 : 7));

        // password visibility
		checkedLayout.setOnClickListener(new OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Toggles first, so the masking and the saved preference both use the new state.
				checkedLayout.toggle();
				LayoutUtils.setPasswordMasked(passwordField, checkedLayout.isChecked());
				PrefsUtil.saveBoolean("hidepwd", checkedLayout.isChecked());
			}
		});

        // change text size when input text changed.
        passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Font is 22 sp while the field has text and 18 sp when it is empty; the username
				// watcher below follows the same rule.
				if (s != null && !TextUtils.isEmpty(s.toString())) {
					passwordField.setTextSize(22);
				} else {
					passwordField.setTextSize(18);
				}
			}
		});
        
        userField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !TextUtils.isEmpty(s.toString())) {
					userField.setTextSize(22);
				} else {
					userField.setTextSize(18);
				}
			}
		});
    }

    public final String getUsername() {
        return userField.getText().toString();
    }

    public final String getPassword() {
        return passwordField.getText().toString();
    }

    /**
     * Places the caret after the last char; a null password throws at length().
     */
    public final void setPassword(String password) {
        passwordField.setText(password);
        passwordField.setSelection(password.length());
    }

    /**
     * Reflects the visibility that bind chose from the encryption type.
     */
    public final boolean isUsernameVisible() {
        return userField.getVisibility() == View.VISIBLE;
    }

}
