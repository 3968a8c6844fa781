/*
 * Starts with OpenNet already joined and saved, and waits for the scanner's AP list before the
 * activity is built. It checks that the connected network sits in the header and not among the
 * rows, and that clicking it opens the detail panel. The first BACK must only close the panel,
 * while the second must finish the activity.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.KWifiManager;

import java.util.Arrays;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The connected network above the list, its detail panel, and BACK closing the panel first. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedHeaderTest {

	/**
	 * Android acts on BACK at the up event that follows a matching down, so both events are
	 * dispatched.
	 */
	private static void back(MainActivity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void connectedNetworkHeadsTheListAndBackClosesItsPanelFirst() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("Other", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -70));
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", AppTestSupport.saved("OpenNet", false));
		AppTestSupport.startService();
		// Waiting here means the list can fill from an existing scan as soon as the activity is
		// created.
		AppTestSupport.waitFor("the scanner", 20000, () -> KWifiManager.getInstance().getApList() != null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View header = a.findViewById(R.id.connect);
		AppTestSupport.waitFor("the header", 20000, () -> AppTestSupport.texts(header).contains("已连接 OpenNet"));
		// OpenNet is shown in the header, not as a row. Both group titles remain, and only Other
		// is listed under the password group.
		assertEquals(Arrays.asList("免费WiFi", "需要密码的WiFi", "Other||67%|lock|wifi_default_logo"), WifiListTest.rows(a));

		View detail = a.findViewById(R.id.layout_detail);
		a.findViewById(R.id.item_connected).performClick();
		AppTestSupport.waitFor("the detail panel", 5000, () -> detail.getVisibility() == View.VISIBLE);
		assertTrue(AppTestSupport.texts(detail).contains("断开连接"));
		back(a);
		AppTestSupport.waitFor("the panel to close", 5000, () -> detail.getVisibility() != View.VISIBLE);
		// Not finishing after the first BACK shows that the open panel consumed it. Finishing
		// after the second BACK is the check that the press then reached the activity.
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}
}
