package com.drarivik.kwifi.logic;

import android.util.Log;

import com.drarivik.kwifi.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a connected access point to the share server, the same way KAPManager uploads a share.
 */
public final class ApStatReporter {

	/** On KAPManager.getShareServer(): multipart POST, field "c" = JSON {ver:1,uuid,ssid,mac}; reply 200, XOR YOUR_REQUEST_KEY, JSON {"err":"0"}. */
	private static final String REPORT_PATH = "/report_ap/";

	/**
	 * Blocking. Returns the decoded reply, or null on failure.
	 */
	public static String reportStat(String ssid, String bssid) {
		JSONObject postObj = new JSONObject();
		Map<String, String> map = new HashMap<String, String>();
		try {
			postObj.put("ver", 1);
			postObj.put("uuid", UserInfo.getUuid());
			postObj.put("ssid", ssid);
			postObj.put("mac", bssid);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		map.put("c", postObj.toString());
		Log.d("ApStatReporter", postObj.toString());
		return HttpUtil.post(KAPManager.getShareServer() + REPORT_PATH, map,
				"YOUR_REQUEST_KEY");
	}
}
