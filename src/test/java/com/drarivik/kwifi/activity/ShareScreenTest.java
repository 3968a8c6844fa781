/*
 * Covers the share screen's states other than a fresh share. These are a network already shared
 * from this phone, a failed contacts read followed by a refusal from the server, and the screen
 * closing before it asks for a password. start() builds the common setup: a signed-in user, an
 * empty ShareServer, Cafe's password saved and the service running. controller() opens the share
 * screen the way the list does, by turning a KWifiInfo row into a KAPItem extra. The address-book
 * provider and the text helper come from ShareTest.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.logic.KAPStore;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.KWifiInfo;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;

import java.time.Duration;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShareServer;

/** The share screen's other states: already shared, and the errors of a share. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
	/**
	 * Cafe's BSSID, used both for the server key and for the saved password row.
	 */
	static final String MAC = "00:11:22:33:44:05";

	/** The share screen for Cafe as the list opens it (WifiHelper.toKapItem of its row). */
	static KShareContactActivity open(String srvId) throws Exception {
		return controller(srvId).get();
	}

	/**
	 * Builds a Cafe row with encType 4 and the given server id, converts it with
	 * WifiHelper.toKapItem, and runs the activity through setup; srvId may be null, leaving the
	 * row without a server id.
	 */
	static ActivityController<KShareContactActivity> controller(String srvId) throws Exception {
		KWifiInfo ap = new KWifiInfo();
		ap.ssid = "Cafe";
		ap.bssid = MAC;
		ap.encType = 4;
		ap.serverInfo = new SrvAPInfo();
		ap.serverInfo.srvId = srvId;
		Intent i = new Intent(AppTestSupport.app(), KShareContactActivity.class)
				.putExtra("kapitem", WifiHelper.toKapItem(new KWiFiItem(ap)));
		return Robolectric.buildActivity(KShareContactActivity.class, AppTestSupport.parcelled(i)).setup();
	}

	/** Signed in, the service up, Cafe's password saved in the app's table. */
	static void start() throws Exception {
		// Both manager singletons are cleared first, so neither keeps state from an earlier test.
		AppTestSupport.resetStatics(KWifiManager.class, "instance");
		AppTestSupport.resetStatics(KAPManager.class, "instance");
		// Called for its setup; the returned server is not needed here.
		AppTestSupport.servers();
		// NETWORKS is static, so it is emptied here and each test adds only the entries it needs.
		ShareServer.NETWORKS.clear();
		// The saved user_id is what makes the user count as signed in for these tests.
		PrefsUtil.saveString("user_id", "13800138000");
		SrvAPInfo cafe = new SrvAPInfo();
		cafe.ssid = "Cafe";
		cafe.bssid = MAC;
		cafe.encType = 4;
		cafe.pwd = "coffee123";
		// The password row uses the same SSID, BSSID and encType 4 as the row that controller
		// builds.
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(cafe);
		AppTestSupport.startService();
	}

	@Test
	public void cancelOnTheAlreadySharedScreenReachesTheServer() throws Exception {
		start();
		// Shared from this phone before: on the server and in the app's table of own shares.
		ShareServer.Network shared = new ShareServer.Network("Cafe", MAC, "2002");
		shared.user = "13800138000";
		ShareServer.NETWORKS.put(ShareServer.key("Cafe", MAC), shared);
		KAPItem mine = new KAPItem();
		mine.srvId = "2002";
		mine.ssid = "Cafe";
		// Saved with the same srvId 2002 that open is given, so the screen finds this phone's own
		// share and opens in the already-shared state.
		mine.status = 2;
		KAPStore.saveItem(mine);
		KShareContactActivity s = open("2002");
		// No contacts were set up, so the shared count is 0.
		assertEquals("已分享给0位通讯录好友", ShareTest.text(s, R.id.textview_title));

		s.findViewById(R.id.textview_cancel_share).performClick();
		AppTestSupport.waitFor("the cancel", 10000, () -> ShareTest.text(s, R.id.textview_title).equals("已取消分享"));
		// The cancel must reach the server: the entry under Cafe's key is gone.
		assertFalse(ShareServer.NETWORKS.containsKey(ShareServer.key("Cafe", MAC)));
	}

	@Test
	public void unreadableContactsAndAForbiddenNetworkShowTheirTexts() throws Exception {
		start();
		// The owner of Cafe has forbidden sharing it.
		ShareServer.Network forbidden = new ShareServer.Network("Cafe", MAC, "2003");
		forbidden.forbidden = true;
		ShareServer.NETWORKS.put(ShareServer.key("Cafe", MAC), forbidden);
		// Contacts are denied, so the provider's query throws a SecurityException; the screen must
		// show the failed-read title and a toast pointing to the permission settings.
		ShareTest.addressBook(false, "13800138001");
		KShareContactActivity s = open(null);
		AppTestSupport.waitFor("the contacts error", 10000,
				() -> ShareTest.text(s, R.id.textview_title).equals("获取联系人失败，请重试"));
		assertEquals("请在系统权限设置中允许应用访问通讯录", ShadowToast.getTextOfLatestToast());

		// Permission is granted before the retry, so the same provider now returns the number.
		ShareTest.addressBook(true, "13800138001");
		assertEquals("重新分享", ShareTest.text(s, R.id.button_reshare));
		s.findViewById(R.id.button_reshare).performClick();
		// This time the contacts read succeeds, and the server's forbidden flag produces the
		// refusal title.
		AppTestSupport.waitFor("the refusal", 10000,
				() -> ShareTest.text(s, R.id.textview_title).equals("热点主人已禁止分享此WiFi"));
	}

	@Test
	public void leavingBeforeThePasswordIsAskedShowsNoDialog() throws Exception {
		start();
		// Cafe's saved password is emptied, so the screen has no stored password for this network.
		ApDatabaseHelper.updatePassword("Cafe", 4, "");
		ActivityController<KShareContactActivity> c = controller(null);
		// The activity goes through pause, stop and destroy before the looper runs any posted
		// work.
		c.pause().stop().destroy();
		// Runs one second of delayed main-looper tasks; a dialog posted before the destroy would
		// show now, so none may appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
