/*
 * Drives one manual cloud refresh from the main screen. Only a secured network is in range, so the
 * free group is empty and shows its banner. The test waits for the sync at service start to
 * finish, counts the download POSTs made so far, and clicks the banner. It then checks the header
 * tip, the failure toast, exactly one more download request and the banner text afterwards.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import java.util.Collections;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The banner over an empty free group asks the cloud again for shared passwords. */
@RunWith(RobolectricTestRunner.class)
public class CloudRefreshTest {

	@Test
	public void bannerAsksTheCloudAndSaysSoWhenNothingCame() throws Exception {
		// The returned server records each request as a "METHOD host/path" string, which the waits
		// and counts below search.
		StubServer server = AppTestSupport.servers();
		AppTestSupport.inRange(ap("Other", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -70));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		AppTestSupport.waitFor("the list with the banner", 60000, () -> AppTestSupport.texts(list).contains("Other")
				&& AppTestSupport.texts(list).contains("一键开通ChinaNet免费上网"));
		// the sync at the service's start has ended (its last step fetched the config files)
		AppTestSupport.waitFor("the first sync", 60000, () -> server.requests.contains("GET share.example/config/blackdns.dat"));
		AppTestSupport.idle(1000);
		// Counted only after the first sync and a second of idling, so the click's request is the
		// only new one. For example, if the sync posted once, the test expects 2 afterwards.
		int asked = Collections.frequency(server.requests, "POST share.example/download/");

		a.findViewById(R.id.layer_extra).performClick();
		assertEquals("正在获取云端数据…", ((TextView) a.findViewById(R.id.head_tipsTextView)).getText().toString());
		AppTestSupport.waitFor("the failure tip", 60000, () -> "获取免费WiFi失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asked + 1, Collections.frequency(server.requests, "POST share.example/download/"));
		AppTestSupport.idle(500);
		assertTrue(AppTestSupport.texts(list).contains("分享WiFi，让好友免费上网"));
	}
}
