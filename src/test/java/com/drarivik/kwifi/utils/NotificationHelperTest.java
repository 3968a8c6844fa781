/*
 * Takes the service's internet-state notifications through three connections, with the ProbeServer
 * stub in portal, offline and online mode. The KNetwork notification is rebuilt from its
 * RemoteViews so its texts can be read and its buttons clicked. In the portal case, the left
 * button opens a uri and the right one disconnects, posting a KDisconn notice that later expires.
 * In the offline and danger cases, the buttons start MainActivity with a startflag extra. Bringing
 * MainActivity to the front must finally clear KNetwork and set int_service_alive.
 */
package com.drarivik.kwifi.utils;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.AppTestSupport.app;
import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import java.util.Arrays;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ProbeServer;
import stubs.StubServer;

/** Internet-state notifications while the list is not in front, and what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

	/** The notification's own view, as the status bar shows it; null when none is posted. */
	private static View shown(String tag) {
		// Notifications are looked up by tag with id 0.
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(tag, 0);
		// Applying contentView into a throwaway FrameLayout gives a real view tree, so the posted
		// layout's texts can be read and its buttons clicked.
		return n == null ? null : n.contentView.apply(app(), new FrameLayout(app()));
	}

	private static boolean showing(String tag, String text) {
		View v = shown(tag);
		// True only while a notification with this tag is posted and one of its views shows text.
		return v != null && texts(v).contains(text);
	}

	/**
	 * Takes the next started activity from the shadow's queue, fails unless it is MainActivity,
	 * and returns its startflag extra.
	 */
	private static String startedFlag() {
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("startflag");
	}

	@Test
	public void notificationButtonsReachTheServiceUntilTheListIsInFront() throws Exception {
		StubServer server = AppTestSupport.servers();
		ProbeServer probe = server.area(ProbeServer.class);
		probe.setMode(ProbeServer.Mode.PORTAL);
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50),
				ap("Free-Bank-WiFi", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -60));
		// saved returns the network id that is later passed to connected for the same network.
		int home = AppTestSupport.saved("HomeNet", true);
		int bank = AppTestSupport.saved("Free-Bank-WiFi", true);
		AppTestSupport.startService();
		// OpenNet is saved here as well, so three networks are configured before the disconnect.
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", AppTestSupport.saved("OpenNet", false));
		AppTestSupport.waitForClock("needs login", 30000, () -> shown("KNetwork") != null);
		View login = shown("KNetwork");
		assertEquals(Arrays.asList("OpenNet", "需要登录后才能上网", "登录", "断开"), texts(login));
		login.findViewById(R.id.button_left).performClick();
		AppTestSupport.idle(100);
		assertEquals("http://220.181.111.86", shadowOf(app()).getNextStartedActivity().getDataString());
		login.findViewById(R.id.button_right).performClick();
		AppTestSupport.waitForClock("the disconnect notice", 10000, () -> showing("KDisconn", "已断开连接"));
		// Three networks were saved; two must remain after the disconnect button, so the login
		// network is dropped from the configured list.
		assertEquals(2, AppTestSupport.wifi().getConfiguredNetworks().size()); // a login network is forgotten
		// The disconnect notice must go away by itself within the wait.
		AppTestSupport.waitForClock("the notice to expire", 30000, () -> shown("KDisconn") == null);

		// Offline probe replies while HomeNet is connected must yield the no-internet notification
		// with disconnect and switch buttons.
		probe.setMode(ProbeServer.Mode.OFFLINE);
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", home);
		AppTestSupport.waitForClock("no internet", 40000, () -> showing("KNetwork", "无法上网"));
		assertEquals(Arrays.asList("HomeNet", "无法上网", "建议切换到其他WiFi", "断开", "切换WiFi"), texts(shown("KNetwork")));
		shown("KNetwork").findViewById(R.id.button_right).performClick();
		AppTestSupport.idle(100);
		// The right button of the no-internet notification starts MainActivity with startflag
		// "notification".
		assertEquals("notification", startedFlag());

		probe.setMode(ProbeServer.Mode.ONLINE);
		AppTestSupport.connected("Free-Bank-WiFi", "00:11:22:33:44:03", bank);
		// With the probe online, connecting Free-Bank-WiFi must bring the danger text.
		AppTestSupport.waitForClock("danger", 30000, () -> showing("KNetwork", "危险WiFi，建议立即断开"));
		shown("KNetwork").findViewById(R.id.button_left).performClick();
		AppTestSupport.idle(100);
		// The danger notification's left button starts MainActivity with startflag "showdetail".
		assertEquals("showdetail", startedFlag());

		// the list comes to the front: the service hears it and the notification goes
		PrefsUtil.saveInt("int_service_alive", 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.waitForClock("the list in front", 10000, () -> shown("KNetwork") == null);
		assertFalse(PrefsUtil.getInt2("int_service_alive") == 0);
	}
}
