/*
 * Builds the account heartbeat request for the heartbeat server. It carries the disconnect card
 * code and the client IP, and is signed with an MD5 of the card code, request time and secret
 * joined by "+".
 */
package com.dallario.wifi.request;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dallario.wifi.AppConfig;
import com.dallario.wifi.AppUtils;

public final class AccountHeartbeatRequest extends BaseRequest {

	public AccountHeartbeatRequest(AppConfig config) {
		super(config);
	}

	@Override
	public final String getPath() {
		return "/heartbeat/service/foreign/AccountHeartBeatServlet";
	}

	@Override
	protected final void addParams(ArrayList<NameValuePair> params) {
		params.add(new BasicNameValuePair("cardCode", config.getCardCodeDisconnect()));
		params.add(new BasicNameValuePair("ip", config.getClientIp()));
	}

	@Override
	protected final String sign(String dateTime) {
		// The signature uses getCardCode, while the cardCode parameter above comes from
		// getCardCodeDisconnect. A null part is concatenated as the text "null".
		return AppUtils
				.md5(config.getCardCode() + "+" + dateTime + "+" + config.getSignSecret());
	}

	@Override
	protected final String getHost() {
		return config.getHeartbeatServer();
	}
}
