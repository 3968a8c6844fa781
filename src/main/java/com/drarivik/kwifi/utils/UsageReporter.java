/*
 * Gathers network, location and UI-event fields into string maps and sends each one through
 * KInfocReporter.report under a fixed event name, with false as the third argument. The x and y
 * fields are the longitude and latitude from LocationUtils.getLocationPoint. reportUiActive
 * reports at most once per five minutes, using a timestamp stored in PrefsUtil.
 */
package com.drarivik.kwifi.utils;

import android.net.DhcpInfo;
import android.text.format.DateUtils;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.internet.KSecurityInfo;
import com.drarivik.kwifi.viewdata.WifiItemState;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于KInfoc数据上报
 */
public final class UsageReporter {

	/**
	 * bssid is sent under the macid key. The coordinates come from LocationPoint as integers.
	 */
	public static void reportSpeedTest(int avgSpeed, int securityLevel, int result, String ssid, String bssid, int freeType) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("avgspeed", Integer.toString(avgSpeed));
		// The result is sent under "tstate" and securityLevel under "auth", the same keys
		// reportUiTest uses.
		info.put("tstate", Integer.toString(result));
		info.put("ssid", ssid);
		info.put("macid", bssid);
		info.put("x", Integer.toString(LocationUtils.getLocationPoint().longitude));
		info.put("y", Integer.toString(LocationUtils.getLocationPoint().latitude));
		info.put("auth", Integer.toString(securityLevel));
		info.put("free_type", Integer.toString(freeType));
		KInfocReporter.report(info, "mwifi_speed_test", false);
	}

	/**
	 * Nothing is reported for a null state. "manual" mirrors the manual flag and "paused"
	 * mirrors the paused flag.
	 */
	public static void reportChinaNetResult(WifiItemState networkState, int result, long ctime, int op) {
		if (networkState != null) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("macid", networkState.wifi.getBssid());
			info.put("x", Integer.toString(LocationUtils.getLocationPoint().longitude));
			info.put("y", Integer.toString(LocationUtils.getLocationPoint().latitude));
			info.put("manual", networkState.manual ? "1" : "0");
			info.put("result", Integer.toString(result));
			info.put("ctime", Long.toString(ctime));
			info.put("rssi", Integer.toString(networkState.wifi.getSignalLevel(100, 0)));
			info.put("paused", networkState.paused ? "1" : "0");
			info.put("net", Integer.toString(op));
			KInfocReporter.report(info, "mwifi_chinanet", false);
		}
	}

	public static void reportFunctionView(int viewId) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("view", Integer.toString(viewId));
		KInfocReporter.report(info, "mwifi_function_view", false);
	}

	public static void reportFunctionClick(int clickId) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("click", Integer.toString(clickId));
		KInfocReporter.report(info, "mwifi_function_click", false);
	}

	/**
	 * A report is sent only if more than five minutes (300000 ms) have passed since the stored
	 * time. For example, with the last report at 1000000 ms and now at 1250000 ms, the difference
	 * of 250000 is too small and the call is skipped. The timestamp is saved only after a report,
	 * so skipped calls do not extend the window.
	 */
	public static void reportUiActive(int networkState, int source) {
		long lastReport = PrefsUtil.getLong2("last_report_UI_active");
		long ts = System.currentTimeMillis();
		if (ts - lastReport > 5 * DateUtils.MINUTE_IN_MILLIS) {
			int net;
			// The mapping is -1 to 1, 0 to 3, and 1 or any other value to 2.
			switch (networkState) {
			case -1:
				net = 1;
				break;
			case 0:
				net = 3;
				break;
			case 1:
			default:
				net = 2;
				break;
			}

			Map<String, String> info = new HashMap<String, String>();
			info.put("net", Integer.toString(net));
			info.put("source", String.valueOf(source));
			KInfocReporter.report(info, "mwifi_ui_active", false);

			PrefsUtil.saveLong("last_report_UI_active", ts);
		}
	}

    /**
     * Nothing is reported unless both data and info are non-null.
     */
    public static void reportUiTest(WifiItemState data, KSecurityInfo info, int stateCode, long startTime) {
        if (data != null && info != null) {
            LocationPoint point = LocationUtils.getLocationPoint();
            Map<String, String> map = new HashMap<String, String>();
            map.put("ssid", data.wifi.getSsid());
            map.put("macid", data.wifi.getBssid());
            map.put("auth", String.valueOf(data.wifi.getSecurity()));
            map.put("x", String.valueOf(point.longitude));
            map.put("y", String.valueOf(point.latitude));
            map.put("free_type", String.valueOf(WifiHelper.getItemType(data.wifi)));
            // ttime is the elapsed milliseconds from startTime to this call.
            map.put("ttime", Long.toString(System.currentTimeMillis() - startTime));
            map.put("tstate", String.valueOf(stateCode));
            // safe_detail_num counts how many of the six detail fields below are 1. Fields 4, 5
            // and 6 are inverted, so a false flag scores 1. Example: ipType 0, arpOk true,
            // isSpecial false, hasRisk true, isSecured false and security 0 give 1,1,1,0,1,0,
            // which is a total of 4.
            int safeDetailNum = 0;
            map.put("safe_detail_2", String.valueOf(info.ipType == 0 ? 1 : 0));
            if (info.ipType == 0) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_3", String.valueOf(info.arpOk ? 1 : 0));
            if (info.arpOk) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_4", String.valueOf(info.isSpecial ? 0 : 1));
            if (!info.isSpecial) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_5", String.valueOf(info.hasRisk ? 0 : 1));
            if (!info.hasRisk) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_6", String.valueOf(info.isSecured ? 0 : 1));
            if (!info.isSecured) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_7", String.valueOf(data.wifi.getSecurity() == 0 ? 0 : 1));
            if (data.wifi.getSecurity() != 0) {
                safeDetailNum += 1;
            }
            map.put("safe_detail_num", String.valueOf(safeDetailNum));
            // black_dns is dns1 when ipType is 1, dns2 when it is 2, and otherwise 0. It is sent
            // as the DhcpInfo int in decimal.
            DhcpInfo dhcpInfo = KWifiManager.getInstance().getDhcpInfo();
            int dns = 0;
            if (info.ipType == 1) {
                dns = dhcpInfo.dns1;
            } else if (info.ipType == 2) {
                dns = dhcpInfo.dns2;
            }
            map.put("black_dns", String.valueOf(dns));
            KInfocReporter.report(map, "mwifi_ui_test", false);
        }
    }
}
