/*
 * With the mobile network info set to null, tapping ChinaNet must show the mobile-data prompt
 * before any card request is sent. Checking the remember box and pressing open must close the
 * prompt and store 1 under chinanet_remchoose. It must also move the header to connecting ChinaNet
 * and lead to exactly one AccountOpenServlet request.
 */
package com.drarivik.kwifi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.dallario.wifi.PortalLoginTest;
import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.fragment.ConnectTest;
import com.drarivik.kwifi.utils.PrefsUtil;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Tapping ChinaNet with no card for 110 minutes and no usable network asks before using mobile data. */
@RunWith(RobolectricTestRunner.class)
public class ChinaNetPromptTest {
	@Test
	public void openWithRememberSavesTheChoiceAndOpensACard() throws Exception {
		// PortalLoginTest.start() gives the main screen that PortalLoginTest's helpers then tap
		// and read requests against.
		MainActivity a = PortalLoginTest.start();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting the TYPE_MOBILE info to null removes mobile data from what the shadow
		// ConnectivityManager reports.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		PortalLoginTest.tapChinaNet(a);

		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("是否使用手机流量|开通免费上网需要使用手机流量，是否开启？|记住我的选择|取消|开启",
				String.join("|", AppTestSupport.texts(prompt.getWindow().getDecorView())));
		// No card request may go out while the prompt is waiting for an answer.
		assertTrue(PortalLoginTest.received("AccountOpenServlet").isEmpty());

		prompt.findViewById(R.id.ctv_checktext).performClick();
		ConnectTest.tap(a, prompt.findViewById(R.id.btn_open));
		assertFalse(prompt.isShowing());
		assertEquals(1, PrefsUtil.getInt2("chinanet_remchoose"));
		assertTrue(PortalLoginTest.header(a), PortalLoginTest.header(a).startsWith("正在连接 ChinaNet 中国电信|"));
		// Up to 60 seconds are allowed for exactly one card request to arrive.
		AppTestSupport.waitForClock("the card request", 60000,
				() -> PortalLoginTest.received("AccountOpenServlet").size() == 1);
	}
}
