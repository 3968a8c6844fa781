/*
 * Reports connectivity through the system ConnectivityManager, looking only at the active network.
 * Both checks return false for a null context and for any exception, which is logged through
 * Logger rather than thrown.
 */
package com.drarivik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.util.log.Logger;

/**
 * 网络检测判断工具类
 */
public class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();

	/**
	 * True only when an active network exists and reports both available and connected; each
	 * outcome of that check is also logged at info level, so calls add lines to the file log.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
					Logger.info(TAG, "isNetworkAvailable");
					return true;
				}
				Logger.info(TAG, "isNetworkAvailable fail");
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return false;
	}

	/**
	 * check wifi network is connected
	 * 
	 * @param context
	 *            application's context
	 * @return connected return true;disconnect return false;
	 */
	@Deprecated
	public static boolean isWifiConnected(Context context) {
		if (context == null)
			return false;

		/** check wifi is connected */
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A connected active network of another type, such as mobile data, yields false.
			if ((networkInfo != null) && (networkInfo.isConnected())
					&& (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				return true;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return false;
	}
}
