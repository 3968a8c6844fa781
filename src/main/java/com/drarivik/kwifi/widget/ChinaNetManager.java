/*
 * Decides whether to move to mobile data once the time saved under "chinaNetOpenCard" is 110
 * minutes or more old, and keeps the portal session alive. show() first checks that time. It then
 * reads the choice remembered under "chinanet_remchoose": 1 switches silently, 2 never asks, and
 * anything else shows a prompt dialog. checkNetworkOpen decides whether the current connection
 * lacks internet and records which case applied in netState. startPeriodicCheck sends a portal
 * heartbeat every 3 minutes while on a ChinaNet SSID, while scheduleLogin and startBackgroundTask
 * run portal calls away from the calling thread. The context, callback, dialog and lastState are
 * static, so they are shared by every call.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.dallario.wifi.PortalManager;
import com.drarivik.util.NetworkUtils;
import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import java.util.Timer;
import java.util.TimerTask;

import mianfei.wifi.zhushou.best.R;

public final class ChinaNetManager {
	private static ChinaNetManager instance;

	private int netState;

	private Timer timer;
	static ChinaNetCallback callback;
	private static int lastState;
	private static Context appContext;

	/**
	 * lastState is set to -1 only when the instance is first created, not on later calls.
	 */
	public static ChinaNetManager getInstance() {
		if (instance == null) {
			instance = new ChinaNetManager();
			lastState = -1;
		}
		return instance;
	}

	static DefaultDialog dialog = null;
	static boolean chosen;

	/**
	 * Returns true only when the prompt dialog is actually shown. Choice 1 enables mobile data
	 * without a dialog and still ends by returning false.
	 */
	public final boolean show(Context context, ChinaNetCallback callback) {
		// appContext must be set first, because checkNetworkOpen and the dialog inflation below
		// both read it.
		appContext = context;
		ChinaNetManager.callback = callback;

		if (!isOpenCardExpired()) {
			return false;
		} else {
			// Remembered choice: 1 means always switch to mobile data, 2 means never ask, and any
			// other value leads to the prompt.
			switch (PrefsUtil.getInt2("chinanet_remchoose")) {
			case 1:
				if (checkNetworkOpen())
					KWifiManager.getInstance().setMobileDataEnabled();
				break;
			case 2:
				return false;
			default:
				if (checkNetworkOpen()) {
					View view = LayoutInflater.from(appContext).inflate(
							R.layout.layout_chinanet, null);
					final CheckedTextView rememberChoiceBox = (CheckedTextView) view
							.findViewById(R.id.ctv_checktext);
					dialog = new DialogBuilder(appContext)
							.setTitle("是否使用手机流量").setTitleColor(
									appContext.getResources().getColor(
											R.color.orange_f57505)).setContent(
									new SimpleDialogContent(view)).create();
					rememberChoiceBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((CheckedTextView) v).toggle();
						}
					});
					view.findViewById(R.id.btn_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// If the user ticks "remember" and cancels, 2 is stored, so
									// later calls to show return false without asking again.
									if (rememberChoiceBox.isChecked()) {
										PrefsUtil.saveInt("chinanet_remchoose",
												2);
									}
									dialog.dismiss();
								}
							});
					view.findViewById(R.id.btn_open).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (rememberChoiceBox.isChecked()) {
										PrefsUtil.saveInt("chinanet_remchoose",
												1);
									}
									chosen = true;
									KWifiManager.getInstance()
											.setMobileDataEnabled();
									dialog.dismiss();
									// This uses the static callback, which belongs to the most
									// recent show call, not necessarily the one that built this
									// dialog.
									ChinaNetManager.callback.onConfirmed();
								}
							});
					dialog.show();
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when the current connection cannot reach the internet and records the case in
	 * netState. On Wi-Fi it is 3, or 1 when the status code is 3. Off Wi-Fi it is 2, or 1 when
	 * mobile is not available. On Wi-Fi with any other status code it returns false and leaves
	 * netState at 3.
	 */
	private boolean checkNetworkOpen() {
		if (NetworkUtils.isWifiConnected(appContext)) {
			netState = 3;
			int internetState = InternetServiceClient.getInstance()
					.getStatusCode();
			if (internetState == 3) {
				// Side effect: the current Wi-Fi network is disabled before this method reports
				// true.
				KWifiManager.getInstance().disableCurrentNetwork();
				netState = 1;
				Logger.debug("ChinaNet", "[isNetWorkOpen] getInternetState"
						+ internetState);
				return true;
			} else {
				return false;
			}
		} else {
			netState = 2;
			NetworkInfo activeNetInfo = KWifiManager.getInstance()
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				return false;
			} else {
				Logger.debug("ChinaNet", "[isNetWorkOpen] 3g is fail");
				netState = 1;
			}
		}
		return true;
	}

	/**
	 * Each call puts a new Timer in the field, so stopTimer only cancels the most recent one.
	 */
	public final void startPeriodicCheck() {
		timer = new Timer();
		// The first run comes after 180000 ms (3 minutes), and the task repeats every 3 minutes
		// after that.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				WifiInfo wifiInfo = KWifiManager.getInstance()
						.getActiveWifiInfo();
				// The SSID has its quotes stripped before the ChinaNet check, because
				// WifiInfo.getSSID returns it wrapped in double quotes.
				if (null != wifiInfo
						&& WifiHelper.isChinaNet(TextUtil.stripQuotes(wifiInfo.getSSID()))) {
					PortalManager.getInstance().sendHeartbeat();
				} else {
					// Leaving the ChinaNet network cancels the timer from inside its own task.
					stopTimer();
				}
			}
		}, 180000, 180000);
	}

	/**
	 * A one-shot run after 2 s on its own Timer, which stopTimer does not cancel; the run ends it.
	 */
	public final void scheduleLogin() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				PortalManager.getInstance().openCard("YOUR_PORTAL_APP_ID", "YOUR_PASSWORD");
			}
		}, 2000);
	}

	public final void stopTimer() {
		if (timer != null) {
			timer.cancel();
			// purge drops the cancelled tasks from the timer's queue.
			timer.purge();
		}
	}

	/**
	 * Each call starts a new thread for the portal login, so the caller does not wait for it.
	 */
	public final void startBackgroundTask() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PortalManager.getInstance().loginPortal();
			}
		}).start();
	}

	public static void resetConnection() {
		KWifiManager.getInstance().disableCurrentNetwork();
	}

	/**
	 * Stores a caller-chosen value in the shared static lastState, which getState returns.
	 */
	public static void setState(int lastState) {
		ChinaNetManager.lastState = lastState;
	}

	public static int getState() {
		return lastState;
	}

	/**
	 * netState is whatever checkNetworkOpen last set; it is 0 before that method first runs.
	 */
	public final int getNetState() {
		return netState;
	}

	public static boolean isOpenCardExpired() {
		long chinaNetOpenCard = PrefsUtil.getLong2("chinaNetOpenCard");
		// The result is whole minutes, rounded down. For example, 6,600,000 ms ago gives 110
		// minutes and counts as expired, while 6,599,999 ms gives 109 minutes and does not.
		long intervalMinutes = (System.currentTimeMillis() - chinaNetOpenCard) / 1000 / 60;
		if (intervalMinutes >= 110) {
			return true;
		} else {
			return false;
		}
	}
}
