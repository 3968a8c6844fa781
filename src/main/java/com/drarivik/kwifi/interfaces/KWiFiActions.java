package com.drarivik.kwifi.interfaces;

/**
 * Intent action strings and service names shared by senders and receivers. Receivers such as
 * WifiStateReceiver match them with equals, so both sides must use the same field. A changed value
 * stops delivery to anything still using the old text.
 */
public final class KWiFiActions
{
	public static String LIST_LOCAL_CHANGE = "com.drarivik.kwifi.list.localchange";
	public static String LIST_SERVER_CHANGE = "com.drarivik.kwifi.list.serverchange";
	public static String LIST_START_SCAN = "com.drarivik.kwifi.list.startscan";
	public static String DB_CHANGE = "com.drarivik.kwifi.db.change";
	public static String START_SERVICE = "com.drarivik.kwifi.start.service";
	/**
	 * These three hold fully qualified service class names, not action names.
	 */
	public static String AP_SCANNER_SERVICE = "com.drarivik.kwifi.services.KAPScannerService";
	public static String AP_MANAGER_SERVICE = "com.drarivik.kwifi.services.KAPManagerService";
	public static String INTERNET_SERVICE = "com.drarivik.kwifi.services.KInternetService";
	public static String INTERNET_STATE_CHANGE = "com.drarivik.kwifi.internet.state.change";
	public static String CHECK_INTERNET = "com.drarivik.kwifi.internet.check.internet";
	public static String NOTIFICATION_LOGIN = "com.drarivik.kwifi.notification.login";
	public static String NOTIFICATION_DETAIL = "com.drarivik.kwifi.notification.detail";
	public static String NOTIFICATION_DISCONNECT = "com.drarivik.kwifi.notification.disconnect";
	public static String NOTIFICATION_MAIN_ACTIVITY = "com.drarivik.kwifi.notification.mainactivity";
	public static String NOTIFICATION_SWITCH = "com.drarivik.kwifi.notification.switch";
	public static String NOTIFICATION_DELETE = "com.drarivik.kwifi.notification.delete";	
	public static String START_MAIN_ACTIVITY = "com.drarivik.kwifi.start.mainactivity";
	public static String TOP_LEVEL = "com.drarivik.kwifi.toplevel";
	public static String AUTHENTICATION_REQUEST = "com.drarivik.kwifi.authentication.request";
	public static String SYSTEM_EXIT = "com.drarivik.kwifi.system.exit";
}
