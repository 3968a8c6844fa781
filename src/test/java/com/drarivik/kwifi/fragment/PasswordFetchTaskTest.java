/*
 * Joins the saved HomeNet (WPA2) and OpenNet networks through their rows and watches
 * CloudServer.REPORTS. The first HomeNet join must add one report carrying its SSID, and its BSSID
 * under "mac". Joining OpenNet and then HomeNet again must leave the count at one.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudServer;

/** After the app joins an encrypted network, the network is reported to the share server once. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFetchTaskTest {

	/**
	 * Returns the first list child with the button_option id whose name text equals the SSID, or
	 * null while the list lacks that row.
	 */
	static View row(MainActivity a, String ssid) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.getId() == R.id.button_option && ssid.equals(((TextView) v.findViewById(R.id.text_wifi_name)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** Taps the network's row and lets the platform finish joining it. */
	static void join(MainActivity a, String ssid, String bssid, int networkId) throws Exception {
		row(a, ssid).performClick();
		AppTestSupport.frames(a, 5);
		AppTestSupport.idle(200);
		// The join is reported to the app with the saved network id the caller passes in.
		AppTestSupport.connected(ssid, bssid, networkId);
		View header = a.findViewById(R.id.connect);
		AppTestSupport.waitFor("joined " + ssid, 60000, () -> AppTestSupport.texts(header).contains("已连接 " + ssid));
		// Three more seconds let any report caused by this join reach the server before the caller
		// counts reports, which the final count of one depends on.
		AppTestSupport.idle(3000);
	}

	@Test
	public void encryptedNetworkIsReportedOncePerSsid() throws Exception {
		AppTestSupport.servers();
		int home = AppTestSupport.saved("HomeNet", true);
		int open = AppTestSupport.saved("OpenNet", false);
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 60000, () -> row(a, "HomeNet") != null && row(a, "OpenNet") != null);

		join(a, "HomeNet", "00:11:22:33:44:02", home);
		// Waits for exactly one report; if a second one arrived before this check, the wait would
		// run to its limit.
		AppTestSupport.waitFor("the report", 20000, () -> CloudServer.REPORTS.size() == 1);
		JSONObject report = CloudServer.REPORTS.get(0);
		assertEquals("HomeNet", report.getString("ssid"));
		assertEquals("00:11:22:33:44:02", report.getString("mac"));

		join(a, "OpenNet", "00:11:22:33:44:01", open);
		join(a, "HomeNet", "00:11:22:33:44:02", home);
		// The OpenNet join added nothing, and the repeated HomeNet join was not reported again.
		assertEquals(1, CloudServer.REPORTS.size());
	}
}
