/*
 * Publishes networks on the stub share server and checks that, once the service downloads them, a
 * shared WPA2 network moves into the free group of the main list and connects on a click without a
 * password dialog. The helpers build shared entries and find a network's group title and row in
 * the view tree. The test then inspects the configuration that the shadow WifiManager received.
 */
package com.drarivik.kwifi.logic;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.utils.DesCipher;

import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ShareServer;
import stubs.StubServer;

/** The AP manager service brings the passwords other users shared into the list. */
@RunWith(RobolectricTestRunner.class)
public class ApDownloadManagerTest {
	/**
	 * Capability string of a WPA2 personal network as scan results report it;
	 * ApDownloadManagerRowsTest uses it too.
	 */
	static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

	/** A WPA2 network on the share server, as the sharing user's app uploaded it. */
	static void shared(String ssid, String mac, String wid, String user, String password) {
		ShareServer.Network n = new ShareServer.Network(ssid, mac, wid);
		// The password is stored encrypted to hex with DesCipher, and auth 4 matches the encType 4
		// that these tests use for WPA networks.
		n.pw = DesCipher.encryptToHex(password);
		n.auth = 4;
		n.user = user;
		ShareServer.NETWORKS.put(ShareServer.key(ssid, mac), n);
	}

	/** The list group title above this network's row, or null when it is not listed. */
	static String groupOf(View list, String ssid) {
		// Texts come in view order, so the last group title seen before the SSID is its group; for
		// example, "Other" comes after the password group title, so that title is returned.
		String group = null;
		for (String t : AppTestSupport.texts(list)) {
			if (t.equals("免费WiFi") || t.equals("需要密码的WiFi")) {
				group = t;
			} else if (t.equals(ssid)) {
				return group;
			}
		}
		return null;
	}

	/** The list row of this network. */
	static View row(View v, String ssid) {
		// Depth-first search; a row matches only when its name text equals the SSID exactly, so a
		// name with an added tag would not match.
		if (v.getId() == R.id.button_option && ssid.equals(((TextView) v.findViewById(R.id.text_wifi_name)).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			View r = row(((android.view.ViewGroup) v).getChildAt(i), ssid);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void passwordSharedByAnotherUserIsKnownAndConnectsWithoutTyping() throws Exception {
		StubServer server = AppTestSupport.servers();
		shared("HomeNet", "00:11:22:33:44:02", "2001", "alice", "secret123");
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", WPA2, -50), ap("Other", "00:11:22:33:44:03", WPA2, -70));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		AppTestSupport.waitFor("HomeNet among the free networks", 60000, () -> "免费WiFi".equals(groupOf(list, "HomeNet")));
		assertEquals("需要密码的WiFi", groupOf(list, "Other"));
		assertTrue(server.requests.contains("POST share.example/download/"));

		row(list, "HomeNet").performClick();
		AppTestSupport.frames(a, 5);
		AppTestSupport.idle(200);
		// A shared password must be used directly, so no dialog may appear; the saved
		// configuration holds it in quotes, the form Android uses for a passphrase.
		assertNull("no password dialog", ShadowDialog.getLatestDialog());
		List<WifiConfiguration> saved = AppTestSupport.wifi().getConfiguredNetworks();
		assertEquals("\"HomeNet\"", saved.get(0).SSID);
		assertEquals("\"secret123\"", saved.get(0).preSharedKey);
		assertEquals("正在连接 HomeNet", ((TextView) a.findViewById(R.id.connect).findViewById(R.id.item_connected).findViewById(R.id.text_wifi_name)).getText().toString());
	}
}
