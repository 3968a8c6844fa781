/*
 * Seeds a stored card that is still in date, taps ChinaNet and plays the platform's connect
 * broadcasts. It then checks what follows a refused portal login: the stored card is posted to the
 * portal, no new card is opened, the header clears, and both the saved network and the stored card
 * code are removed, with no status report sent.
 */
package com.dallario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A card opened ten minutes ago that the carrier has since dropped: the portal refuses it (code 100). */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginRejectedTest {
	@Test
	public void refusedLoginForgetsTheHotspotAndTheCard() throws Exception {
		Context app = AppTestSupport.app();
		long now = System.currentTimeMillis();
		// The card was opened ten minutes ago and expires 110 minutes from now, so the tap uses it
		// and no open-card request is made.
		PrefsUtil.saveLong("chinaNetOpenCard", now - 10 * 60000L);
		AppUtils.setPref(app, "com.dallario.wifi.account_card_expire_time", String.valueOf(now + 110 * 60000L));
		AppUtils.setPref(app, "com.dallario.wifi.account_card_code", "wlan10000000");
		AppUtils.setPref(app, "com.dallario.wifi.account_card_pwd", "123456");
		AppUtils.setPref(app, "com.dallario.wifi.account_card_type", "1");
		MainActivity a = PortalLoginTest.start();
		PortalLoginTest.tapChinaNet(a);
		// The connect report carries back the id of the network the app enabled on the tap, as the
		// platform would.
		int id = shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().first;
		AppTestSupport.connected("ChinaNet", PortalLoginTest.BSSID, id);

		AppTestSupport.waitForClock("the refusal", 60000,
				() -> "免费上网登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PortalLoginTest.received("AccountOpenServlet").isEmpty());
		// The login posts the seeded code and password, not those of a fresh card.
		assertTrue(PortalLoginTest.received("/wispr/login").get(0).endsWith(" UserName=wlan10000000&Password=123456"
				+ "&button=Login&FNAME=0&OriginatingServer="));
		assertEquals("", PortalLoginTest.header(a));
		// After the refusal the saved ChinaNet network is gone.
		assertTrue(AppTestSupport.wifi().getConfiguredNetworks().isEmpty());
		assertNull(AppUtils.getPref(a, "com.dallario.wifi.account_card_code"));
		assertTrue(PortalLoginTest.received("AccountStatusServlet").isEmpty());
	}
}
