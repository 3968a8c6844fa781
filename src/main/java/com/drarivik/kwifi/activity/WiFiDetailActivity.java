/*
 * Shows the details of one WiFi network passed as "wifiItem", adding link speed and IP address
 * when it is connected. It also offers a delete action whose path depends on the shared and saved
 * state. Callers start it with request code 8 and get back the item and an "is_delete" flag
 * through finishWithResult. Deleting a shared network while a user id exists first needs a
 * verification through VerifyWifiMasterActivity, remembered per network in preferences, before
 * ForbidShareTask runs.
 */
package com.drarivik.kwifi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.kwifi.logic.UserInfo;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.WifiItemState;

import mianfei.wifi.zhushou.best.R;

public class WiFiDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * This variant passes no speed or address extras; if the item reports CONNECTED anyway,
	 * onCreate falls back to 0 for both.
	 */
	public static void start(Fragment fragment, KWiFiItem wifiItem) {
		Intent intent = new Intent(fragment.getActivity(),
				WiFiDetailActivity.class);
		intent.putExtra("wifiItem", wifiItem);
		fragment.startActivityForResult(intent, 8);
	}

	public static void start(Fragment fragment, WifiItemState connected) {
		Intent intent = new Intent(fragment.getActivity(),
				WiFiDetailActivity.class);
		// linkSpeed and ipAddress travel under "link speed" and "ipaddress", the keys onCreate reads
		// them back from.
		intent.putExtra("wifiItem", connected.wifi);
		intent.putExtra("link speed", connected.linkSpeed);
		intent.putExtra("ipaddress", connected.ipAddress);
		fragment.startActivityForResult(intent, 8);
	}

	private View connectStateView;
	private View signalStrengthView;
	private View speedMaxView;
	private View encrypTypeView;
	private View ipAddressView;
	private Button deleteButton;
	KWiFiItem wifiItem;
	private int linkSpeed;
	private int ipAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_detail);
		connectStateView = findViewById(R.id.connect_state);
		signalStrengthView = findViewById(R.id.signal_stregth);
		speedMaxView = findViewById(R.id.speed_max);
		encrypTypeView = findViewById(R.id.encryp_type);
		ipAddressView = findViewById(R.id.ip_address);
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
		Intent intent = getIntent();
		wifiItem = intent.getParcelableExtra("wifiItem");

		// Connection extras are read only for a CONNECTED item; otherwise the state, speed and
		// address rows are hidden.
		if (wifiItem.getConnectStatus() == KWiFiItem.ConnectStatus.CONNECTED) {
			this.ipAddress = intent.getIntExtra("ipaddress", 0);
			linkSpeed = intent.getIntExtra("link speed", 0);
			// 连接状态
			((TextView) connectStateView.findViewById(R.id.text_info))
					.setText(R.string.connected);
			
			((TextView) speedMaxView.findViewById(R.id.text_title)).setText(R.string.maxspeed);
			((TextView) speedMaxView.findViewById(R.id.text_info)).setText(linkSpeed + "Mbps");
			
			((TextView) ipAddressView.findViewById(R.id.text_title)).setText(R.string.ipaddress);
			((TextView) ipAddressView.findViewById(R.id.text_info)).setText(
					(ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF));
			ipAddressView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			connectStateView.setVisibility(View.GONE);
			speedMaxView.setVisibility(View.GONE);
			ipAddressView.setVisibility(View.GONE);
			ipAddressView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (wifiItem.isSaved()) {
			deleteButton.setVisibility(View.VISIBLE);
			// Security 0, which the switch below shows as none, offers to remove the network; any
			// other type offers to remove the password.
			if (wifiItem.getSecurity() == 0) {
				deleteButton.setText(R.string.del_network);
			} else {
				deleteButton.setText(R.string.del_password);
			}
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		((TextView) signalStrengthView.findViewById(R.id.text_info))
				.setText(wifiItem.getSignalLevel(100, 1)
						+ "%");
		((TextView) signalStrengthView.findViewById(R.id.text_title))
				.setText(R.string.signal_strength);

		((TextView) encrypTypeView.findViewById(R.id.text_title))
				.setText(R.string.encrypType);
		String securityDescription = "";
		// Java matches cases by value, so the default placed in the middle only catches 0 and
		// values outside 1 to 6.
		switch (wifiItem.getSecurity()) {
		case 6:
			securityDescription = "SECURITY_EAP";
			break;
		default:
			securityDescription = "无";
			break;
		case 2:
			securityDescription = "SECURITY_PSK_UNKNOWN";
			break;
		case 3:
			securityDescription = "SECURITY_PSK_WPA";
			break;
		case 4:
			securityDescription = "SECURITY_PSK_WPA2";
			break;
		case 5:
			securityDescription = "SECURITY_PSK_WPA_WPA2";
			break;
		case 1:
			securityDescription = "SECURITY_WEP";
			break;
		}
		((TextView) encrypTypeView.findViewById(R.id.text_info))
				.setText(securityDescription);

		initBackButton(wifiItem.getDisplayName() + "-详情");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_delete: {
			if (wifiItem.isShared() && UserInfo.getUserId() != null) {
				// The verification mark is keyed by the MD5 of SSID followed by BSSID, the same
				// key onActivityResult writes.
				String key = Md5Util.getStringMd5(wifiItem.getSsid() + wifiItem.getBssid());
				String status = PrefsUtil.getString2(key);
				if (!"verify".equals(status)) {
					Intent intent = new Intent(getActivity(),
							VerifyWifiMasterActivity.class);
					intent.putExtra("wifiItem", wifiItem);
					startActivityForResult(intent, 1);
				} else {
					new ForbidShareTask(this).execute(new Void[0]);
				}
				// A shared item with a user id never falls through to the saved-network delete,
				// even if it is also saved.
				break;
			} else if (wifiItem.isSaved()) {
				// An item that is neither shared with a user id present nor saved makes the tap do
				// nothing.
				finishWithResult(true);
			}
			break;
		}
		default:
			break;
		}

	}

	final void finishWithResult(boolean isDelete) {
		Intent data = new Intent();
		data.putExtra("wifiItem", wifiItem);
		data.putExtra("is_delete", isDelete);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the verification started from onClick; only RESULT_OK marks the network
		// verified, so later deletes skip the verification step.
		if (resultCode == RESULT_OK && requestCode == 1) {
			String key = Md5Util.getStringMd5(wifiItem.getSsid() + wifiItem.getBssid());
			PrefsUtil.saveString(key, "verify");
			new ForbidShareTask(this).execute(new Void[0]);
		}
	}

}
