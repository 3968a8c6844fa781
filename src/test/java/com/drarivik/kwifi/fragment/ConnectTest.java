package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tapping a network that needs no password: open, saved on the phone, or with a known password. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

	/** Starts the stand-ins and the service with these networks in range, then the main screen with its list filled. */
	public static MainActivity start(ScanResult... inRange) throws Exception {
		AppTestSupport.servers();
		AppTestSupport.inRange(inRange);
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 20000, () -> row(a, inRange[inRange.length - 1].SSID) != null);
		return a;
	}

	/** The list row showing this network, or null. */
	public static View row(MainActivity a, String ssid) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.getId() == R.id.button_option
					&& ssid.equals(((TextView) v.findViewById(R.id.text_wifi_name)).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** Taps a view that starts a connect, and lets the header's progress bar draw. */
	public static void tap(MainActivity a, View v) throws Exception {
		v.performClick();
		AppTestSupport.frames(a, 5);
		AppTestSupport.idle(200);
	}

	/** The header above the list: "正在连接 X", "已连接 X", or "" when hidden. */
	public static String header(MainActivity a) {
		View item = a.findViewById(R.id.connect).findViewById(R.id.item_connected);
		return item.getVisibility() == View.VISIBLE
				? ((TextView) item.findViewById(R.id.text_wifi_name)).getText().toString() : "";
	}

	public static String texts(Dialog d) {
		return String.join("|", AppTestSupport.texts(d.getWindow().getDecorView()));
	}

	public static WifiConfiguration config(String ssid) {
		for (WifiConfiguration c : AppTestSupport.wifi().getConfiguredNetworks()) {
			if (c.SSID.equals("\"" + ssid + "\"")) {
				return c;
			}
		}
		return null;
	}

	public static int lastEnabled() {
		return shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().first;
	}

	@Test
	public void openSavedAndKnownNetworksConnectWithoutAsking() throws Exception {
		// An earlier cloud sync brought KnownNet's shared password; SavedNet is saved on the phone.
		SrvAPInfo known = new SrvAPInfo();
		known.ssid = "KnownNet";
		known.bssid = "00:11:22:33:44:03";
		known.encType = 4;
		known.srvPwd = "secret99";
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(known);
		int savedId = AppTestSupport.saved("SavedNet", true);
		MainActivity a = start(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("SavedNet", "00:11:22:33:44:02", WPA2, -50), ap("KnownNet", "00:11:22:33:44:03", WPA2, -60));

		tap(a, row(a, "OpenNet"));
		assertEquals("正在连接 OpenNet", header(a));
		assertEquals(config("OpenNet").networkId, lastEnabled());
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", lastEnabled());
		AppTestSupport.waitFor("connected", 10000, () -> header(a).equals("已连接 OpenNet"));

		tap(a, row(a, "SavedNet"));
		assertEquals(savedId, lastEnabled());
		assertEquals(2, AppTestSupport.wifi().getConfiguredNetworks().size());
		assertEquals("正在连接 SavedNet", header(a));

		tap(a, row(a, "KnownNet"));
		assertEquals("\"secret99\"", config("KnownNet").preSharedKey);
		assertEquals(config("KnownNet").networkId, lastEnabled());
		assertEquals("正在连接 KnownNet", header(a));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertNull(d.findViewById(R.id.et_pwd));
		}
	}
}
