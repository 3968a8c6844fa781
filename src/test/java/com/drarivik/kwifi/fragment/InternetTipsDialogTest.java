/*
 * Runs the connectivity check twice against the probe server: PORTAL mode while OpenNet is joined,
 * and OFFLINE mode while HomeNet is joined. Each time the activity is paused right after the join,
 * the test waits for the client's status code, and the dialog must appear after resume. The login
 * dialog's button must start a VIEW intent for a fixed address. The offline dialog's disconnect
 * button must disable HomeNet while OpenNet stays enabled.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	/**
	 * Returns null both when no dialog was ever shown and when the latest one is no longer
	 * showing, so the waits below pass only once a dialog is actually up.
	 */
	private static List<String> dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : AppTestSupport.texts(d.getWindow().getDecorView());
	}

	@Test
	public void needsLoginOffersTheLoginPageAndNoInternetOffersDisconnect() throws Exception {
		StubServer server = AppTestSupport.servers();
		server.area(ProbeServer.class).setMode(ProbeServer.Mode.PORTAL);
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("HomeNet", "00:11:22:33:44:02", "[ESS]", -50));
		int open = AppTestSupport.saved("OpenNet", false);
		int home = AppTestSupport.saved("HomeNet", false);
		AppTestSupport.startService();
		InternetServiceClient client = InternetServiceClient.getInstance();
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.waitFor("the list", 30000,
				() -> AppTestSupport.texts(list.get().getWindow().getDecorView()).contains("OpenNet"));

		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", open);
		// Runs the main-thread work queued by the join before the pause.
		shadowOf(Looper.getMainLooper()).idle();
		list.pause(); // the user leaves while the check runs
		// Polls until the client reports status 4, the code this test expects for a network that
		// needs a web login.
		AppTestSupport.waitForClock("the check", 30000, () -> client.getStatusCode() == 4);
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

		// The mode is switched before HomeNet is joined, so that network's check sees the offline
		// probe.
		server.area(ProbeServer.class).setMode(ProbeServer.Mode.OFFLINE);
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", home);
		shadowOf(Looper.getMainLooper()).idle();
		list.pause();
		// Status 3 is the code this test expects for a network with no internet.
		AppTestSupport.waitForClock("the check", 40000, () -> client.getStatusCode() == 3);
		list.resume();
		AppTestSupport.waitForClock("the dialog", 10000,
				() -> dialogTexts() != null && dialogTexts().contains("HomeNet 无法上网"));
		texts = dialogTexts();
		assertTrue(texts.toString(), texts.contains("当前WiFi无法访问互联网，建议切换到其他WiFi")
				&& texts.contains("保持连接") && texts.contains("断开连接"));
		// Only the current network is disabled: HomeNet's id is off, and OpenNet's configuration
		// stays enabled.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_disconnect).performClick();
		assertFalse(shadowOf(AppTestSupport.wifi()).isNetworkEnabled(home));
		assertTrue(shadowOf(AppTestSupport.wifi()).isNetworkEnabled(open));
	}
}
