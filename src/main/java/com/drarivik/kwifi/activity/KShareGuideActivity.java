/*
 * Asks for a Wi-Fi password for the KWiFiItem passed in the "wifiItem" extra, checks it with
 * WifiVerifyTask, and on success returns RESULT_OK with the password and the item as extras before
 * finishing. A failed check leaves the screen open for another attempt. The hide-password check
 * reads and saves the "hidepwd" preference that the share dialog in KShareContactActivity also
 * uses.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.drarivik.kwifi.fragment.WifiVerifyTask;
import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ui.ButtonEnableWatcher;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import mianfei.wifi.zhushou.best.R;

public class KShareGuideActivity extends BaseActivity implements View.OnClickListener {
	KWiFiItem wifiItem;
	String password;
	private Intent intent;

	private EditText passwordInput;

	private Button okButton;

	private CheckedTextView shareGuideCheck;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_guide);
		intent = getIntent();
		passwordInput = (EditText) findViewById(R.id.et_pwd);
		okButton = (Button)findViewById(R.id.btn_ok);
		shareGuideCheck = (CheckedTextView)findViewById(R.id.ctv_shareguide);
		okButton.setOnClickListener(this);
		shareGuideCheck.setOnClickListener(this);
		// applyPasswordMode then applies the saved "hidepwd" choice.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		shareGuideCheck.setChecked(PrefsUtil.getBoolean2("hidepwd"));
		LayoutUtils.applyPasswordMode(passwordInput, shareGuideCheck.isChecked());
		passwordInput.addTextChangedListener(new ButtonEnableWatcher(okButton, 7));
		// The extra must be present, because initBackButton on the next line calls getSsid on this
		// item.
		wifiItem = (KWiFiItem) intent.getParcelableExtra("wifiItem");
		initBackButton("分享WiFi-" + wifiItem.getSsid());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ctv_shareguide:
			shareGuideCheck.toggle();
			LayoutUtils.applyPasswordMode(passwordInput, shareGuideCheck.isChecked());
	        PrefsUtil.saveBoolean("hidepwd", shareGuideCheck.isChecked());
			break;
		case R.id.btn_ok:
        // Kept in a field that the callback reads when the result arrives, so the result extra
        // holds the text that was sent for verification; a later click overwrites it.
        this.password = passwordInput.getText().toString();
        new WifiVerifyTask(getActivity(), wifiItem.getBssid(), wifiItem.getSsid(), wifiItem.getSecurityType()) {
            @Override
            protected void onVerifyResult(Boolean result) {
            	// The superclass handler runs first here, before the result is returned.
            	super.onVerifyResult(result);
            	if (result){
            		Intent intent = new Intent();
            		intent.putExtra("password", password);
            		intent.putExtra("wifiItem", wifiItem);
            		setResult(RESULT_OK, intent);
            		finish();
            	}
            }
        }.execute(new String[] { password });
			break;
		default:
			break;
		}
	}

}
