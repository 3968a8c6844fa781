/*
 * Connects to a network the list flags as dangerous and opens its detail panel. The test checks
 * the panel's danger title and its one-issue summary. Clicking text_detail opens a report dialog
 * listing each check in order. Its switch button must close the dialog and leave the connected
 * network disabled in the Wi-Fi shadow.
 */
package com.drarivik.kwifi.utils;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.widget.ConnectDetailLayout;

import java.util.Arrays;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The security report of a dangerous network, opened from the detail panel. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDialogsTest {

	@Test
	public void dangerReportListsTheChecksAndSwitchesAway() throws Exception {
		// The stub servers are set up before the network is put in range and the service starts.
		AppTestSupport.servers();
		AppTestSupport.inRange(ap("Free-Bank-WiFi", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -60));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		// The list must first show the network with its label before it is saved and connected.
		AppTestSupport.waitFor("the list", 30000, () -> texts(list).contains("Free-Bank-WiFi 钓鱼热点"));
		int id = AppTestSupport.saved("Free-Bank-WiFi", true);
		AppTestSupport.connected("Free-Bank-WiFi", "00:11:22:33:44:03", id);
		AppTestSupport.waitForClock("danger in the header", 30000, () -> texts(list).contains("危险WiFi"));

		ConnectDetailLayout panel = AppTestSupport.openPanel(a);
		List<String> shown = texts(panel);
		// The assertion message carries the whole text list, so a failure shows what the panel
		// held.
		assertTrue(shown.toString(), shown.contains("危险网络") && shown.contains("检测发现安全隐患（1），请谨慎使用"));

		panel.findViewById(R.id.text_detail).performClick();
		// idle(200) lets the click's work post the dialog before getLatestDialog reads it.
		AppTestSupport.idle(200);
		Dialog report = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("危险网络", "可以访问互联网", "未使用公网IP", "未发现ARP劫持", "共享网络，可能被监听",
				"未发现风险服务", "加密方式安全", "支持WPA认证（WPA2）", "返回", "切换WiFi"),
				texts(report.getWindow().getDecorView()));
		report.findViewById(R.id.button_switch).performClick();
		AppTestSupport.idle(200);
		assertFalse(report.isShowing());
		// The switch button must leave the network with the saved id disabled.
		assertFalse(shadowOf(AppTestSupport.wifi()).isNetworkEnabled(id));
	}
}
