/*
 * Builds the account-status report for the card-manager server. It carries the disconnect card
 * code, a status value, the location, network codes, cell data, client IP and an error message. It
 * is signed like the heartbeat request, with an MD5 of the card code, request time and secret.
 */
package com.dallario.wifi.request;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dallario.wifi.AppConfig;
import com.dallario.wifi.AppUtils;

public final class AccountStatusRequest extends BaseRequest {
	/**
	 * Fixed at 1 for every instance, but the field is package-private, so same-package code can
	 * change it before the parameters are built.
	 */
	int cardStatus = 1;
	String errMsg;

	public AccountStatusRequest(AppConfig config, String errMsg) {
		super(config);
		this.errMsg = errMsg;
	}

	@Override
	public final String getPath() {
		return "/cardmanage/service/foreign/AccountStatusServlet";
	}

	@Override
	protected final void addParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("cardCode", config.getCardCodeDisconnect()));
		params.add(new BasicNameValuePair("cardStatus", String.valueOf(cardStatus)));
		// The locator goes into bLocator, and it stays null unless it was set elsewhere in
		// AppConfig.
		params.add(new BasicNameValuePair("bLocator", config.getLocator()));
		params.add(new BasicNameValuePair("longitude", String.valueOf(config
				.getLatitude())));
		params.add(new BasicNameValuePair("latitude", String.valueOf(config
				.getLongitude())));
		params.add(new BasicNameValuePair("mcc", config.getMcc()));
		params.add(new BasicNameValuePair("mnc", config.getMnc()));
		params.add(new BasicNameValuePair("lac", String.valueOf(config.getLac())));
		params.add(new BasicNameValuePair("cid", String.valueOf(config.getCid())));
		// Sends the message given to the constructor, which may be null.
		params.add(new BasicNameValuePair("errMsg", errMsg));
		params.add(new BasicNameValuePair("ip", config.getClientIp()));
		params.add(new BasicNameValuePair("bVersion", "4.1.0.0"));
	}

	@Override
	protected final String sign(String dateTime) {
		// Signs with getCardCode, while the cardCode parameter comes from getCardCodeDisconnect.
		return AppUtils.md5(config.getCardCode() + "+" + dateTime + "+"+ config.getSignSecret());
	}

	@Override
	protected final String getHost() {
		return config.getCardManagerServer();
	}
}
