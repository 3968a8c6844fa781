/*
 * Checks that the service fetches newer producer and DNS-blacklist config files from the stub
 * cloud server, applies them to the list and the connected header, and does not fetch them again
 * once the versions match. The server first holds version 1 files with empty lists. The test then
 * restores the producer file's first content, publishes a version 2 blacklist holding the loopback
 * address, and triggers a sync with DB_CHANGE. Finally, connecting to Cafe-Guest, whose DNS server
 * is that address, must show the danger rating.
 */
package com.drarivik.kwifi.logic;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.interfaces.KWiFiActions;

import java.util.Collections;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudServer;
import stubs.StubServer;

/** Newer config files from the server: the producer list marks the list, the DNS blacklist rates the network. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Test
	public void newerProducerListAndDnsBlacklistAreUsed() throws Exception {
		// Keeps the server's initial producer file so it can be put back later as the newer list;
		// the marks asserted below come from it.
		String producers = CloudServer.CONFIGS.get("producer.dat");
		// The server holds the versions the app ships with, until it publishes newer ones.
		CloudServer.CONFIGS.put("producer.dat", "{\"version\":1,\"producers\":[]}");
		CloudServer.CONFIGS.put("blackdns.dat", "{\"version\":1,\"dns\":[]}");
		StubServer server = AppTestSupport.servers();
		AppTestSupport.inRange(ap("Free-Airport-WiFi", "00:11:22:33:44:05", "[ESS]", -45),
				ap("CMCC-Free", "00:11:22:33:44:06", "[ESS]", -50), ap("Airport-WiFi", "00:11:22:33:44:07", "[ESS]", -55),
				ap("Cafe-Guest", "00:11:22:33:44:08", "[WPA2-PSK-CCMP][ESS]", -60));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		AppTestSupport.waitFor("the list", 60000, () -> AppTestSupport.texts(list).contains("Cafe-Guest"));
		assertTrue(AppTestSupport.texts(list).contains("Free-Airport-WiFi"));
		// The list can appear before the first sync, so waiting for the download request and then
		// idling makes the later config change fall into a separate sync.
		AppTestSupport.waitFor("the first sync", 60000, () -> server.requests.contains("POST share.example/download/"));
		AppTestSupport.idle(1000);

		CloudServer.CONFIGS.put("producer.dat", producers);
		CloudServer.CONFIGS.put("blackdns.dat", "{\"version\":2,\"dns\":[\"127.0.0.1\"]}");
		a.sendBroadcast(new Intent(KWiFiActions.DB_CHANGE));
		AppTestSupport.waitFor("the producer marks", 60000, () -> AppTestSupport.texts(list).contains("Cafe-Guest 认证商家"));
		List<String> texts = AppTestSupport.texts(list);
		for (String shown : new String[] {"Free-Airport-WiFi 钓鱼热点", "疑似钓鱼WiFi，请谨慎连接", "CMCC-Free 仿冒热点",
				"疑似伪造WiFi，请谨慎连接", "Airport-WiFi 机场WiFi", "需要登录后才能上网"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		// The newer producer file has been fetched exactly once so far.
		assertEquals(1, Collections.frequency(server.requests, "GET share.example/config/producer.dat"));

		// The next sync reports the new versions, so nothing is fetched again.
		a.sendBroadcast(new Intent(KWiFiActions.DB_CHANGE));
		// Three download posts in all: the first sync, the one after the config change, and this
		// one.
		AppTestSupport.waitFor("the next sync", 60000, () -> Collections.frequency(server.requests, "POST share.example/download/") == 3);
		AppTestSupport.idle(3000);
		assertEquals(1, Collections.frequency(server.requests, "GET share.example/config/blackdns.dat"));

		// The network's DNS server (127.0.0.1) is on the new blacklist.
		AppTestSupport.connected("Cafe-Guest", "00:11:22:33:44:08", AppTestSupport.saved("Cafe-Guest", true));
		View header = a.findViewById(R.id.connect);
		AppTestSupport.waitForClock("the danger rating", 60000, () -> AppTestSupport.texts(header).contains("危险WiFi"));
		assertTrue(AppTestSupport.texts(header).contains("已连接 Cafe-Guest 认证商家"));
	}
}
