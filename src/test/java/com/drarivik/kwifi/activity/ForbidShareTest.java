/*
 * Covers deleting a network whose password another user shared. delete() seeds the share server,
 * the local database and the phone's saved networks, waits for a scan to show Home, opens its
 * details and taps delete, returning the verification request. Each test then runs
 * VerifyWifiMasterActivity one way and passes its result to forbidden(). That method checks that
 * the forbid reached both the details screen and the server. Scans happen only through scan(),
 * because the ManualScan shadow answers startScan without producing results.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.IKWiFiInfo;
import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import stubs.ShareServer;

/** Deleting a shared network's password: the owner proves it is theirs and forbids sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForbidShareTest.ManualScan.class)
public class ForbidShareTest {
	static final String MAC = "00:11:22:33:44:02";
	static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

	/** The radio of these tests: a scan request gets its results only when the test sends them (scan()). */
	@Implements(WifiManager.class)
	public static class ManualScan extends ShadowWifiManager {
		/**
		 * Reports the scan as started but produces nothing, so the app sees results only from the
		 * broadcasts that scan() sends.
		 */
		@Implementation
		protected boolean startScan() {
			return true;
		}
	}

	/**
	 * Matches on both SSID and server id 1001, so an entry for Home without that id is not
	 * returned; a null list is treated as empty.
	 */
	static IKWiFiInfo home() {
		List<IKWiFiInfo> aps = KWifiManager.getInstance().getApList();
		for (IKWiFiInfo ap : aps == null ? java.util.Collections.<IKWiFiInfo>emptyList() : aps) {
			if (ap.getSsid().equals("Home") && "1001".equals(ap.getServerId())) {
				return ap;
			}
		}
		return null;
	}

	/**
	 * Home is saved on the phone and was shared by a friend (id 1001; an earlier cloud sync stored it);
	 * the signed-in owner taps delete on its details: returns the verification request.
	 */
	static ShadowActivity.IntentForResult delete(WiFiDetailActivity[] details) throws Exception {
		// Both managers' instance statics are reset before any data is seeded, so managers left
		// over from an earlier test are not reused.
		AppTestSupport.resetStatics(KWifiManager.class, "instance");
		AppTestSupport.resetStatics(KAPManager.class, "instance");
		AppTestSupport.servers();
		// The signed-in user differs from the user recorded on the shared entry, which sets up an
		// owner deleting a password that someone else shared.
		PrefsUtil.saveString("user_id", "13800138000");
		ShareServer.Network shared = new ShareServer.Network("Home", MAC, "1001");
		shared.user = "13700137000";
		ShareServer.NETWORKS.put(ShareServer.key("Home", MAC), shared);
		// The local record carries the same server id 1001 as the server entry, which is what
		// home() looks for on the scanned Home.
		SrvAPInfo synced = new SrvAPInfo();
		synced.ssid = "Home";
		synced.bssid = MAC;
		synced.encType = 4;
		synced.srvId = "1001";
		synced.srvPwd = "oldpass1";
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(synced);
		AppTestSupport.saved("Home", true);
		AppTestSupport.startService();
		// Each poll sends a fresh scan at -60, because ManualScan delivers nothing on its own. The
		// wait ends once home() finds the entry.
		AppTestSupport.waitFor("the scan", 20000, () -> {
			scan(-60);
			return home() != null;
		});
		// The details screen gets the scanned entry wrapped in a KWiFiItem under the extra
		// wifiItem. The one-element array carries the built activity back to the caller alongside
		// the returned request.
		Intent open = new Intent(AppTestSupport.app(), WiFiDetailActivity.class).putExtra("wifiItem", new KWiFiItem(home()));
		details[0] = Robolectric.buildActivity(WiFiDetailActivity.class, AppTestSupport.parcelled(open)).setup().get();
		details[0].findViewById(R.id.button_delete).performClick();
		return shadowOf(details[0]).getNextStartedActivityForResult();
	}

	/** The radio's part: a scan that finds Home at this level (null: out of range). */
	static void scan(Integer level) {
		// A null level gives an empty result array, so Home drops out of range. Any number puts
		// Home alone in range at that level.
		ScanResult[] found = level == null ? new ScanResult[0] : new ScanResult[] {ap("Home", MAC, WPA2, level)};
		AppTestSupport.inRange(found);
		AppTestSupport.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		try {
			// The InterruptedException from idle is rethrown as an AssertionError, so callers,
			// including lambdas, need not declare it.
			AppTestSupport.idle(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static Button next(Activity a) {
		return (Button) a.findViewById(R.id.button_next);
	}

	/** The forbid result on the details screen, once the owner is verified. */
	static void forbidden(WiFiDetailActivity details, ShadowActivity.IntentForResult verify) throws Exception {
		// Delivers RESULT_OK with no data to the details screen for the verification request, then
		// waits for the details screen to finish.
		shadowOf(details).receiveResult(verify.intent, Activity.RESULT_OK, null);
		AppTestSupport.waitFor("the forbid", 10000, details::isFinishing);
		assertEquals("禁止成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("is_delete", false));
		assertTrue(ShareServer.NETWORKS.get(ShareServer.key("Home", MAC)).forbidden);
	}

	@Test
	public void ownerNearThenAwayFromTheRouterForbidsSharing() throws Exception {
		WiFiDetailActivity[] details = new WiFiDetailActivity[1];
		ShadowActivity.IntentForResult verify = delete(details);
		VerifyWifiMasterActivity v = Robolectric.buildActivity(VerifyWifiMasterActivity.class,
				AppTestSupport.parcelled(verify.intent)).setup().get();
		// Step one sees Home strong at -35. Step two sees it at -45 and then gone. Step three sees
		// it gone and then back at -40. Only after that does the button change label, and clicking
		// it finishes with RESULT_OK.
		scan(-35);
		assertEquals("下一步", next(v).getText().toString());
		next(v).performClick();
		AppTestSupport.idle(100);
		scan(-45);
		scan(null);
		assertEquals("下一步", next(v).getText().toString());
		next(v).performClick();
		AppTestSupport.idle(100);
		scan(null);
		scan(-40);
		assertEquals("完成", next(v).getText().toString());
		next(v).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		forbidden(details[0], verify);
	}

	@Test
	public void ownerVerifiedByTheNewPasswordOfTheNetwork() throws Exception {
		WiFiDetailActivity[] details = new WiFiDetailActivity[1];
		ShadowActivity.IntentForResult verify = delete(details);
		VerifyWifiMasterActivity v = Robolectric.buildActivity(VerifyWifiMasterActivity.class,
				AppTestSupport.parcelled(verify.intent)).setup().get();
		// The title bar's right button opens a popup; its button_menu switches the screen to
		// checking the owner by the router's password.
		v.findViewById(R.id.title_btn_right).performClick();
		shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.button_menu).performClick();
		AppTestSupport.idle(100);
		((EditText) v.findViewById(R.id.edit_pwd)).setText("newpass99");
		v.findViewById(R.id.btn_ok).performClick();
		// The phone joins Home with the password the owner just set on the router, once the check has
		// enabled it to connect (saved() enabled it without connecting).
		AppTestSupport.waitFor("the join", 10000, () -> shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().second);
		AppTestSupport.connected("Home", MAC, shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().first);
		AppTestSupport.waitFor("the check", 20000, v::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		forbidden(details[0], verify);
	}
}
