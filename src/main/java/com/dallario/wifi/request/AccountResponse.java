/*
 * Parses a JSON reply into read-only account fields. As a side effect, it pushes any server
 * addresses in the reply into AppConfig, whose setters persist the changed values. Success means
 * statusCode equals "0000", and any other code or a reply that fails to parse leaves isSuccess
 * false. Callers read the parsed results through the getters after construction.
 */
package com.dallario.wifi.request;

import org.json.JSONObject;

import com.dallario.wifi.AppConfig;

public final class AccountResponse {
	public static String protocolVersion = "0002";
	private String statusCode;
	private String statusMessage;
	private String termCode;
	/**
	 * Filled from the same "cardCode" key as cardCode.
	 */
	private String cardCodeEcho;
	private String cardCode;
	private String accountCardCode;
	private String accountCardPwd;
	private int accountLeftTime;
	private int cardType ;
	private String accountValidTime ;
	private int accountTime ;
	private String cardOrderId ;
	private String wkProcessId ;
	private String appId ;
	private String adCode;
	private String adUrl;
	private String adWord;
	private String clickUrl;
	private String activateUrl;
	private String cardManagerUrl;
	private String heartBeatUrl;
	private String adManagerUrl;
	private String pingNetUrl;
	private String accessNetUrl;
	private boolean success;
	private String activateUrlWhite;
	private String cardManagerUrlWhite;
	private String pingWhiteUrl;

	public final String getStatusCode() {
		return statusCode;
	}

	public final String getCardCode() {
		return cardCode;
	}

	public final String getAccountCardCode() {
		return accountCardCode;
	}

	public final String getAccountCardPwd() {
		return accountCardPwd;
	}

	public final int getAccountLeftTime() {
		return accountLeftTime;
	}

	public final boolean isSuccess() {
		return success;
	}

	public AccountResponse(String content, AppConfig config) {
		try {
			// Setting success here does not stop the method. The JSONObject constructor then
			// throws for null or empty content, and the catch leaves every field at its default.
			if (content == null || content.length() == 0) {
				success = false;
			}
			JSONObject json = new JSONObject(content);
			// Keys read with a "" default give an empty string, never null, when missing.
			statusCode = json.optString("statusCode", "");
			statusMessage = json.optString("statusMessage", "");
			termCode = json.optString("termCode", "");
			cardCode = json.optString("cardCode", "");
			cardCodeEcho = json.optString("cardCode", "");
			accountCardCode = json.optString("accountCardCode", "");
			accountCardPwd = json.optString("accountCardPwd", "");
			accountLeftTime = json.optInt("accountLeftTime", 0);
			// Success is an exact match on "0000". A missing statusCode is "" and counts as
			// failure.
			success = "0000".equals(statusCode);
			// optInt without a default gives 0 for a missing or non-numeric value.
			cardType = json.optInt("cardType");
			accountValidTime = json.optString("accountValidTime", "");
			accountTime = json.optInt("accountTime", 0);
			cardOrderId = json.optString("cardOrderId", "");
			wkProcessId = json.optString("wkProcessId","");
			appId = json.optString("appId","");
			// These keys default to null, so a missing key stays distinguishable from an empty
			// value.
			adCode = json.optString("adCode",null);
			adUrl = json.optString("adUrl",null);
			adWord = json.optString("adWord",null);
			clickUrl = json.optString("clickUrl",null);
			activateUrl = json.optString("activateUrl", null);
			// Only non-empty addresses reach the config, and the setter writes only when the value
			// changed. If a setter throws, for example because it has no context, the remaining
			// address updates are skipped, since they share the one catch.
			if (activateUrl != null && activateUrl.length() > 0) {
				config.setActivateServer(activateUrl);
			}
			activateUrlWhite = json.optString("activateUrlWhite", null);
			if (activateUrlWhite != null && activateUrlWhite.length() > 0) {
				config.setActivateServerWhite(activateUrlWhite);
			}
			cardManagerUrl = json.optString("cardManagerUrl", null);
			if (cardManagerUrl != null && cardManagerUrl.length() > 0) {
				config.setCardManagerServer(cardManagerUrl);
			}
			cardManagerUrlWhite = json.optString("cardManagerUrlWhite", null);
			if (cardManagerUrlWhite != null && cardManagerUrlWhite.length() > 0) {
				config.setCardManagerServerWhite(cardManagerUrlWhite);
			}
			heartBeatUrl = json.optString("heartBeatUrl", null);
			if (heartBeatUrl != null && heartBeatUrl.length() > 0) {
				config.setHeartbeatServer(heartBeatUrl);
			}
			adManagerUrl = json.optString("adManagerUrl", null);
			if (adManagerUrl != null && adManagerUrl.length() > 0) {
				config.setAdServer(adManagerUrl);
			}
			pingNetUrl = json.optString("pingNetUrl", null);
			if (pingNetUrl != null && pingNetUrl.length() > 0) {
				config.setPingServer(pingNetUrl);
			}
			pingWhiteUrl = json.optString("pingWhiteUrl", null);
			if (pingWhiteUrl != null && pingWhiteUrl.length() > 0) {
				config.setPingWhiteServer(pingWhiteUrl);
			}
			accessNetUrl = json.optString("accessNetUrl", null);
			if (accessNetUrl != null && accessNetUrl.length() > 0) {
				config.setRedirectServer(accessNetUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getCardType() {
		return cardType;
	}

	public final String getCardOrderId() {
		return cardOrderId;
	}

	public final String getWkProcessId() {
		return wkProcessId;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getAccountValidTime() {
		return accountValidTime;
	}

	public final int getAccountTime() {
		return accountTime;
	}

	@Override
    public final String toString() {
        return "DKFResponse [statusCode=" + statusCode + ", statusMessage="
                + statusMessage + ", termCode=" + termCode + ", cardCode="
                + cardCode + ", accountCardCode=" + accountCardCode
                + ", accountCardPwd=" + accountCardPwd + ", accountTime="
                + accountLeftTime + ",activateUrl=" + activateUrl + ", isSuccess=" + success + "]";
    }
}
