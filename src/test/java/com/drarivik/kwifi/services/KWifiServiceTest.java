package com.drarivik.kwifi.services;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.ApDownloadManager;
import com.drarivik.kwifi.logic.BlackDnsList;
import com.drarivik.kwifi.logic.ConfigManager;
import com.drarivik.kwifi.logic.KConfig;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.ScannerStub;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.logic.internet.InternetServiceImpl;
import com.drarivik.kwifi.provider.KwifiMainContract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background service: its binders, the scans it runs into the local AP table, its config files. */
@RunWith(RobolectricTestRunner.class)
public class KWifiServiceTest {

	private static Map<String, IKWiFiInfo> apList() {
		Map<String, IKWiFiInfo> map = new HashMap<String, IKWiFiInfo>();
		List<IKWiFiInfo> list = KWifiManager.getInstance().getApList();
		for (IKWiFiInfo info : list == null ? new java.util.ArrayList<IKWiFiInfo>() : list) {
			map.put(info.getSsid(), info);
		}
		return map;
	}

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
		assertTrue(service.onBind(new Intent(KWiFiActions.AP_SCANNER_SERVICE)) instanceof ScannerStub);
		assertTrue(service.onBind(new Intent(KWiFiActions.AP_MANAGER_SERVICE)) instanceof ApDownloadManager);
		assertTrue(service.onBind(new Intent(KWiFiActions.INTERNET_SERVICE)) instanceof InternetServiceImpl);

		// The service loaded both config files from the assets.
		StringBuilder configs = new StringBuilder();
		for (KConfig config : ConfigManager.getConfigs()) {
			configs.append(config.getFileName()).append(':').append(config.version).append(' ');
		}
		assertTrue(configs.toString(), configs.toString().contains("producer.dat:1")
				&& configs.toString().contains("blackdns.dat:1"));
		assertTrue(BlackDnsList.getInstance().contains("198.51.100.53"));

		// The app's side binds the scanner (as the list does); a scan pass writes every network into the table.
		KWifiManager.getInstance().bindScannerService(AppTestSupport.app());
		AppTestSupport.waitFor("the first scan pass", 20000, () -> tableRows().contains("ChinaNet/0"));
		assertTrue(tableRows(), tableRows().contains("OpenNet/0 ") && tableRows().contains("HomeNet/"));
		Map<String, IKWiFiInfo> aps = apList();
		assertEquals(-50, aps.get("HomeNet").getConnectStatus());
		assertEquals(3, aps.get("ChinaNet").getProducerInfo().getId());
		assertNull(aps.get("OpenNet").getProducerInfo());
		assertFalse(aps.get("HomeNet").hasPassword());

		// A password stored for HomeNet reaches the next pass through the provider.
		SrvAPInfo shared = new SrvAPInfo(aps.get("HomeNet").getApInfo());
		shared.srvPwd = "secret99";
		assertEquals(1, new ApDatabaseHelper(AppTestSupport.app()).updateBySsid(shared));
		AppTestSupport.waitFor("the password in the list", 20000, () -> apList().get("HomeNet").hasPassword());
		assertEquals("secret99", apList().get("HomeNet").getDisplayName());
	}
}
