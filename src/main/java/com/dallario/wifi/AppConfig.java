/*
 * Holds the client's settings, device identity and account state for the request classes. load
 * fills the keys from manifest meta-data, the server addresses and saved account fields from
 * shared preferences, and the device identifiers and cell location from the telephony service.
 * Request builders read these through getters, and AccountResponse pushes server addresses back
 * through the setters. Most setters write through to preferences with AppUtils.setPref, so the
 * values outlive this object, and the context must be set by setContext or load before any of them
 * runs. Server setters write only when the value changes, and a null passed to a persisting setter
 * removes its preference key.
 */
package com.dallario.wifi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public final class AppConfig {
	private String appKey;
	private String comKey;
	private String signSecret;
	/**
	 * Starts as an empty string, but load replaces it with the stored preference, which is null
	 * when none was ever saved.
	 */
	private String terminalCode = "";
	private String cardCode;
	private String accountCardCode;
	private String accountCardPwd;
	private int accountCardType;
	private String accountValidTime;
	/**
	 * Its stored preference is the switch that decides whether load restores the saved card fields
	 * at all.
	 */
	private long accountCardExpireTime;
	
	private String clientIp;
	private String memberId;
	
	private String imei;
	private String imsi;
	private String macAddress;
	private String handsetId;
	private String mcc;
	private String mnc;
	/**
	 * lac and cid are filled by load from the GSM or CDMA cell location. They stay 0 when the SIM
	 * is not ready or the network type matches neither branch.
	 */
	private int lac;
	private int cid;
	
	/**
	 * Fixed at 1 with no setter, and sent as the bType parameter by AccountOpenRequest.
	 */
	private int bType = 1;
	
	private String wkProcessId;
	private String cardOrderId;
	private String appId;
	
	/**
	 * Each server default is a "host:port" string. It stays in use until load finds a non-empty
	 * stored override or a response supplies a new address.
	 */
	private String activateServer = "203.0.113.10:20003";
	private String activateServerWhite = "203.0.113.20:8881";
	private String cardManagerServer = "203.0.113.10:20006";
	private String cardManagerServerWhite = "203.0.113.20:8881";
	@SuppressWarnings("unused")
	private String backupServer = "203.0.113.10:20003";
	@SuppressWarnings("unused")
	private String reportServer  = "203.0.113.10:20003";
	@SuppressWarnings("unused")
	private String statusServer  = "203.0.113.10:20003";
	private String heartbeatServer = "203.0.113.10:20005";
	private String adServer = "203.0.113.10:10008";
	private String pingServer = "202.96.209.133";
	private String pingWhiteServer = "203.0.113.20";
	/**
	 * Unlike the host:port entries above, this one holds a full URL including its scheme.
	 */
	private String redirectServer = "http://www.baidu.com";
	private Context context;
	private String packageName;
	
	/**
	 * The default of 20 is replaced by the stored preference in load and persisted by
	 * setHeartBeatInterval.
	 */
	private int heartBeatInterval = 20;

	private String locator;
	
	private double longitude;
	private double latitude;
	private boolean ready = false;
	private boolean connected;
	@SuppressWarnings("unused")
	private boolean smsValidationFlag;
	@SuppressWarnings("unused")
	private String phoneNumber;
	@SuppressWarnings("unused")
	private String tunnelData;
	@SuppressWarnings("unused")
	private int accountLeftTime;
	private String cardCodeDisconnect;
	
	/**
	 * Binds the context that every persisting setter and getMacAddress rely on, without reading
	 * any stored values. Use this instead of load when no refresh is wanted.
	 */
	final void setContext(Context context) {
		this.context = context;
	}

	final void load(Context context) {
		try {

			// The context is stored first, so setters and getMacAddress work even if a later step
			// in this method throws.
			this.context = context;
			packageName = context.getPackageName();

			// Android fills metaData only when GET_META_DATA is requested. An unknown package
			// throws NameNotFoundException, which the catch at the end handles.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData != null) {
				// Bundle.get returns an Object, and toString turns a non-string manifest value,
				// such as a number, into text.
				comKey = metaData.get("COM_KEY") == null ? null : metaData.get("COM_KEY").toString();
				appKey = metaData.get("APP_KEY") == null ? null : metaData.get("APP_KEY").toString();
			}

			// Each server override applies only when a non-empty value is stored. Otherwise the
			// field default or the value already held stays.
			String activateServerStr = AppUtils.getPref(context, "com.dallario.wifi.activate_server");
			if (activateServerStr != null && activateServerStr.length() > 0) {
				activateServer = activateServerStr;
			}
			String activateServerWhiteStr = AppUtils.getPref(context, "com.dallario.wifi.activate_server_white");
			if (activateServerWhiteStr != null && activateServerWhiteStr.length() > 0) {
				activateServerWhite = activateServerWhiteStr;
			}
			
			String cardManagerServerStr = AppUtils.getPref(context, "com.dallario.wifi.card_manager_server");
			if (cardManagerServerStr != null && cardManagerServerStr.length() > 0) {
				cardManagerServer = cardManagerServerStr;
			}
			
			String cardManagerServerWhiteStr = AppUtils.getPref(context, "com.dallario.wifi.card_manager_server_white");
			if (cardManagerServerWhiteStr != null && cardManagerServerWhiteStr.length() > 0) {
				cardManagerServerWhite = cardManagerServerWhiteStr;
			}
			
			String heartbeatServerStr = AppUtils.getPref(context, "com.dallario.wifi.heartbeat_server");
			if (heartbeatServerStr != null && heartbeatServerStr.length() > 0) {
				heartbeatServer = heartbeatServerStr;
			}
			
			String adServerStr = AppUtils.getPref(context, "com.dallario.wifi.ad_server");
			if (adServerStr != null && adServerStr.length() > 0) {
				adServer = adServerStr;
			}			
			
			String pingServerStr = AppUtils.getPref(context, "com.dallario.wifi.ping_server");
			if (pingServerStr != null && pingServerStr.length() > 0) {
				pingServer = pingServerStr;
			}
			
			String pingWhiteServerStr = AppUtils.getPref(context, "com.dallario.wifi.ping_white_name_server");
			if (pingWhiteServerStr != null && pingWhiteServerStr.length() > 0) {
				pingWhiteServer = pingWhiteServerStr;
			}
			
			String redirectServerStr = AppUtils.getPref(context, "com.dallario.wifi.redirect_name_server");
			if(redirectServerStr != null && redirectServerStr.length() > 0) {
				redirectServer = redirectServerStr;
			}
			
			// There is no emptiness check here, so a missing preference sets the terminal code to
			// null.
			terminalCode = AppUtils.getPref(context, "com.dallario.wifi.terminal_code");
			phoneNumber = AppUtils.getPref(context, "com.dallario.wifi.phone_number");
			
			// equalsIgnoreCase returns false for a null argument, so an unset preference yields
			// false.
			smsValidationFlag = "true".equalsIgnoreCase(AppUtils.getPref(context, "com.dallario.wifi.sms_validation_flag"));
			memberId = AppUtils.getPref(context, "com.dallario.wifi.open_card_memberId");
			
			String heartBeatIntervalStr = AppUtils.getPref(context, "com.dallario.wifi.heart_beatF");
			if(heartBeatIntervalStr != null && heartBeatIntervalStr.length() > 0) {
				// A non-numeric stored value throws NumberFormatException. The catch below logs it
				// and skips every later step, including the card fields and the device data.
				heartBeatInterval = Integer.valueOf(heartBeatIntervalStr);
			}
			
			String expireTime = AppUtils.getPref(context, "com.dallario.wifi.account_card_expire_time");
			// The card fields are restored only when an expire time was saved, which
			// setAccountCardExpireTime does. If none was saved, they stay null and 0.
			if (expireTime != null && expireTime.length() > 0) {
				accountCardExpireTime = Long.valueOf(expireTime);
				cardCode = AppUtils.getPref(context, "com.dallario.wifi.card_code");
				accountCardCode = AppUtils.getPref(context, "com.dallario.wifi.account_card_code");
				accountCardPwd = AppUtils.getPref(context, "com.dallario.wifi.account_card_pwd");
				// Integer.valueOf throws NumberFormatException for a missing or non-numeric card
				// type, and the catch below then ends load before the telephony reads.
				accountCardType = Integer.valueOf(AppUtils.getPref(context, "com.dallario.wifi.account_card_type"));
				accountValidTime = AppUtils.getPref(context, "com.dallario.wifi.account_card_accountValidTime");
				tunnelData = AppUtils.getPref(context, "com.dallario.wifi.open_card_tunnelData");
				cardCodeDisconnect = AppUtils.getPref(context, "com.dallario.wifi.card_code_disconnect");
			}
			
			// The telephony getters can throw SecurityException without the phone-state
			// permission. The catch below absorbs it, leaving imei, imsi and the later fields
			// unset.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();

			handsetId = HandsetUtil.getUserAgent(context);

			// The network codes and cell location are read only with a ready SIM. Otherwise mcc
			// and mnc stay null, and lac and cid stay 0.
			if(tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				
				String numeric = tm.getSimOperator();				
				// The operator string is split after three characters: "12345" gives mcc "123" and
				// mnc "45". Anything shorter than three characters sets both to an empty string.
				if (numeric != null && numeric.length() >= 3) {
					mcc = numeric.substring(0, 3);
					mnc = numeric.substring(3, numeric.length());
				} else {
					mcc = mnc = "";
				}
				
				CellLocation cellLocation = null;
				// Only the listed GSM-family and CDMA-family network types are handled, and each
				// needs its own CellLocation subclass.
				switch (tm.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						cellLocation = (GsmCellLocation) tm.getCellLocation();
						if(cellLocation != null) {
							cid = ((GsmCellLocation) cellLocation).getCid();
							lac = ((GsmCellLocation) cellLocation).getLac();
						}
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						cellLocation = (CdmaCellLocation) tm.getCellLocation();
						if(cellLocation != null) {
							// For CDMA, the base station id goes into cid and the network id into
							// lac, so both families share the same two fields.
							cid = ((CdmaCellLocation) cellLocation).getBaseStationId();
							lac = ((CdmaCellLocation) cellLocation).getNetworkId();
						}
						break;
					// Any other network type leaves cid and lac as they were, which is 0 on a
					// fresh instance.
					default:
						break;
				}
			}

		} catch (Exception e) {
			// Any exception logs here and abandons the remaining steps. Fields assigned before the
			// failure keep their new values.
			Log.w("DKF", e);
		}
	}
	
	public final String getComKey() {
		return comKey;
	}
	
	public final String getAppKey() {
		return appKey;
	}
	
	public final String getSignSecret() {
		return signSecret;
	}

	/**
	 * A null argument is ignored, so the secret can't be cleared. It is held only in memory, so a
	 * new instance starts without it until this is called.
	 */
	public final void setSignSecret(String signSecret) {
		if(signSecret != null && !signSecret.equals(this.signSecret)) {
			this.signSecret = signSecret;
		}
	}

	public final String getTerminalCode() {
		return terminalCode;
	}

	/**
	 * Writes through to preferences, and a null value removes the key, so the next load reads
	 * null.
	 */
	public final void setTerminalCode(String terminalCode) {
		this.terminalCode = terminalCode;
		AppUtils.setPref(context, "com.dallario.wifi.terminal_code", terminalCode);
	}

	public final String getCardCode() {
		return cardCode;
	}
	
	public final void setCardCode(String cardCode) {
		this.cardCode = cardCode;
		AppUtils.setPref(context, "com.dallario.wifi.card_code", cardCode);
	}
	
	public final String getAccountCardCode() {
		return accountCardCode;
	}

	public final void setAccountCardCode(String accountCardCode) {
		this.accountCardCode = accountCardCode;
		AppUtils.setPref(context, "com.dallario.wifi.account_card_code", accountCardCode);
	}

	public final String getAccountCardPwd() {
		return accountCardPwd;
	}

	public final void setAccountCardPwd(String accountCardPwd) {
		this.accountCardPwd = accountCardPwd;
		AppUtils.setPref(context, "com.dallario.wifi.account_card_pwd", accountCardPwd);
	}

	public final int getBType() {
		return bType;
	}
	
	public final String getMemberId() {
		return memberId;
	}

	public final void setMemberId(String memberId) {
		this.memberId = memberId;
		AppUtils.setPref(context, "com.dallario.wifi.open_card_memberId", memberId);
	}

	/**
	 * Stored as a decimal string. Once this key exists, the next load also restores the card code,
	 * account code, password, type, valid time and disconnect code.
	 */
	public final void setAccountCardExpireTime(long accountCardExpireTime) {
		this.accountCardExpireTime = accountCardExpireTime;
		AppUtils.setPref(context, "com.dallario.wifi.account_card_expire_time", "" + accountCardExpireTime);
	}
	
	public final String getImei() {
		return imei;
	}
	public final String getImsi() {
		return imsi;
	}
	
	/**
	 * Reads the Wi-Fi MAC lazily and caches it. This needs a context from setContext or load, and
	 * without one it returns whatever is cached, possibly null.
	 */
	public final String getMacAddress() {
		if (macAddress == null && context != null) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wm == null ? null : wm.getConnectionInfo();
			if(connectionInfo != null) {
				// The value is cached only when it is non-null, so a failed read is retried on the
				// next call.
				macAddress = connectionInfo.getMacAddress();
			}
		}
		return macAddress;
	}
	
	public final String getMcc() {
		return mcc;
	}
	public final String getMnc() {
		return mnc;
	}
	
	public final int getLac() {
		return lac;
	}
	public final int getCid() {
		return cid;
	}
	
	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setAccountCardType(int accountCardType) {
		this.accountCardType = accountCardType;
		AppUtils.setPref(context, "com.dallario.wifi.account_card_type", "" + accountCardType);
	}

	public final void setAccountValidTime(String accountValidTime) {
		this.accountValidTime = accountValidTime;
		AppUtils.setPref(context, "com.dallario.wifi.account_card_accountValidTime", accountValidTime);
	}

	/**
	 * Kept only in memory, with no preference write, unlike the account-card setters above.
	 */
	public final void setAccountLeftTime(int accountLeftTime) {
		this.accountLeftTime = accountLeftTime;
	}

	public final String getClientIp() {
		return clientIp;
	}

	public final void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public final void setWkProcessId(String wkProcessId) {
		this.wkProcessId = wkProcessId;
	}
	
	public final void setCardOrderId(String cardOrderId) {
		this.cardOrderId = cardOrderId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setHeartBeatInterval(int heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
		AppUtils.setPref(context, "com.dallario.wifi.heart_beatF", String.valueOf(heartBeatInterval));
	}
	
	public final void setActivateServer(String activateServer) {
		// The preference is written only when the address differs from the current one. equals is
		// called on the current value, so that value must be non-null here.
		if(!this.activateServer.equals(activateServer)) {
			this.activateServer = activateServer;
			AppUtils.setPref(context, "com.dallario.wifi.activate_server", activateServer);
		}
	}

	public final String getCardManagerServer() {
		return ready && !connected ? cardManagerServer : cardManagerServer;
	}
	
	public final void setCardManagerServer(String cardManagerServer) {
		if(!this.cardManagerServer.equals(cardManagerServer)) {
			this.cardManagerServer = cardManagerServer;
			AppUtils.setPref(context, "com.dallario.wifi.card_manager_server", cardManagerServer);
		}
	}

	public final String getHeartbeatServer() {
		return heartbeatServer;
	}

	public final void setHeartbeatServer(String heartbeatServer) {
		if(!this.heartbeatServer.equals(heartbeatServer)) {
			this.heartbeatServer = heartbeatServer;
			AppUtils.setPref(context, "com.dallario.wifi.heartbeat_server", heartbeatServer);
		}
	}

	public final void setAdServer(String adServer) {
		if(!this.adServer.equals(adServer)) {
			this.adServer = adServer;
			AppUtils.setPref(context, "com.dallario.wifi.ad_server", adServer);
		}
	}

	public final void setPingServer(String pingServer) {
		if(!this.pingServer.equals(pingServer)) {
			this.pingServer = pingServer;
			AppUtils.setPref(context, "com.dallario.wifi.ping_server", pingServer);
		}
	}
	
	public final void setPingWhiteServer(String pingWhiteServer) {
		// The null check on the current value lets this run again after an earlier call stored
		// null, which also removed the preference key.
		if(this.pingWhiteServer == null || !this.pingWhiteServer.equals(pingWhiteServer)) {
			this.pingWhiteServer = pingWhiteServer;
			AppUtils.setPref(context, "com.dallario.wifi.ping_white_name_server", pingWhiteServer);
		}
	}
	
	public final String getRedirectServer() {
		return redirectServer;
	}

	public final void setRedirectServer(String redirectServer) {
		if(!this.redirectServer.equals(redirectServer)) {
			this.redirectServer = redirectServer;
			AppUtils.setPref(context, "com.dallario.wifi.redirect_name_server", redirectServer);
		}
	}
	
	public final void setActivateServerWhite(String activateServerWhite) {
		if(!this.activateServerWhite.equals(activateServerWhite)) {
			this.activateServerWhite = activateServerWhite;
			AppUtils.setPref(context, "com.dallario.wifi.activate_server_white", activateServerWhite);
		}
	}

	public final void setCardManagerServerWhite(String cardManagerServerWhite) {
		if(!this.cardManagerServerWhite.equals(cardManagerServerWhite)) {
			this.cardManagerServerWhite = cardManagerServerWhite;
			AppUtils.setPref(context, "com.dallario.wifi.card_manager_server_white", cardManagerServerWhite);
		}
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getLocator() {
		return locator;
	}

	public final String getCardCodeDisconnect() {
		return cardCodeDisconnect;
	}

	/**
	 * This code, not cardCode, is what the heartbeat and status requests send as their cardCode
	 * parameter.
	 */
	public final void setCardCodeDisconnect(String cardCodeDisconnect) {
		this.cardCodeDisconnect = cardCodeDisconnect;
		AppUtils.setPref(context, "com.dallario.wifi.card_code_disconnect", cardCodeDisconnect);
	}

}
