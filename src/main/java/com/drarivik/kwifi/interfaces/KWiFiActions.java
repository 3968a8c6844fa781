/*
 * Holds intent action strings for the app's broadcasts, notification actions and service starts.
 * Receivers such as WifiStateReceiver compare incoming actions against them with equals.
 */
package com.drarivik.kwifi.interfaces;

public final class KWiFiActions
{
	/**
	 * Both list-change actions carry an update boolean extra, and the local one may also carry
	 * cloudscan.
	 */
	public static String LIST_LOCAL_CHANGE = "com.drarivik.kwifi.list.localchange";
	public static String LIST_SERVER_CHANGE = "com.drarivik.kwifi.list.serverchange";
	public static String LIST_START_SCAN = "com.drarivik.kwifi.list.startscan";
	public static String DB_CHANGE = "com.drarivik.kwifi.db.change";
	public static String START_SERVICE = "com.drarivik.kwifi.start.service";
	/**
	 * These three values are fully qualified service class names.
	 */
	public static String AP_SCANNER_SERVICE = "com.drarivik.kwifi.services.KAPScannerService";
	public static String AP_MANAGER_SERVICE = "com.drarivik.kwifi.services.KAPManagerService";
	public static String INTERNET_SERVICE = "com.drarivik.kwifi.services.KInternetService";
	/**
	 * The receiver reads no extras from this broadcast and only notifies the listener.
	 */
	public static String INTERNET_STATE_CHANGE = "com.drarivik.kwifi.internet.state.change";
	public static String ACTION_RECHECK = "com.drarivik.kwifi.internet.check.internet";
	public static String ACTION_OPEN_PORTAL = "com.drarivik.kwifi.notification.login";
	public static String ACTION_SHOW_DETAIL = "com.drarivik.kwifi.notification.detail";
	public static String ACTION_DISCONNECT = "com.drarivik.kwifi.notification.disconnect";
	public static String ACTION_OPEN_MAIN = "com.drarivik.kwifi.notification.mainactivity";
	public static String ACTION_OPEN_NOTIFICATION = "com.drarivik.kwifi.notification.switch";
	public static String ACTION_NOTIFY_CLEAR = "com.drarivik.kwifi.notification.delete";	
	public static String START_MAIN_ACTIVITY = "com.drarivik.kwifi.start.mainactivity";
	public static String ACTION_TOP_LEVEL = "com.drarivik.kwifi.toplevel";
	public static String AUTHENTICATION_REQUEST = "com.drarivik.kwifi.authentication.request";
	public static String SYSTEM_EXIT = "com.drarivik.kwifi.system.exit";
}
