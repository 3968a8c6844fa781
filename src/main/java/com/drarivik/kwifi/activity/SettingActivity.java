/*
 * Shows two boolean preference switches and a WiFi on/off switch. Each starts from its stored
 * value or the current WiFi state, and each tap writes the new value back.
 */
package com.drarivik.kwifi.activity;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.PrefsUtil;

import mianfei.wifi.zhushou.best.R;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView wifiSwitchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initBackButton(R.string.setting);

		CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.button_share_switch);
		checkedTextView.setChecked(PrefsUtil.getBoolean2("auto_share_contacts"));
		checkedTextView.setOnClickListener(this);

		checkedTextView = (CheckedTextView) findViewById(R.id.button_participate_switch);
		checkedTextView.setChecked(PrefsUtil.getBoolean2("participate_experience"));
		checkedTextView.setOnClickListener(this);

		wifiSwitchText = (TextView) findViewById(R.id.textview_wifiswitch);
		checkedTextView = (CheckedTextView) findViewById(R.id.button_wifi_switch);
		// Only WIFI_STATE_ENABLED counts as on, so an enabling or unknown state shows the switch
		// off.
		checkedTextView.setChecked(KWifiManager.getInstance().getWifiState() == WifiManager.WIFI_STATE_ENABLED);
		checkedTextView.setOnClickListener(this);
		wifiSwitchText.setText(checkedTextView.isChecked() ? R.string.string_wifi_switch_open
				: R.string.string_wifi_switch_close);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because this listener is set only on the three CheckedTextViews in
		// onCreate.
		CheckedTextView checkedTextView = (CheckedTextView) v;
		// Toggling comes first so isChecked below reads the new state; for example, a checked
		// share switch becomes unchecked and false is saved.
		checkedTextView.toggle();
		switch (v.getId()) {
		case R.id.button_wifi_switch: {
			wifiSwitchText
					.setText(checkedTextView.isChecked() ? R.string.string_wifi_switch_open
							: R.string.string_wifi_switch_close);
			// The label has already changed before the WiFi state itself is asked to change.
			KWifiManager.getInstance().setWifiEnabled(checkedTextView.isChecked());
			break;
		}
		case R.id.button_share_switch: {
			PrefsUtil.saveBoolean("auto_share_contacts",
					checkedTextView.isChecked());
			break;
		}
		case R.id.button_participate_switch:
			PrefsUtil.saveBoolean("participate_experience",
					checkedTextView.isChecked());
			break;
		default:
			break;
		}

	}

}
