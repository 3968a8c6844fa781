/*
 * Runs one full share from the main list: the connected network's banner, the password guide, a
 * login with a stored account, the contacts share and its cancellation. AddressBook and
 * addressBook() put a controlled contacts list under the ContactsContract authority, readable only
 * when READ_CONTACTS is granted. text() and banner() read the screens. Each step takes the intent
 * MainActivity started, builds the next activity from it and hands its result back through
 * receiveResult, so the steps must follow the order in which MainActivity starts them.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.fragment.ConnectTest;
import com.drarivik.kwifi.utils.PrefsUtil;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.AccountServer;
import stubs.ShareServer;
import stubs.StubServer;

/** Sharing a network's password with the address book, and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Home's BSSID, also part of the key under which ShareServer stores the shared network.
	 */
	static final String MAC = "00:11:22:33:44:02";

	/** The phone's address book: its numbers, readable only with READ_CONTACTS. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Static so the test can set the rows before Robolectric creates the provider; each number
		 * becomes one row.
		 */
		static String[] numbers = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without the permission the query throws, which drives the screen's failed-read path.
			if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("READ_CONTACTS");
			}
			// Each row holds one value, so a projection of any other width than one column makes
			// addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			for (String n : numbers) {
				c.addRow(new Object[] {n});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Sets the numbers, registers the provider for the contacts authority, and grants or denies
	 * READ_CONTACTS to the app; ShareScreenTest calls it twice, first unreadable and then
	 * readable, so that a retry succeeds.
	 */
	static void addressBook(boolean readable, String... numbers) {
		AddressBook.numbers = numbers;
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		if (readable) {
			shadowOf(AppTestSupport.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		} else {
			shadowOf(AppTestSupport.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The banner above the empty first group, or null. */
	static View banner(Activity a) {
		// Walks the list's current children and returns the first visible layer_extra view;
		// children without that view give null from findViewById and are skipped, and null is
		// returned when no banner shows.
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(R.id.layer_extra);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void connectedNetworkIsSharedAfterLoginAndCancelled() throws Exception {
		StubServer server = AppTestSupport.servers();
		server.area(AccountServer.class).accounts.put("13800138000", "pass1234");
		// Three entries, two of which spell 13800138001 with different prefixes; the title later
		// counts 2 friends, so those two are taken as one number.
		addressBook(true, "+86 138-0013-8001", "13800138002", "0086 13800138001");
		// The ChinaNet tip was asked for before, so the banner now offers sharing.
		PrefsUtil.saveBoolean("chinanet_tip", true);
		// saved returns the id of the saved Home configuration, which is passed to connected
		// below.
		int id = AppTestSupport.saved("Home", true);
		AppTestSupport.inRange(ap("Home", MAC, "[WPA2-PSK-CCMP][ESS]", -45));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 20000, () -> {
			// Each poll first runs one frame through AppTestSupport.frames before looking for the
			// row.
			AppTestSupport.frames(a, 1);
			return ConnectTest.row(a, "Home") != null;
		});
		ConnectTest.tap(a, ConnectTest.row(a, "Home"));
		// The connection is reported only after the tap, so the header and the banner come from
		// the connect flow.
		AppTestSupport.connected("Home", MAC, id);
		AppTestSupport.waitFor("the banner", 10000, () -> ConnectTest.header(a).equals("已连接 Home") && banner(a) != null);
		assertTrue(AppTestSupport.texts(banner(a)).contains("分享WiFi，让好友免费上网"));

		banner(a).performClick();
		// The banner starts the password guide for a result; that intent is read here and replayed
		// into KShareGuideActivity.
		ShadowActivity.IntentForResult guide = shadowOf(a).getNextStartedActivityForResult();
		KShareGuideActivity g = Robolectric.buildActivity(KShareGuideActivity.class,
				AppTestSupport.parcelled(guide.intent)).setup().get();
		((EditText) g.findViewById(R.id.et_pwd)).setText("secret123");
		g.findViewById(R.id.btn_ok).performClick();
		// The guide finishes once the entered password has been checked.
		AppTestSupport.waitFor("the checked password", 10000, g::isFinishing);
		// The check updated the saved network (id 0) instead of adding a second one.
		assertEquals(1, AppTestSupport.wifi().getConfiguredNetworks().size());
		// The guide's result goes back to MainActivity with RESULT_OK, and MainActivity then
		// starts the login asserted next.
		shadowOf(a).receiveResult(guide.intent, Activity.RESULT_OK, AppTestSupport.parcelled(shadowOf(g).getResultIntent()));

		// No account yet: the login comes first.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		// Fragment 4 is AccountActivity's login page.
		assertEquals(4, login.intent.getIntExtra("fragment", 0));
		AccountActivity acc = Robolectric.buildActivity(AccountActivity.class, login.intent).setup().get();
		((EditText) acc.findViewById(R.id.edit_phone_num)).setText("13800138000");
		((EditText) acc.findViewById(R.id.edit_pwd)).setText("pass1234");
		acc.findViewById(R.id.button_login).performClick();
		// The login must match the account put into AccountServer above.
		AppTestSupport.waitForClock("the login", 10000, acc::isFinishing);
		// The code AccountActivity actually set is handed back, not a fixed one.
		shadowOf(a).receiveResult(login.intent, shadowOf(acc).getResultCode(), null);

		// After the login MainActivity starts the share screen without asking for a result.
		KShareContactActivity s = Robolectric.buildActivity(KShareContactActivity.class,
				AppTestSupport.parcelled(shadowOf(a).getNextStartedActivity())).setup().get();
		AppTestSupport.waitFor("the share", 10000, () -> text(s, R.id.textview_title).equals("成功分享给2位通讯录好友"));
		ShareServer.Network shared = ShareServer.NETWORKS.get(ShareServer.key("Home", MAC));
		assertEquals("13800138000", shared.user);
		// The stored network carries the signed-in number as its owner.
		assertEquals(4, shared.auth);
		// Ticking the auto-share box also writes auto_share_contacts.
		s.findViewById(R.id.next_auto_share_check).performClick();
		assertTrue(((CheckedTextView) s.findViewById(R.id.next_auto_share_check)).isChecked());
		assertTrue(PrefsUtil.getBoolean2("auto_share_contacts"));

		s.findViewById(R.id.textview_cancel_share).performClick();
		AppTestSupport.waitFor("the cancel", 10000, () -> text(s, R.id.textview_title).equals("已取消分享"));
		// Cancel removes the only shared network, so the server's map is empty.
		assertTrue(ShareServer.NETWORKS.isEmpty());
	}
}
