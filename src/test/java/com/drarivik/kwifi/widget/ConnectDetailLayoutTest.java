/*
 * Starts with the probe stub offline and connects HomeNet. The list's header row must then report
 * no internet. The detail panel must open fully opaque, with the no-internet text, a switch button
 * and a live speed of 0.00K/s. After the probe is switched online, a click on image_retry must
 * bring the header and the panel to the safe state with seven checks passed.
 */
package com.drarivik.kwifi.widget;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ProbeServer;
import stubs.StubServer;

/** The internet state in the list's header row and in the detail panel, and the panel's retry. */
@RunWith(RobolectricTestRunner.class)
public class ConnectDetailLayoutTest {

	@Test
	public void headerAndPanelShowTheStateAndRetryRechecks() throws Exception {
		StubServer server = AppTestSupport.servers();
		ProbeServer probe = server.area(ProbeServer.class);
		probe.setMode(ProbeServer.Mode.OFFLINE);
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		// The list must show HomeNet before the network is saved and connected.
		AppTestSupport.waitFor("the list", 30000, () -> texts(list).contains("HomeNet"));

		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", AppTestSupport.saved("HomeNet", true));
		AppTestSupport.waitForClock("no internet in the header", 30000, () -> texts(list).contains("无法上网"));

		ConnectDetailLayout panel = AppTestSupport.openPanel(a);
		// A content alpha of 255 means the panel's content is fully opaque once opened.
		assertEquals(255, ((DetailLayout) panel.findViewById(R.id.layout_content)).getContentAlpha());
		List<String> shown = texts(panel);
		assertTrue(shown.toString(), shown.contains("无法访问互联网") && shown.contains("切换WiFi")
				&& shown.contains("实时网速 0.00K/s"));

		// Only the probe mode changes here, so the new state can come only from the recheck the
		// retry click starts.
		probe.setMode(ProbeServer.Mode.ONLINE);
		panel.findViewById(R.id.image_retry).performClick();
		AppTestSupport.waitForClock("safe", 30000,
				() -> texts(list).contains("安全上网") && texts(panel).contains("网络安全"));
		assertTrue(texts(panel).contains("已完成7项安全检测，未发现风险"));
	}
}
