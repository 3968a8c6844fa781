/*
 * Singleton that drives a card account against a card server and a Wi-Fi portal. init stores the
 * context and listener and loads the shared AppConfig; openCard requests card credentials and
 * saves them there; loginPortal logs in with them through PortalLoginManager; sendHeartbeat sends
 * a heartbeat request. Server calls run through HttpRequestTask with callbacks, and each outcome
 * goes to the PortalListener. init must come first because the other calls read context and
 * accountCache, and loginPortal needs credentials from a successful openCard.
 */
package com.dallario.wifi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import org.apache.http.HttpStatus;

import com.dallario.wifi.api.session.PortalLoginManager;
import com.dallario.wifi.request.AccountHeartbeatRequest;
import com.dallario.wifi.request.AccountOpenRequest;
import com.dallario.wifi.request.AccountResponse;
import com.dallario.wifi.request.AccountStatusRequest;
import com.dallario.wifi.request.HttpRequest;
import com.dallario.wifi.request.HttpRequestTask;
import com.dallario.wifi.request.RawResponse;
import com.dallario.wifi.request.ResponseCallback;

/**
 * 管理账号
 * 
 */
public final class PortalManager {

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static PortalManager instance = new PortalManager();

	private PortalManager() {

	}

	private Context context;
	PortalListener listener;
	/**
	 * Shared config holding the sign secret, member id, card credentials and expiry; built once by
	 * initCache, passed to every request here and updated by the callbacks.
	 */
	AppConfig accountCache;
	private LogListener logger;

	/**
	 * Nothing is logged, not even to logcat or the file, until setLogListener supplies a non-null
	 * listener. Each message then goes to that listener, to logcat under tag DKF and to
	 * FileLogger.
	 */
	final void log(String message) {
		if (logger != null) {
			logger.onLog(message);
			Log.d("DKF", message);
			FileLogger.getInstance().onLog(message);
		}
	}

	public static final PortalManager getInstance() {
		return instance;
	}

	/**
	 * Hands the log listener to every part that logs: this manager, the portal login and the card
	 * server requests.
	 */
	public final void setLogListener(LogListener logger) {
		this.logger = logger;
		PortalLoginManager.getInstance().setLogListener(logger);
		HttpRequest.setLogListener(logger);
	}

	/**
	 * Only the first call builds and loads the config, so later calls, openCard's included, keep
	 * the first secret; a null terminal code becomes "".
	 */
	private void initCache(String secret) {
		log("initCache");
		if (accountCache == null) {
			accountCache = new AppConfig();
			accountCache.load(context);
			accountCache.setSignSecret(secret);
			if (accountCache.getTerminalCode() == null) {
				accountCache.setTerminalCode("");
			}
		}
	}

	/**
	 * 初始化sdk
	 */
	public final void init(Context context, PortalListener listener,
			String signSecret) {
		log("init");
		this.context = context;
		this.listener = listener;
		this.initCache(signSecret);
		// setContext runs on every init, even when the config already existed.
		this.accountCache.setContext(context);
		PortalLoginManager.getInstance().loadLogoutUrl(context);
	}

	/**
	 * 开启号卡
	 */
	public final void openCard(String signSecret, String memberId) {
		log("openCard");
		this.initCache(signSecret);
		this.accountCache.setMemberId(memberId);
		// Requires init to have set context. Without a last known network fix, the stored
		// coordinates are left as they were.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			accountCache.setLongitude(location.getLatitude());
			accountCache.setLatitude(location.getLongitude());
		}

		log("openCard, memId=" + memberId);
		AccountOpenRequest request = new AccountOpenRequest(accountCache);
		HttpRequestTask.startRequest(this.context, request,
				new ResponseCallback() {

					@Override
					public void onResponse(RawResponse response) {
						// The listener is read when the reply arrives, so one set by a later init
						// receives the result.
						PortalListener listener = PortalManager.this.listener;
						// Only HTTP 200 with a successful body stores credentials; any other
						// status, 1001 included, or an unsuccessful body ends in
						// onOpenAccountFailed.
						if (response.getStatusCode() == HttpStatus.SC_OK) {
							AccountResponse accountResponse = new AccountResponse(
									response.getBody(), accountCache);
							if (accountResponse.isSuccess()) {
								log("openAccount statusCode=" + accountResponse.getStatusCode());
								accountCache.setCardCode(accountResponse.getCardCode());
								accountCache.setAccountCardCode(accountResponse
										.getAccountCardCode());
								accountCache.setAccountCardPwd(accountResponse
										.getAccountCardPwd());
								// The card code is also kept as the disconnect copy, which
								// loginPortal restores into the card code when the portal answers
								// 100.
								accountCache.setCardCodeDisconnect(accountResponse
										.getCardCode());
								accountCache.setAccountCardType(accountResponse
										.getCardType());
								accountCache.setAccountLeftTime(accountResponse
										.getAccountLeftTime());
								accountCache.setCardOrderId(accountResponse
										.getCardOrderId());
								accountCache.setWkProcessId(accountResponse.getWkProcessId());
								accountCache.setAppId(accountResponse.getAppId());
								if (accountResponse.getCardType() == 2) {
									accountCache.setAccountValidTime(accountResponse
											.getAccountValidTime());
								}

								log("openAccount  success");
								// Expiry is now plus the left time in minutes: 90 left gives now +
								// 5,400,000 ms.
								accountCache
										.setAccountCardExpireTime(System
												.currentTimeMillis()
												+ accountResponse.getAccountLeftTime()
												* 60 * 1000);
								if (listener != null) {
									listener.onOpenAccountSuccess();
								}
							} else {
								log("openAccount  false");
								if (listener != null) {
									String statusCode = accountResponse.getStatusCode();
									if ("0000".equals(statusCode)
											|| "0001".equals(statusCode)
											|| "0009".equals(statusCode)
											|| "0003".equals(statusCode)
											|| "0004".equals(statusCode)
											|| "0005".equals(statusCode)
											|| "0006".equals(statusCode)
											|| "0007".equals(statusCode)
											|| "0020".equals(statusCode)
											|| "0021".equals(statusCode)
											|| "0012".equals(statusCode)
											|| "0010".equals(statusCode)
											|| "0011".equals(statusCode)
											|| "0013".equals(statusCode)
											|| "0014".equals(statusCode)
											|| "0015".equals(statusCode)
											|| "0016".equals(statusCode)
											|| AccountResponse.protocolVersion
													.equals(statusCode)
											|| "0008".equals(statusCode)
											|| "0019".equals(statusCode)) {
									}
									listener.onOpenAccountFailed();
								}
							}
						} else if (response.getStatusCode() == 1001) {
							if (listener != null) {
								listener.onOpenAccountFailed();
							}
						} else {
							if (listener != null) {
								listener.onOpenAccountFailed();
							}
						}
					}
				});
	}

	/**
	 * 登录portal
	 */
	public final void loginPortal() {
		log("loginPortal");
		// Stays 0 if login throws, which reaches onLoginRejected below.
		int loginResult = 0;
		try {
			Context context = this.context;
			PortalListener listener = this.listener;
			loginResult = PortalLoginManager.getInstance().login(context,
					this.accountCache.getRedirectServer(),
					this.accountCache.getAccountCardCode(),
					this.accountCache.getAccountCardPwd());

			String wifiAddress = HandsetUtil.getWifiIpAddress(context);

			log("loginResult=" + loginResult + ", wifiIp=" + wifiAddress);

			// Results 3 and 4 reject at once and keep the cached credentials.
			if (loginResult == 3) {
				if (listener != null) {
					listener.onLoginRejected();
				}
				return;
			}
			if (loginResult == 4) {
				if (listener != null) {
					listener.onLoginRejected();
				}
				return;
			}
			log("loginCode=" + PortalLoginManager.getInstance().getResponseCode());
			// Response code 100 with a result other than 1 or 2 restores the disconnect copy, when
			// non-empty, as the card code, clears the card account, password and expiry, then
			// rejects.
			if (PortalLoginManager.getInstance().getResponseCode().equals("100")
					&& loginResult != 1 && loginResult != 2) {
				// 清除号卡账号和密码
				if (this.accountCache.getCardCodeDisconnect() != null
						&& this.accountCache.getCardCodeDisconnect().length() > 0) {
					this.accountCache.setCardCode(this.accountCache
							.getCardCodeDisconnect());
				}
				log("cleanup");
				this.accountCache.setAccountCardCode(null);
				this.accountCache.setAccountCardPwd(null);
				this.accountCache.setAccountCardExpireTime(0L);
				if (listener != null) {
					listener.onLoginRejected();
				}
				return;
			}
		} catch (Exception e) {
			// Exceptions are only logged; control then falls to the result check with whatever
			// loginResult was set.
			log(e.toString());
		}

		// Only results 1 and 2 count as success; anything else, 0 included, rejects.
		if (loginResult == 1
				|| loginResult == 2) {
			// Response code 50 also clears the card code and sends a status request whose reply is
			// only logged; success is reported without waiting for it.
			if (PortalLoginManager.getInstance().getResponseCode()
					.equals("50")) {// 通知服务器登录成功
				this.accountCache.setCardCode("");
				log("notifyDkfLoginSuccess");
				AccountStatusRequest statusRequest = new AccountStatusRequest(
						this.accountCache, "");

				HttpRequestTask.startRequest(this.context, statusRequest,
						new ResponseCallback() {

							@Override
							public void onResponse(RawResponse response) {
								// 这里的返回不做处理.
								if (response.getStatusCode() == HttpStatus.SC_OK) {
									AccountResponse accountResponse = new AccountResponse(
											response.getBody(), accountCache);
									log("accountStatus statusCode=" + accountResponse.getStatusCode());
									if (accountResponse.isSuccess()) {

									}
								}

							}
						});
			}
			// Saves the current Wi-Fi address as the client IP in the shared config before success
			// is reported.
			this.accountCache.setClientIp(HandsetUtil
					.getWifiIpAddress(this.context));
			if (listener != null) {
				listener.onLoginSuccess();
			}
		} else {
			if (listener != null) {
				listener.onLoginRejected();
			}
		}
	}

	/**
	 * 发送心跳包
	 */
	public final void sendHeartbeat() {
		log("heartBeat");
		// The callback ignores the HTTP status and judges only the parsed body: a successful body
		// gives onHeartbeatSuccess, anything else onHeartbeatFailed.
		AccountHeartbeatRequest request = new AccountHeartbeatRequest(
				this.accountCache);
		HttpRequestTask.startRequest(this.context, request,
				new ResponseCallback() {
					@Override
					public void onResponse(RawResponse response) {
						AccountResponse accountResponse = new AccountResponse(
								response.getBody(), accountCache);
						if (accountResponse.isSuccess()) {
							if (listener != null) {
								listener.onHeartbeatSuccess();
							}
						} else {
							if (listener != null) {
								listener.onHeartbeatFailed();
							}
						}
					}
				});
	}

}
