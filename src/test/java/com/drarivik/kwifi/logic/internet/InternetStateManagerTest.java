/*
 * Connects and disconnects a saved open network through AppTestSupport and checks the notification
 * the service posts under tag KNetwork with id 0. The first connect must post a risk notice whose
 * views show the SSID and the risk text. After a disconnect, a login broadcast from an old notice
 * starts no activity. Reconnecting to the same network reaches the same status again but posts no
 * second notice.
 */
package com.drarivik.kwifi.logic.internet;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.KWiFiActions;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's notification rules around connects and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class InternetStateManagerTest {

	private static Notification posted() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when nothing is posted under this tag and id, which the final assertion relies on.
		return shadowOf(manager).getNotification("KNetwork", 0);
	}

	@Test
	public void riskIsNotifiedOncePerNetworkAndALateLoginTapIsIgnored() throws Exception {
		AppTestSupport.servers();
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		int id = AppTestSupport.saved("OpenNet", false);
		AppTestSupport.startService();
		InternetServiceClient client = InternetServiceClient.getInstance();
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", id);
		AppTestSupport.waitForClock("the risk notice", 30000, () -> posted() != null);
		assertEquals(6, client.getStatusCode());
		assertEquals(Arrays.asList("OpenNet", "存在安全风险"),
				AppTestSupport.texts(posted().contentView.apply(app(), new FrameLayout(app()))));
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel("KNetwork", 0);

		AppTestSupport.disconnected();
		AppTestSupport.waitForClock("the disconnect", 10000, () -> client.getSsid() == null);
		app().sendBroadcast(new Intent(KWiFiActions.ACTION_OPEN_PORTAL)); // a login tap on an old notice
		AppTestSupport.idle(200);
		assertNull(shadowOf(app()).getNextStartedActivity());

		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", id);
		AppTestSupport.waitForClock("the same risk again", 30000, () -> client.getStatusCode() == 6);
		// Idles a little after the status is reached, so a notice posted just afterwards would
		// still be caught.
		AppTestSupport.idle(300);
		assertNull(posted());
	}
}
