package com.dallario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The card server has no card for the phone: the app asks again four times, then gives up. */
@RunWith(RobolectricTestRunner.class)
public class OpenCardFailTest {
	@Test
	public void refusedCardIsAskedForFourMoreTimesThenTheFailureShows() throws Exception {
		MainActivity a = PortalLoginTest.start();
		// Set before the tap, so even the first open-card request finds no card.
		PortalLoginTest.carrier.cardsLeft = 0;
		PortalLoginTest.tapChinaNet(a);
		assertEquals("正在连接 ChinaNet 中国电信|正在获取免费上网账号", PortalLoginTest.header(a));

		// The app's clock runs along here, so each delayed retry comes due; 90 seconds is the
		// limit for all of them and the final toast.
		AppTestSupport.waitForClock("the failure", 90000,
				() -> "开通免费上网失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// One first request plus four retries makes five.
		assertEquals(5, PortalLoginTest.received("AccountOpenServlet").size());
		assertEquals("", PortalLoginTest.header(a));
		// With no card issued, the app never enabled the hotspot's network.
		assertNull(shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork());
	}
}
