package com.drarivik.kwifi.logic.internet;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.interfaces.KWiFiActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ProbeServer;
import stubs.StubServer;

/** The service's internet check after a connect, with the probe stand-in online, behind a portal and offline. */
@RunWith(RobolectricTestRunner.class)
public class InternetCheckTest {

	@Test
	public void eachConnectAndRecheckProbesAndSetsTheState() throws Exception {
		StubServer server = AppTestSupport.servers();
		ProbeServer probe = server.area(ProbeServer.class);
		AppTestSupport.inRange(ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50));
		AppTestSupport.startService();
		InternetServiceClient client = InternetServiceClient.getInstance();
		// the first probe (and its 3 retries) goes unanswered, the next ones find the network online;
		// the ping, which cannot run here, must not turn that into "no internet"
		probe.drop(4);
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", AppTestSupport.saved("HomeNet", true));
		AppTestSupport.waitForClock("a result", 20000, () -> client.getStatusCode() > 1);
		assertEquals(2, client.getStatusCode());
		assertEquals("HomeNet", client.getSsid());

		probe.setMode(ProbeServer.Mode.PORTAL);
		AppTestSupport.app().sendBroadcast(new Intent(KWiFiActions.ACTION_RECHECK));
		AppTestSupport.waitForClock("portal: needs login", 20000, () -> client.getStatusCode() == 4);

		// the gateway is a companion PC (in gateway_list, answering on 8735): its own login page
		AppTestSupport.gateway(StubServer.ADDRESS);
		AppTestSupport.app().sendBroadcast(new Intent(KWiFiActions.ACTION_RECHECK));
		AppTestSupport.waitForClock("companion portal", 20000, () -> client.getStatusCode() == 8);

		probe.setMode(ProbeServer.Mode.OFFLINE);
		AppTestSupport.app().sendBroadcast(new Intent(KWiFiActions.ACTION_RECHECK));
		AppTestSupport.waitForClock("offline: no internet", 30000, () -> client.getStatusCode() == 3);
	}
}
