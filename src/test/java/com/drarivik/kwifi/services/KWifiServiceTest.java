/*
 * Drives KWifiService under Robolectric with three networks in range. The test checks the config
 * files the service loaded, the rows a scan pass writes to the kwifi_main table, and the AP list
 * KWifiManager builds. A password written through ApDatabaseHelper must reach the list on a later
 * pass. After onDestroy, neither the top-level broadcast nor an hour of main-looper time may
 * change the int_service_alive preference.
 */
package com.drarivik.kwifi.services;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.BlackDnsList;
import com.drarivik.kwifi.logic.ConfigManager;
import com.drarivik.kwifi.logic.KConfig;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background service: the scans it runs into the local AP table and the list, its config files, its end. */
@RunWith(RobolectricTestRunner.class)
public class KWifiServiceTest {

	/**
	 * Indexes the manager's current AP list by ssid; a later entry with the same ssid replaces an
	 * earlier one.
	 */
	private static Map<String, IKWiFiInfo> apList() {
		Map<String, IKWiFiInfo> map = new HashMap<String, IKWiFiInfo>();
		for (IKWiFiInfo info : KWifiManager.getInstance().getApList()) {
			map.put(info.getSsid(), info);
		}
		return map;
	}

	/**
	 * Reads the ssid and enc_type of every provider row, ordered by id, into one string of
	 * "ssid/enc_type " pairs, e.g. "OpenNet/0 HomeNet/4 ". The space after each pair lets
	 * contains() match a whole enc_type value rather than a prefix of one.
	 */
	private static String tableRows() {
		StringBuilder sb = new StringBuilder();
		Cursor c = AppTestSupport.app().getContentResolver().query(KwifiMainContract.kwifiMainUri,
				new String[] {"ssid", "enc_type"}, null, null, "id");
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append('/').append(c.getInt(1)).append(' ');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void scansFillTheLocalTableAndTheListThroughTheScannerBinder() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				ap("ChinaNet", "00:11:22:33:44:03", "[ESS]", -60));
		KWifiService service = AppTestSupport.startService();
		StringBuilder configs = new StringBuilder();
		for (KConfig config : ConfigManager.getConfigs()) {
			configs.append(config.getFileName()).append(':').append(config.version).append(' ');
		}
		// Each config appears as fileName:version, in the order ConfigManager returns them.
		assertEquals("producer.dat:1 blackdns.dat:1 ", configs.toString());
		assertTrue(BlackDnsList.getInstance().contains("198.51.100.53"));

		// With the scanner bound (startService() binds it as the list does), a scan pass writes every network into the table.
		AppTestSupport.waitFor("the first scan pass", 20000, () -> tableRows().contains("ChinaNet/0"));
		// The open network is expected with enc_type 0 and the WPA2 network with 4; the message
		// shows the whole table on failure.
		assertTrue(tableRows(), tableRows().contains("OpenNet/0 ") && tableRows().contains("HomeNet/4 "));
		Map<String, IKWiFiInfo> aps = apList();
		assertEquals(-50, aps.get("HomeNet").getLevel());
		assertEquals(3, aps.get("ChinaNet").getProducerInfo().getId());
		assertFalse(aps.get("HomeNet").hasPassword());

		// A password stored for HomeNet reaches the next pass through the provider.
		SrvAPInfo shared = new SrvAPInfo(aps.get("HomeNet").getApInfo());
		shared.srvPwd = "secret99";
		// updateBySsid returns the number of rows changed, which must be exactly the HomeNet row.
		assertEquals(1, new ApDatabaseHelper(AppTestSupport.app()).updateBySsid(shared));
		AppTestSupport.waitFor("the password in the list", 20000, () -> apList().get("HomeNet").hasPassword());
		assertEquals("secret99", apList().get("HomeNet").getPassword());

		// Destroyed, the service hears neither the top-level broadcast nor its hourly check.
		service.onDestroy();
		// Reset to 0 so that any write by the destroyed service would show in the final assertion.
		PrefsUtil.saveInt("int_service_alive", 0);
		AppTestSupport.app().sendBroadcast(new Intent(KWiFiActions.ACTION_TOP_LEVEL).putExtra("toplevel", true));
		// Advancing the main looper 61 minutes carries it past an hourly check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		assertEquals(0, PrefsUtil.getInt2("int_service_alive"));
	}
}
