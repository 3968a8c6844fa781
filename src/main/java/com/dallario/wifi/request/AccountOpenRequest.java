/*
 * Builds the account-open request for the card-manager server. It sends the device identifiers,
 * SIM network codes, cell location, client IP, terminal code, card code and an optional member id
 * from AppConfig. The request is signed with an MD5 over the company key, app key, terminal code,
 * request time and secret.
 */
package com.dallario.wifi.request;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.dallario.wifi.AppConfig;
import com.dallario.wifi.AppUtils;

public final class AccountOpenRequest extends BaseRequest {
	
	public AccountOpenRequest(AppConfig config) {
		super(config);
	}
	
	@Override
	public final String getPath() {
		return "/cardmanage/service/foreign/AccountOpenServlet";
	}

    @Override
    protected final void addParams(ArrayList<NameValuePair> params) {
        params.add(new BasicNameValuePair("imei", config.getImei()));
        params.add(new BasicNameValuePair("imsi", config.getImsi()));
        params.add(new BasicNameValuePair("mac", config.getMacAddress()));
        params.add(new BasicNameValuePair("termCode", config.getTerminalCode()));
        // Always sent empty here, whereas AccountStatusRequest sends config.getLocator().
        params.add(new BasicNameValuePair("bLocator", ""));
        params.add(new BasicNameValuePair("longitude", String.valueOf(config.getLatitude())));
        params.add(new BasicNameValuePair("latitude", String.valueOf(config.getLongitude())));
        params.add(new BasicNameValuePair("mcc", config.getMcc()));
        params.add(new BasicNameValuePair("mnc", config.getMnc()));
        params.add(new BasicNameValuePair("lac", String.valueOf(config.getLac())));
        params.add(new BasicNameValuePair("cid", String.valueOf(config.getCid())));
        params.add(new BasicNameValuePair("ip", config.getClientIp()));
        params.add(new BasicNameValuePair("bType", String.valueOf(config.getBType())));
        params.add(new BasicNameValuePair("cardCode", config.getCardCode()));
        // The memId field is omitted, rather than sent empty, when no member id is stored.
        String memberId = config.getMemberId();
        if (memberId != null) {
            params.add(new BasicNameValuePair("memId", memberId));//会员号
        }
        // A fixed client version string, the same one AccountStatusRequest sends.
        params.add(new BasicNameValuePair("bVersion", "4.1.0.0"));    
    }
    
    @Override
    protected final String sign(String dateTime) {
    	// With comKey "C", appKey "A", terminal "T", request time t and secret "S", this hashes
    	// "C+A+T+t+S". Any null part becomes the text "null".
    	return AppUtils.md5(config.getComKey() + "+" + config.getAppKey() + "+" + config.getTerminalCode() + "+" + dateTime + "+" + config.getSignSecret());
    }
    
	@Override
	protected final String getHost() {
		// The host is read on every call, so an address updated by an earlier AccountResponse is
		// used.
		return config.getCardManagerServer();
	}
}
