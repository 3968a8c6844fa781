/*
 * Tracks whether the currently connected Wi-Fi network actually reaches the internet, and turns
 * the outcome into UI broadcasts, status-bar notifications and statistics reports. The private
 * constructor registers a receiver for notification and UI actions, creates an InternetChecker
 * that posts its results back to handler, and subscribes to KWifiMonitor so that a connection
 * change posts CONNECTION_CHANGED and the end of an update posts CONNECTION_END_UPDATE.
 * CONNECTION_CHANGED starts a check through checkInternetConnection; the result messages are
 * mapped to UI state codes by updateCheckState. The result then goes either to the UI (when
 * topLevel) or to a notification. Everything shares currentCheck, which checkInternetConnection
 * replaces and CONNECTION_END_UPDATE clears, plus the shown and notifyPending flags that feed
 * reportNotify.
 */
package com.drarivik.kwifi.logic.internet;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.drarivik.util.log.Logger;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.UpdateCallback;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.CollectionUtils;
import com.drarivik.kwifi.utils.LocationUtils;
import com.drarivik.kwifi.utils.NotificationHelper;
import com.drarivik.kwifi.utils.TextUtil;
import com.drarivik.kwifi.utils.WifiHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这个类管理当前WiFi的上网状态。
 * 这个类依赖KWifiMonitor的连接通知。当连接变化时，就开始检查上网状态。如果检查失败，则提示一条通知。
 */

public final class InternetStateManager {

	/**
	 * Message codes handled by handler; the two result codes carry a KCheckBase in obj, with arg1
	 * passed to updateCheckState as the type and arg2 as the error/result code.
	 */
	static final int CHECK_WIFI_RESULT = 1;
	static final int CHECK_WIFI_SECURITY_RESULT = 2;
	static final int DISCONNECT_NOTIFY_TIMEOUT = 5;
	static final int CONNECTION_CHANGED = 257;
	static final int CONNECTION_END_UPDATE = 258;
	/**
	 * Milliseconds after a user-requested disconnect before the "KDisconn" notification is removed
	 * again.
	 */
	static final long DISCONNECT_EXPIRE = 5000L;

	/**
	 * Created without an explicit Looper, so it runs on the Looper of the thread that built the
	 * singleton; every read and write of currentCheck from messages happens here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A break inside this case leaves the switch before reportConnectTest, so a result
			// that leaves the state unchanged is not reported; a result for a stale connection
			// skips the update but is still reported.
			case CHECK_WIFI_RESULT: {
				KCheckBase check = (KCheckBase) msg.obj;
				if (isCurrentConnection(check)) {// wifi切换很快的话，这里可能已经是新WiFi，要抛弃
					currentCheck.liebaoWifi = check.liebaoWifi;
					currentCheck.securityInfo = new KSecurityInfo(
							check.securityInfo);
					// The state is copied into currentCheck rather than the message's object,
					// because the getters and the receiver read currentCheck.
					if (updateCheckState(currentCheck, msg.arg1, msg.arg2)) {
						if (topLevel) {// 如果UI是top状态，则通知UI，不用尝试通知栏
							notifyUi();
						} else {
							// States 6 and 7 notify at most once per ssid/enc_type row: the
							// "popup" column is read, and only when it is 0 (also when there is no
							// row or cursor) is the notification shown and popup set to 1.
							if (currentCheck.checkState == 6
									|| currentCheck.checkState == 7) {
								String projection[] = { "popup" };
								String[] selectionArgs = {
										currentCheck.ssid,
										currentCheck.authType
												+ "" };
								Cursor cursor = KWifiApplication
										.getInstance()
										.getContentResolver()
										.query(KwifiMainContract.kwifiMainUri,
												projection, "ssid=? and enc_type = ?",
												selectionArgs, "id");
								int popup = 0;
								if ((cursor != null) && (cursor.getCount() > 0)
										&& (cursor.moveToFirst()))
									popup = cursor
											.getInt(cursor
													.getColumnIndex("popup"));
								if (cursor != null) {
									cursor.close();
								}
								if (popup == 0) // 数据库中找不到弹窗信息
								{
									showNotification(currentCheck.getCheckState(),
											check);
									String[] updateArgs = {
											currentCheck.ssid,
											currentCheck.authType
													+ "" };

									ContentValues values = new ContentValues();
									values.put("popup", 1);
									values.put("update_dt",
											System.currentTimeMillis());
									KWifiApplication
											.getInstance()
											.getContentResolver()
											.update(KwifiMainContract.kwifiMainUri,
													values,
													"ssid=? and enc_type = ?",
													updateArgs);

								}

							} else {
								// Other states go through showNotification, which itself drops
								// states 1, -1, 5 and 2.
								showNotification(currentCheck.getCheckState(),
										check);
							}
						}
					} else {
						break;// 状态没有变化，不上报
					}
				}
				reportConnectTest(check, msg.arg2, topLevel);
			}
				break;
			// Security results change state only when arg2 is 1; updateCheckState then takes its
			// default branch and maps arg1 as the type, e.g. arg1 4 gives state 7.
			case CHECK_WIFI_SECURITY_RESULT: {
				KCheckBase check = (KCheckBase) msg.obj;
				if (isCurrentConnection(check)) {
					currentCheck.securityInfo = new KSecurityInfo(
							check.securityInfo);
					if (msg.arg2 == 1) {
						if (updateCheckState(currentCheck, msg.arg1, msg.arg2)) {
							notifyUi();
							reportNotify(false);
						} else {
							break;// 状态没有变化，不上报
						}
					}
				}
				reportConnectTest(check, msg.arg2, topLevel);
			}
				break;
			// Posted by the disconnect action DISCONNECT_EXPIRE ms after showing the disconnect
			// notice; msg.obj is not read here.
			case DISCONNECT_NOTIFY_TIMEOUT:
				NotificationHelper.cancelNotification(context,
						"KDisconn");
				break;
			// The check runs first so that currentCheck describes the new connection before its
			// connect count is recorded.
			case CONNECTION_CHANGED: {
				checkInternetConnection(false, true, true);
				// 以下是记录wifi连接次数
				if (currentCheck != null) {
					String ssid = currentCheck.ssid;
					String bssid = currentCheck.bssid;
					int authType = currentCheck.authType;

					String[] projection = { "connect_times" };
					String[] selectionArgs = {
							ssid,
							authType + "" };
					Cursor cursor = KWifiApplication.getInstance()
							.getContentResolver()
							.query(KwifiMainContract.kwifiMainUri, projection,
									"ssid=? and enc_type = ?", selectionArgs, "id");
					ContentValues values = new ContentValues();
					values.put("update_dt", System.currentTimeMillis());
					// No row yet for this ssid/enc_type: a new row is inserted with bssid and
					// update_dt but no connect_times; otherwise the stored count is incremented,
					// e.g. 3 becomes 4.
					if ((cursor == null) || (cursor.getCount() <= 0)
							|| !(cursor.moveToFirst())) {
						values.put("ssid", ssid);
						values.put("bssid", bssid);
						values.put("enc_type", authType);
						KWifiApplication.getInstance().getContentResolver()
								.insert(KwifiMainContract.kwifiMainUri, values);
					} else {
						int column = cursor.getColumnIndex("connect_times");
						int times = cursor.getInt(column);
						times += 1;
						values.put("connect_times", times);
						KWifiApplication
								.getInstance()
								.getContentResolver()
								.update(KwifiMainContract.kwifiMainUri,
										values, "ssid=? and enc_type = ?",
										selectionArgs);
					}
					if (cursor != null) {
						cursor.close();
					}
				}

			}
				break;
			// Connection update finished: the network notification is cancelled and any pending
			// report sent before currentCheck is dropped, so getState then returns -1 and
			// getSafeLevel 0.
			case CONNECTION_END_UPDATE:
				reportNotify(false);
				currentCheck = null;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private InternetChecker checker;
	Context context;
	/**
	 * Set only from the ACTION_TOP_LEVEL extra; it decides between a UI broadcast and a status-bar
	 * notification.
	 */
	boolean topLevel = false;// 切换到了top level，就显示UI，UI不top，就不显示UI。
	/**
	 * Cleared when a notification is posted or a shown check starts, set when the user acts on the
	 * notification (API 11 and up); reported as show1.
	 */
	private boolean shown = false;
	/**
	 * Set when a notification is posted and cleared by reportNotify, so each notification produces
	 * at most one mwifi_notify report.
	 */
	private boolean notifyPending = false;
	private static InternetStateManager sInstance;

	/**
	 * The check for the connection being tracked; replaced by the object returned from
	 * checker.startCheck and null when none is tracked.
	 */
	KCheckBase currentCheck;

	KWifiManager wifiManager;

	/**
	 * Handles notification buttons and UI signals; each button reports a click code: portal 1,
	 * disconnect 2, open main 3, notification 4, clear 5, detail 6.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (KWiFiActions.ACTION_OPEN_PORTAL.equals(action)) {
				reportNotify(true);
				NotificationHelper.collapseStatusBar(InternetStateManager.this.context);
				if (currentCheck != null) {
					WifiHelper.openPortal(InternetStateManager.this.context, currentCheck.getSsid(),
							currentCheck.liebaoWifi);
				}
				reportNotifyClick(currentCheck, 1);
			} else if (KWiFiActions.ACTION_DISCONNECT.equals(action)) {
				reportNotify(true);
				// Acts only if the tracked check still matches the live connection; state 4
				// forgets the network, any other state only disables it.
				if (isCurrentConnection(currentCheck)) {
					if (currentCheck.getCheckState() == 4) {
						wifiManager.forgetCurrentNetwork();
					} else {
						wifiManager.disableCurrentNetwork();
					}
					NotificationHelper.showDisconnectNotification(InternetStateManager.this.context, currentCheck.getSsid());
					// 开启一个定时器，在指定时间后隐藏通知。
					Message msg = handler
							.obtainMessage(DISCONNECT_NOTIFY_TIMEOUT);
					msg.obj = currentCheck;
					handler.sendMessageDelayed(msg, DISCONNECT_EXPIRE);
				}
				reportNotifyClick(currentCheck, 2);
			} else if (KWiFiActions.ACTION_NOTIFY_CLEAR.equals(action)) {
				reportNotify(true);
				reportNotifyClick(currentCheck, 5);
			} else if (KWiFiActions.ACTION_OPEN_MAIN.equals(action)) {
				reportNotify(false);
				NotificationHelper.collapseStatusBar(InternetStateManager.this.context);
				Intent gotoMainIntent = new Intent(InternetStateManager.this.context,
						MainActivity.class);
				gotoMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gotoMainIntent.putExtra("startflag", "notify");
				InternetStateManager.this.context.startActivity(gotoMainIntent);
				reportNotifyClick(currentCheck, 3);
			} else if (KWiFiActions.ACTION_SHOW_DETAIL.equals(action)) {
				reportNotify(true);
				NotificationHelper.collapseStatusBar(InternetStateManager.this.context);
				Intent gotoMainIntent = new Intent(InternetStateManager.this.context,
						MainActivity.class);
				gotoMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gotoMainIntent.putExtra("startflag", "showdetail");
				InternetStateManager.this.context.startActivity(gotoMainIntent);
				reportNotifyClick(currentCheck, 6);
			} else if (KWiFiActions.ACTION_OPEN_NOTIFICATION.equals(action)) {
				reportNotify(true);
				NotificationHelper.collapseStatusBar(InternetStateManager.this.context);
				Intent gotoMainIntent = new Intent(InternetStateManager.this.context,
						MainActivity.class);
				gotoMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gotoMainIntent.putExtra("startflag", "notification");
				InternetStateManager.this.context.startActivity(gotoMainIntent);
				reportNotifyClick(currentCheck, 4);
			} else if (KWiFiActions.ACTION_TOP_LEVEL.equals(action)) {
				// When the UI comes to the top, the notification is withdrawn and a non-forced
				// check refreshes the state while keeping the previous state code (bShown false).
				topLevel = intent.getBooleanExtra("toplevel", false);
				Logger.debug("KWiFiInternet", "handleUIHeatbeat:"
						+ topLevel);
				if (topLevel) {
					reportNotify(false);
					checkInternetConnection(false, false, false);
				}
			} else if (KWiFiActions.ACTION_RECHECK.equals(action)) {
				// Forced recheck: bypasses the open ChinaNet exemption in checkInternetConnection.
				checkInternetConnection(true, true, false);
			}
		}
	};

	private KWifiMonitor monitor;

	/**
	 * The context given here is kept for registering the receiver, broadcasts and notifications.
	 */
	private InternetStateManager(Context context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(KWiFiActions.ACTION_DISCONNECT);
		filter.addAction(KWiFiActions.ACTION_OPEN_PORTAL);
		filter.addAction(KWiFiActions.ACTION_NOTIFY_CLEAR);
		filter.addAction(KWiFiActions.ACTION_OPEN_MAIN);
		filter.addAction(KWiFiActions.ACTION_SHOW_DETAIL);
		filter.addAction(KWiFiActions.ACTION_OPEN_NOTIFICATION);
		filter.addAction(KWiFiActions.ACTION_RECHECK);
		filter.addAction(KWiFiActions.ACTION_TOP_LEVEL);
		this.context.registerReceiver(receiver, filter);
		checker = new InternetChecker(handler);
		wifiManager = KWifiManager.getInstance();
		monitor = KWifiMonitor.getInstance();
		monitor.startMonitoring();
		monitor.addListener(new UpdateCallback() {

			@Override
			public void begin() {
				// The 100 ms delay lets the connection settle before checkInternetConnection reads
				// connection info.
				handler.sendEmptyMessageDelayed(CONNECTION_CHANGED,
						100);
			}

			@Override
			public void end() {
				handler.sendEmptyMessage(CONNECTION_END_UPDATE);
			}
		});
	}

	/**
	 * Lazily creates the singleton; only the context from the first call is ever used.
	 */
	public static synchronized InternetStateManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new InternetStateManager(context);
		}
		return sInstance;
	}

	public String getSsid() throws RemoteException {
		return ((currentCheck != null) ? currentCheck.getSsid() : null);
	}

	public boolean isShown() throws RemoteException {
		return shown;
	}

	public void setShown(boolean shown) throws RemoteException {
		this.shown = shown;
	}

	/*
	 * 要给UI使用，作为显示的状态码
	 */
	public int getState() throws RemoteException {
		Logger.debug("KWiFiInternet", "UI trying to get internet state:"
				+ describeCheck(currentCheck));
		// -1 means no check is being tracked.
		return (currentCheck != null) ? currentCheck.getCheckState() : -1;
	}

	public KCheckBase getCurrentCheck() {
		return this.currentCheck;
	}

	public KSecurityInfo getSecurityInfo() {
		return (currentCheck != null) ? currentCheck.securityInfo : null;
	}

	/**
	 * 0 when there is no check or no security info yet.
	 */
	public int getSafeLevel() {
		return ((currentCheck != null) && (currentCheck.securityInfo != null)) ? currentCheck.securityInfo
				.getScore() : 0;
	}

	/**
	 * Linear search of the configured networks by networkId; returns null when the list is empty
	 * or no entry matches.
	 */
	private WifiConfiguration findConfiguration(int id) {
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (!CollectionUtils.isEmpty(configuredNetworks)) {
			for (WifiConfiguration c : configuredNetworks) {
				if (c.networkId == id) {
					return c;
				}
			}
		}
		return null;
	}

	/*
	 * 检测是否是当前真正的连接。
	 */
	private boolean isCurrentConnection(KCheckBase check) {
		// Matches on SSID (quotes stripped) and security type only, not BSSID, so another access
		// point with the same name and security counts as the current connection; false when Wi-Fi
		// is not connected or check is null.
		if (wifiManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected()) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			if ((connectionInfo != null) && (connectionInfo.getBSSID() != null)) {
				String connectSsid = TextUtil.stripQuotes(connectionInfo
						.getSSID());
				int connectAuthType = KWifiManager
						.getSecurityType(findConfiguration(connectionInfo
								.getNetworkId()));
				return (check != null) && (connectSsid.equals(check.getSsid()))
						&& (connectAuthType == check.getAuthType());
			}
		}
		return false;
	}

	/**
	 * Posts a notification only for the current connection and only for states other than 1, -1, 5
	 * and 2, i.e. 3, 4, 6, 7 or 8 from updateCheckState.
	 */
	private void showNotification(int state, KCheckBase check) {
		Logger.debug("KWiFiInternet",
				"showNotification:" + describeCheck(check)
						+ describeCheck(currentCheck));
		if (isCurrentConnection(check)) {
			if ((state != 1)
					&& (state != -1)
					&& (state != 5)
					&& (state != 2)) {
				NotificationHelper.showNotification(context,
						check.getSsid(), state);
				shown = false;
				notifyPending = true;
			}

		}
	}

	/**
	 * Always cancels the "KNetwork" notification first; the statistics report is sent only if a
	 * notification was posted since the last report.
	 */
	private void reportNotify(boolean clicked) {
		NotificationHelper.cancelNotification(context,
				"KNetwork");
		if (clicked && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			shown = true;
		}
		if (notifyPending) {
			KCheckBase check = currentCheck;
			boolean show1 = shown;
			if (check != null) {
				Map<String, String> thisExtra = new HashMap<String, String>();
				if (show1) {
					thisExtra.put("show1", "1");
				} else {
					thisExtra.put("show1", "0");
				}
				thisExtra.put("type1", "1");
				// showfrom codes: states 4 and 8 give 1, 3 gives 2, 7 gives 3, 6 gives 4, anything
				// else 0; reportNotifyClick uses the same table.
				if ((check.getCheckState() == 4)
						|| (check.getCheckState() == 8)) {
					thisExtra.put("showfrom", "1");
				} else if (check.getCheckState() == 3) {
					thisExtra.put("showfrom", "2");
				} else if (check.getCheckState() == 7) {
					thisExtra.put("showfrom", "3");
				} else if (check.getCheckState() == 6) {
					thisExtra.put("showfrom", "4");
				} else {
					thisExtra.put("showfrom", "0");
				}
				KInfocReporter.report(thisExtra, "mwifi_notify",
						false);
			}
			// Cleared even when currentCheck is null, so a pending report is dropped rather than
			// sent later.
			notifyPending = false;
		}
	}

	/**
	 * bForce overrides the ChinaNet exemption, bShown marks a fresh check that resets the
	 * displayed state, and bForceSecure is handed to the checker.
	 */
	private void checkInternetConnection(boolean bForce, boolean bShown,
			boolean bForceSecure) {
		KCheckBase check = null;
		if (wifiManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected()) {
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();

			if ((connectionInfo != null) && (connectionInfo.getBSSID() != null)) {
				String ssid = TextUtil.stripQuotes(connectionInfo.getSSID());
				String bssid = connectionInfo.getBSSID();
				DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
				WifiConfiguration previousConfiguration = findConfiguration(connectionInfo
						.getNetworkId());
				int authType = KWifiManager
						.getSecurityType(previousConfiguration);
				check = new KCheckBase(ssid, bssid, authType, dhcpInfo);
			}
		}
		int state = -1;
		Logger.debug("KWiFiInternet", "checkInternetConnection:"
				+ describeCheck(check) + describeCheck(currentCheck)
				+ " bForce" + bForce
				+ " bShown:" + bShown);

		// 不能允许open network是chinanet
		if ((check != null)
				&& ((bForce) || (!bShown)
						|| !WifiHelper.isChinaNet(check.ssid) || check.authType != 0)) {
			// For the same network, a check in state 1 is left alone, and otherwise its security
			// score is carried into the new check.
			if ((currentCheck != null) && (currentCheck.matches(check))) {// 如果检查的是同一个且仍在检查中，就不需要再检查
				Logger.debug("KWiFiInternet",
						"Same check:" + currentCheck.getCheckState());
				if (currentCheck.getCheckState() == 1) {
					return;
				}

				if (currentCheck.securityInfo != null)
				// 同一个check，保留安全检测分数
				{
					check.securityInfo = new KSecurityInfo(
							currentCheck.securityInfo);
				}
			}

			if (currentCheck != null) {
				state = currentCheck.getCheckState();
			}
			if (check.securityInfo == null) {
				check.securityInfo = new KSecurityInfo();
			}
			this.reportNotify(false);
			// The previous notification is withdrawn before the new check replaces currentCheck.
			currentCheck = checker.startCheck(check, bForceSecure);

			if (bShown) {
				shown = false;
				notifyUi();
			} else {
				// A refresh that is not shown restores the previous state, e.g. state 4 stays 4
				// while the new check runs instead of resetting.
				currentCheck.setCheckState(state);
			}
		}
	}

	/**
	 * Maps a result to a state code: error -1, 2 or 4 gives 3; error 3 gives 8 for liebaoWifi and
	 * 4 otherwise; any other error uses type 1 to 4 to give 2, 5, 6 or 7, else -1. Returns true
	 * only if the state changed, e.g. error 0, type 3 on a check already in 6 returns false.
	 */
	private static boolean updateCheckState(KCheckBase check, int type, int error) {
		int state;
		boolean needTransfer = false;
		switch (error) {
		case -1:
		case 2:
		case 4:
			state = 3;
			break;
		case 3:
			if (check.liebaoWifi) {
				state = 8;
			} else {
				state = 4;
			}
			break;
		default:
			if (type == 1) {
				state = 2;
			} else if (type == 2) {
				state = 5;
			} else if (type == 3) {
				state = 6;
			} else if (type == 4) {
				state = 7;
			} else {
				state = -1;
			}
			break;
		}
		Logger.debug("KWiFiInternet", "updateCheckState: newstate:" + state
				+ "-" + check.getCheckState() + "-" + type);
		if (state != check.getCheckState()) {
			check.setCheckState(state);
			needTransfer = true;
		}
		return needTransfer;
	}

	void notifyUi() {
		Logger.debug("KWiFiInternet",
				"Send " + KWiFiActions.INTERNET_STATE_CHANGE + "to UI ? "
				+ topLevel);
		// Broadcasts only while the UI is on top; otherwise callers rely on notifications.
		if (topLevel) {
			Intent intent = new Intent(
					KWiFiActions.INTERNET_STATE_CHANGE);
			context.sendBroadcast(intent);
		}
	}

	private static String describeCheck(KCheckBase check) {
		return (check != null) ? ("SSID:" + check.getSsid() + " AuthType:"
				+ check.getAuthType() + "State:" + check.checkState) : "null";
	}

	/**
	 * Sends mwifi_connect_test for a finished check; nothing is sent for a null check.
	 */
	private static void reportConnectTest(KCheckBase check, int resultCode, boolean autoPopUp) {
		if (check != null) {
			int x = 0;
			int y = 0;
			Location location = LocationUtils.getLastKnownLocation();
			if (location != null) {
				// Coordinates are offset by 180 and scaled by 100000, then truncated: longitude
				// 116.4 gives 29640000, latitude 39.9 gives 21990000, and without a location both
				// stay 0.
				x = (int) ((180 + location.getLongitude()) * 100000);
				y = (int) ((180 + location.getLatitude()) * 100000);
			}
			Map<String, String> thisExtra = new HashMap<String, String>();
			thisExtra.put("ssid", check.getSsid());
			thisExtra.put("macid", check.getBssid());
			thisExtra.put("x", x + "");
			thisExtra.put("y", y + "");
			thisExtra.put("auth", check.getAuthType() + "");
			// show1 is 1 when the UI was on top and 2 otherwise.
			if (autoPopUp) {
				thisExtra.put("show1", "1");
			} else {
				thisExtra.put("show1", "2");
			}
			// Elapsed milliseconds since the check's timestamp.
			thisExtra.put("ttime", Long.toString(System.currentTimeMillis()
					- check.getTimestamp()));
			thisExtra.put("tstate", resultCode + "");
			thisExtra.put("notify", "0");
			thisExtra.put("online_result", "0");
			// 安全检测上网日志
			if (check.securityInfo != null) {
				thisExtra.put("safe_result", check.securityInfo.getLevel() + "");// 安全评级
				thisExtra.put("safe_detail_num", check.securityInfo
						.countChecks() + "");// 安全检测的项数
				thisExtra.put("safe_detail_2", (check.securityInfo.ipType == 0) ? 1
						+ ""
						: 0 + "");// ip检测
				thisExtra.put("safe_detail_3", (check.securityInfo.arpOk) ? 1
						+ "" : 0 + "");// arp检查
				// These flags are inverted relative to the fields: true gives 0, false gives 1.
				thisExtra.put("safe_detail_4", (check.securityInfo.isSpecial) ? 0
						+ ""
						: 1 + "");// dns静态绑定检测
				thisExtra.put("safe_detail_5", (check.securityInfo.hasRisk) ? 0
						+ ""
						: 1 + "");// 可疑连接
				thisExtra.put("safe_detail_6", (check.securityInfo.isSecured) ? 0
						+ ""
						: 1 + "");// 证书校验
				thisExtra.put("safe_detail_7", (check.getAuthType() == 0) ? 0 + ""
						: 1 + "");// 加密类型
				thisExtra.put("black_dns", "");
				// The DNS address is sent as its raw integer: dns1 when ipType is 1, dns2 when
				// ipType is 2, else an empty string.
				if ((check.dhcpInfo != null) && (check.securityInfo.ipType == 1)) {
					thisExtra.put("black_dns", check.dhcpInfo.dns1 + "");
				}
				if ((check.dhcpInfo != null) && (check.securityInfo.ipType == 2)) {
					thisExtra.put("black_dns", check.dhcpInfo.dns2 + "");
				}
			}
			KInfocReporter.report(thisExtra,
					"mwifi_connect_test", false);
		}
	}

	/**
	 * Sends mwifi_notify_click with the click code from the receiver and the same showfrom table
	 * as reportNotify, so the two tables must change together.
	 */
	private static void reportNotifyClick(KCheckBase check, int click) {
		if (check != null) {
			Map<String, String> thisExtra = new HashMap<String, String>();
			thisExtra.put("click", "" + click);
			thisExtra.put("type1", "1");

			if ((check.getCheckState() == 4)
					|| (check.getCheckState() == 8)) {
				thisExtra.put("showfrom", "1");
			} else if (check.getCheckState() == 3) {
				thisExtra.put("showfrom", "2");
			} else if (check.getCheckState() == 7) {
				thisExtra.put("showfrom", "3");
			} else if (check.getCheckState() == 6) {
				thisExtra.put("showfrom", "4");
			} else {
				thisExtra.put("showfrom", "0");
			}
			KInfocReporter.report(thisExtra,
					"mwifi_notify_click", false);
		}
	}

}
