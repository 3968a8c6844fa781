package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;

import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.ProbeServer;
import stubs.StubServer;

/** The "internet tips" dialog the list shows when the user comes back to a network that needs a login. */
@RunWith(RobolectricTestRunner.class)
public class InternetTipsDialogTest {

	private static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : AppTestSupport.texts(d.getWindow().getDecorView());
	}

	@Test
	public void needsLoginOffersTheLoginPage() throws Exception {
		StubServer server = AppTestSupport.servers();
		server.area(ProbeServer.class).setMode(ProbeServer.Mode.PORTAL);
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		InternetServiceClient client = InternetServiceClient.getInstance();
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.waitFor("the list", 10000,
				() -> AppTestSupport.texts(list.get().getWindow().getDecorView()).contains("OpenNet"));

		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", AppTestSupport.saved("OpenNet", false));
		AppTestSupport.gateway("127.0.0.254");
		shadowOf(Looper.getMainLooper()).idle();
		list.pause(); // the user leaves while the check runs
		AppTestSupport.waitForClock("the check", 20000, () -> client.getStatusCode() == 4);
		list.resume();
		AppTestSupport.waitForClock("the dialog", 10000, () -> dialogTexts() != null);
		List<String> texts = dialogTexts();
		assertTrue(texts.toString(), texts.contains("联网提示"));
		assertTrue(texts.toString(), texts.contains("OpenNet 需要登录才能上网"));
		assertTrue(texts.toString(), texts.contains("该WiFi需要网页认证，登录后才能上网"));

		ShadowDialog.getLatestDialog().findViewById(R.id.button_login).performClick();
		Intent browser = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://220.181.111.86", browser.getDataString());
	}
}
