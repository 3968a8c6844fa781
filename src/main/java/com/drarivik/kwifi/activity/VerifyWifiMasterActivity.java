/*
 * Runs a verification flow for a WiFi network passed in as "wifiItem", switching between
 * StepOneFragment and PasswordAuthFragment through a one-item title menu. While the shown fragment
 * implements SignalListener, it is kept in scanFragment and scans are started. A receiver
 * registered only between onResume and onPause receives the scan results. getSignalLevel looks up
 * the target network's level in the latest results.
 */
package com.drarivik.kwifi.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.kwifi.fragment.PasswordAuthFragment;
import com.drarivik.kwifi.fragment.SignalListener;
import com.drarivik.kwifi.fragment.StepOneFragment;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PhoneInfoUtils;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.widget.MenuView;

import java.util.List;

import mianfei.wifi.zhushou.best.R;

public class VerifyWifiMasterActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private KWiFiItem wifiItem;

	private WifiScanReceiver scanResultReceiver;
	private PopupWindow menuPopup;
	private TextView menuText;
	WifiManager wifiManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_base);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		initBackButton(R.string.verify_wifi_master_identify);
		getOptionButton().setOnClickListener(this);

		this.wifiItem = getIntent().getParcelableExtra("wifiItem");
		// Without the item there is no BSSID to track, so the activity closes before any fragment
		// is added.
		if (wifiItem == null) {
			ToastUtil.showToast(this, "需要一个 <KWiFiItem >参数");
			finish();
			return;
		}
		targetBssid = wifiItem.getBssid();

		Fragment f = new StepOneFragment();
		replaceFragmentWithAnimation(f, R.anim.slide_left_in,
				R.anim.slide_left_out);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver is registered on each resume and unregistered in onPause, keeping each
		// register and unregister paired.
		scanResultReceiver = new WifiScanReceiver(this);
		this.registerReceiver(scanResultReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// A scan result that came while paused was missed, so the scan loop starts again.
		if (scanFragment != null) {
			wifiManager.startScan();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(scanResultReceiver);
	}

	SignalListener scanFragment;
	String targetBssid;

	/**
	 * Walks the latest scan results for the first exact BSSID match and returns its level, in dBm
	 * as ScanResult reports it.
	 */
	public final int getSignalLevel(String bssid) {
		List<ScanResult> scanResults = wifiManager.getScanResults();
		for (ScanResult scanResult : scanResults) {
			if (scanResult.BSSID.equals(bssid)) {
				return scanResult.level;
			}
		}
		// not found in the scan results
		return -100;
	}

	@Override
	public final void onFragmentChanged(Fragment fragment) {
		// Any other fragment clears scanFragment, which also keeps onResume from restarting scans.
		if (fragment instanceof SignalListener) {

			scanFragment = (SignalListener) fragment;

			wifiManager.startScan();
		} else {
			scanFragment = null;
		}
	}

	/**
	 * True while StepOneFragment is the chosen method. Each menu tap swaps the fragment, the item
	 * text and this flag together.
	 */
	private boolean methodFirst = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu: {
			if (methodFirst) {
				Fragment f = new PasswordAuthFragment();
				replaceFragmentWithAnimation(f, R.anim.slide_right_in,
						R.anim.slide_right_out);
				menuText.setText(R.string.method_first);
				methodFirst = false;
			} else {
				Fragment f = new StepOneFragment();
				replaceFragmentWithAnimation(f, R.anim.slide_left_in,
						R.anim.slide_left_out);
				menuText.setText(R.string.method_second);
				methodFirst = true;
			}
			menuPopup.dismiss();
			break;
		}
		case R.id.title_btn_right: {
			if (menuPopup == null) {
				MenuView menuView = new MenuView(this)
						.setOnItemClickListener(this);
				String menuTitle;
				// The label is chosen from methodFirst only when the popup is first built; later
				// changes update menuText directly.
				if (methodFirst) {
					menuTitle = getString(R.string.method_second);
				} else {
					menuTitle = getString(R.string.method_first);
				}
				menuView = menuView.addItem(R.id.button_menu, menuTitle);

				menuText = (TextView) menuView.findViewById(R.id.button_menu);
				menuPopup = new PopupWindow(menuView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				menuPopup.setBackgroundDrawable(new ColorDrawable());
				// 获取焦点
				menuPopup.setFocusable(true);
				// 设置可以触摸弹出框以外的区域
				menuPopup.setOutsideTouchable(true);
			}
			// The title button toggles the popup: it opens when hidden and closes when already
			// showing.
			if (!menuPopup.isShowing()) {
				menuPopup.showAsDropDown(titleBar,
						PhoneInfoUtils.getScreenWidth(), -DensityUtils.dp2px(this, 2));
				break;
			}
			menuPopup.dismiss();
			break;
		}
		default:
			break;
		}

	}

}
