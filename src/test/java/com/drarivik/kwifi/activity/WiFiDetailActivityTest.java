/*
 * Opens WiFiDetailActivity from the item dialog of the connected network and from that of a saved
 * network in range, and checks the texts of the detail page. It then deletes the saved network and
 * checks that the list moves its row into another group. texts() joins every text on a screen with
 * a bar for one-string comparisons, group() finds a row's group title, and details() taps the
 * dialog's more button and reads the request that follows.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.fragment.ConnectTest;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The details screen of a network, opened from its item dialog (request 8), and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class WiFiDetailActivityTest {

	static String texts(Activity a) {
		return String.join("|", AppTestSupport.texts(a.getWindow().getDecorView()));
	}

	/** The title of the list group that shows this network's row. */
	static String group(MainActivity a, String ssid) {
		// Walks the list's children in order, remembering the last group title seen, so a row's
		// group is the nearest title above it; returns null when the row is not among the
		// children.
		android.view.ViewGroup list = (android.view.ViewGroup) a.findViewById(R.id.list_wifi);
		String title = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			android.widget.TextView t = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.text_title);
			// Children with a title view are group headers; any other child is compared with the
			// network's row.
			if (t != null) {
				title = t.getText().toString();
			} else if (list.getChildAt(i) == ConnectTest.row(a, ssid)) {
				return title;
			}
		}
		return null;
	}

	/** Opens the details of the item dialog d; returns the request as MainActivity made it. */
	static ShadowActivity.IntentForResult details(MainActivity a, Dialog d) {
		d.findViewById(R.id.button_more).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void detailsShowTheLinkAndDeleteRemovesTheNetwork() throws Exception {
		int homeId = AppTestSupport.saved("HomeNet", true);
		AppTestSupport.saved("OfficeNet", true);
		MainActivity a = ConnectTest.start(ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				ap("OfficeNet", "00:11:22:33:44:07", "[WPA2-PSK-CCMP][ESS]", -60));
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", homeId);
		AppTestSupport.waitFor("connected", 10000, () -> ConnectTest.header(a).equals("已连接 HomeNet"));

		a.findViewById(R.id.connect).findViewById(R.id.button_more).performClick();
		ShadowActivity.IntentForResult request = details(a, ShadowDialog.getLatestDialog());
		// Only the low 16 bits of the request code are compared with 8, so any bits set above them
		// do not matter.
		assertEquals(8, request.requestCode & 0xffff);
		WiFiDetailActivity detail = Robolectric.buildActivity(WiFiDetailActivity.class,
				AppTestSupport.parcelled(request.intent)).setup().get();
		// Every text of the detail page, in order, joined by bars.
		assertEquals("HomeNet-详情|连接状态|已连接|信号强度|100%|最大速率|72Mbps|加密方式|SECURITY_PSK_WPA2|IP地址|127.0.0.1|删除密码",
				texts(detail));

		// Before the delete, OfficeNet, which is saved and in range, sits in the free group.
		assertEquals("免费WiFi", group(a, "OfficeNet"));
		// A long press on the row opens the same item dialog as the more button.
		ConnectTest.row(a, "OfficeNet").performLongClick();
		request = details(a, ShadowDialog.getLatestDialog());
		detail = Robolectric.buildActivity(WiFiDetailActivity.class, AppTestSupport.parcelled(request.intent)).setup().get();
		detail.findViewById(R.id.button_delete).performClick();
		// Delete sets RESULT_OK; its result intent is then handed back to MainActivity, after
		// which OfficeNet's configuration must be gone.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
				AppTestSupport.parcelled(shadowOf(detail).getResultIntent()));
		// The saved configuration for OfficeNet no longer exists.
		assertNull(ConnectTest.config("OfficeNet"));
		// Still in range, it now shows among the networks that need a password.
		AppTestSupport.waitFor("the row moved", 10000, () -> "需要密码的WiFi".equals(group(a, "OfficeNet")));
	}
}
