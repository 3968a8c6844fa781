/*
 * Checks how a cloud download from the stub share server fills the local AP table, read back
 * through the content provider, and how a broadcast refreshes KAPManager's cache. Two shares are
 * published, one by the current user and one by another, while a typed password for one of them
 * already sits in the table. After the service syncs, the my_share and cloud_sync columns are read
 * per SSID, and the typed password must survive. The second part saves an item through KAPStore,
 * which the cache does not see until the DB_CHANGE broadcast.
 */
package com.drarivik.kwifi.logic;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.database.Cursor;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a cloud download writes into the local table, and the re-sync a share asks for. */
@RunWith(RobolectricTestRunner.class)
public class ApDownloadManagerRowsTest {

	/**
	 * Reads one column of the first row for an SSID, ordered by id, as a string, or null when no
	 * row matches; the cursor is closed even when reading fails.
	 */
	static String column(String ssid, String column) {
		Cursor c = AppTestSupport.app().getContentResolver().query(KwifiMainContract.kwifiMainUri,
				new String[] {column}, "ssid=?", new String[] {ssid}, "id");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void onlyTheUsersOwnSharesAreMarkedMineAndTypedPasswordsStay() throws Exception {
		// The stored user id decides which shares count as the user's own: bob's share must be
		// marked 1 and alice's 0.
		PrefsUtil.saveString("user_id", "bob");
		AppTestSupport.servers();
		ApDownloadManagerTest.shared("HomeNet", "00:11:22:33:44:02", "2001", "alice", "secret123");
		ApDownloadManagerTest.shared("BobNet", "00:11:22:33:44:04", "2002", "bob", "bobpass1");
		// HomeNet was joined before with a password the user typed.
		SrvAPInfo typed = new SrvAPInfo();
		typed.ssid = "HomeNet";
		typed.bssid = "00:11:22:33:44:02";
		typed.encType = 4;
		typed.pwd = "typed123";
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(typed);
		// Stored encrypted, read back as typed.
		assertNotEquals("typed123", column("HomeNet", "pwd"));
		assertEquals("typed123", ApDatabaseHelper.getPassword("HomeNet", 4));
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", ApDownloadManagerTest.WPA2, -50),
				ap("BobNet", "00:11:22:33:44:04", ApDownloadManagerTest.WPA2, -60));
		AppTestSupport.startService();
		AppTestSupport.waitFor("both shares stored", 60000,
				() -> "2001".equals(column("HomeNet", "srv_id")) && "2002".equals(column("BobNet", "srv_id")));

		assertEquals("0", column("HomeNet", "my_share"));
		assertEquals("1", column("BobNet", "my_share"));
		assertEquals("1", column("HomeNet", "cloud_sync"));
		assertEquals("1", column("BobNet", "cloud_sync"));
		assertEquals("typed123", ApDatabaseHelper.getPassword("HomeNet", 4));

		// The share screen saved bob's share and asked for a sync; the service's event refreshes KAPManager's cache.
		KAPManager kap = KAPManager.getInstance();
		AppTestSupport.idle(500);
		KAPItem mine = new KAPItem();
		mine.srvId = "2002";
		mine.ssid = "BobNet";
		KAPStore.saveItem(mine);
		assertFalse(kap.containsSrvId("2002"));
		AppTestSupport.app().sendBroadcast(new Intent(KWiFiActions.DB_CHANGE));
		AppTestSupport.waitFor("the cache refreshed", 60000, () -> kap.containsSrvId("2002"));
	}
}
