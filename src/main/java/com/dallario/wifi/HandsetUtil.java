/*
 * Static helpers that read network state from Android system services: the Wi-Fi IPv4 address as a
 * dotted string, the WebView user agent, Wi-Fi and WAP-APN connectivity, a proxy address chosen by
 * SIM operator code, and host:port splitting. isMobileWapConnected drives the APN check, which
 * first reads the preferred APN id and then looks up that row's proxy and apn columns in the
 * carriers provider.
 */
package com.dallario.wifi;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

public final class HandsetUtil {
	protected static final Uri carriersUri = Uri
			.parse("content://telephony/carriers");
	protected static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	public static String getWifiIpAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info != null) {
			int ip = info.getIpAddress();
			StringBuilder sb = new StringBuilder();
			sb.append(ip & 255).append(".").append((ip >> 8) & 255).append(".")
					.append((ip >> 16) & 255).append(".")
					.append((ip >> 24) & 255);
			return sb.toString();
		} else {
			return null;
		}
	}

	/***
	 * 获取ua 信息
	 */
	static String getUserAgent(Context context) {
		String ua = "";
		try {
			// A throwaway WebView supplies the default user agent; any exception leaves the empty
			// string.
			WebView webview = new WebView(context);
			webview.layout(0, 0, 0, 0);
			ua = webview.getSettings().getUserAgentString();
		} catch (Exception e) {

		}
		return ua;
	}

	public static boolean isMobileWapConnected(Context context) {
		boolean isWap = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Only an available, connected mobile network is checked; no active network, or Wi-Fi,
		// returns false.
		if (info != null && info.isAvailable() && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				isWap = isApnWap(info, context);
			}
		}
		return isWap;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null) {
			return mWifi.isConnected();
		} else {
			return false;
		}
	}

	/***
	 * 检测移动网络apn的状态
	 * 
	 * @return true:wap拨号 false:非wap拨号
	 */
	private static boolean isApnWap(NetworkInfo info, Context context) {
		boolean isWap = false;
		String defaultApnId = getDefaultApnId(context);
		if (defaultApnId != null) {
			Cursor cursor = null;
			String[] selArgs = new String[] { defaultApnId };
			String sel = "_id=?";
			try {
				cursor = context.getContentResolver().query(carriersUri, null,
						sel, selArgs, null);
				// No carrier row for the preferred id counts as not WAP.
				if (!cursor.moveToFirst()) {
					return isWap;
				}
				String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				String extraInfo = info.getExtraInfo();
				// Non-blank extra info that differs from the APN name decides alone, e.g. "xwap"
				// against apn "net" gives true; otherwise a non-blank proxy column decides.
				if (extraInfo != null && !"".equals(extraInfo.trim()) && !extraInfo.equalsIgnoreCase(apn)) { // 可能是wap接入
					isWap = extraInfo.toUpperCase().contains("WAP");
				} else {
					isWap = (proxy != null && !"".equals(proxy.trim()));
				}
			} catch (Exception e) {
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		return isWap;
	}

	/***
	 * 获取默认apn的id
	 */
	private static String getDefaultApnId(Context context) {
		String apnId = null;
		Cursor cursor = null;
		try {
			// A null cursor or a failing read is caught as a Throwable and returns null, which
			// makes isApnWap return false.
			cursor = context.getContentResolver().query(preferApnUri, null,
					null, null, null);
			cursor.moveToFirst();
			apnId = cursor.getString(cursor.getColumnIndex("_id"));
		} catch (Throwable t) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return apnId;
	}

	/**
	 * 获取移动网络中代理
	 */
	public static String getProxyAddress(Context context) {
		String addr = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = tm.getSimOperator();

			// A null operator or one shorter than four characters throws, and the catch turns that
			// into null.
			if (simOperator == null || simOperator.length() < 4) {
				throw new SimNotExistException();
			}
			// 按sim运营商代码选择wap代理地址
			if ("46000".equals(simOperator) || "46002".equals(simOperator)) {
				addr = "10.0.0.172:80";
			} else if ("46001".equals(simOperator)) {
				addr = "10.0.0.172:80";
			} else if ("46003".equals(simOperator)) {
				addr = "10.0.0.200:80";
			}
		} catch (Exception e) {
			return null;
		}
		// An operator code matching none of the branches above leaves null.
		return addr;
	}

	/***
	 * 解析host 和port 的拼接字符串
	 */
	public static final String[] splitHostPort(String fullAddress) {
		if (fullAddress == null)
			return null;
		String hosts[] = new String[2];
		int index = fullAddress.indexOf(":");
		if (index != -1 && index != fullAddress.length() - 1) {
			hosts[0] = fullAddress.substring(0, index);
			hosts[1] = fullAddress.substring(index + 1);
		}
		return hosts;
	}

	//没有检测到sim卡
	static class SimNotExistException extends Exception {
	}
}
