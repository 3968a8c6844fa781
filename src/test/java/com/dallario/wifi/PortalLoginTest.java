package com.dallario.wifi;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.fragment.ConnectTest;
import com.drarivik.kwifi.widget.ChinaNetManager;

import mianfei.wifi.zhushou.best.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.CarrierServer;

/** The carrier hotspot "ChinaNet": a first tap opens a card, joins, logs in at the portal and keeps the card alive. */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest {
	static final String BSSID = "00:11:22:33:44:55";

	/** The stand-ins with the app's carrier servers pointed at them, ChinaNet in range, the service and the list. */
	public static MainActivity start() throws Exception {
		carrier = AppTestSupport.servers().area(CarrierServer.class);
		FileLogger.logDirectory = AppTestSupport.app().getCacheDir() + "/dkf_wifi_log";
		AppUtils.setPref(AppTestSupport.app(), "com.dallario.wifi.card_manager_server", "card.example:80");
		AppUtils.setPref(AppTestSupport.app(), "com.dallario.wifi.heartbeat_server", "heartbeat.example:80");
		AppUtils.setPref(AppTestSupport.app(), "com.dallario.wifi.redirect_name_server", "http://portal.example");
		AppTestSupport.inRange(ap("ChinaNet", BSSID, "[ESS]", -40));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 60000, () -> row(a) != null);
		return a;
	}

	/** The carrier's card, heartbeat and portal stand-in. */
	public static CarrierServer carrier;

	/** The ChinaNet row of the list (its name shows the carrier after the SSID), or null. */
	public static View row(MainActivity a) {
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v.getId() == R.id.button_option
					&& ((TextView) v.findViewById(R.id.text_wifi_name)).getText().toString().startsWith("ChinaNet ")) {
				return v;
			}
		}
		return null;
	}

	public static void tapChinaNet(MainActivity a) throws Exception {
		ConnectTest.tap(a, row(a));
	}

	/** The header above the list: its name line and description, e.g. "正在连接 ChinaNet 中国电信|正在获取免费上网账号". */
	public static String header(MainActivity a) {
		View item = a.findViewById(R.id.connect).findViewById(R.id.item_connected);
		View desc = item.findViewById(R.id.text_wifi_desc);
		return item.getVisibility() != View.VISIBLE ? "" : ((TextView) item.findViewById(R.id.text_wifi_name)).getText()
				+ (desc.getVisibility() == View.VISIBLE ? "|" + ((TextView) desc).getText() : "");
	}

	/** Requests of this kind the carrier's servers received. */
	public static List<String> received(String kind) {
		List<String> out = new ArrayList<String>();
		synchronized (carrier) {
			for (String r : carrier.received) {
				if (r.startsWith(kind)) {
					out.add(r);
				}
			}
		}
		return out;
	}

	/** Three minutes on: runs the heartbeat timer's task once, as its Timer would. */
	static void heartbeatTick() throws Exception {
		for (int i = 1;; i++) {
			Class<?> c = Class.forName(ChinaNetManager.class.getName() + "$" + i);
			if (TimerTask.class.isAssignableFrom(c) && c.getEnclosingMethod().getName().equals("startPeriodicCheck")) {
				java.lang.reflect.Constructor<?> make = c.getDeclaredConstructor(ChinaNetManager.class);
				make.setAccessible(true);
				((TimerTask) make.newInstance(ChinaNetManager.getInstance())).run();
				return;
			}
		}
	}

	@Test
	public void firstTapOpensACardJoinsLogsInAndKeepsTheCardAlive() throws Exception {
		MainActivity a = start();
		tapChinaNet(a);
		// Open card: the card server issues a temporary account, then the app joins the hotspot.
		AppTestSupport.waitForClock("the hotspot joined", 60000,
				() -> shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork() != null);
		assertEquals(1, received("AccountOpenServlet").size());
		assertEquals("正在连接 ChinaNet 中国电信|正在自动登录免费账号", header(a));
		int id = shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().first;
		assertEquals("\"ChinaNet\"", AppTestSupport.wifi().getConfiguredNetworks().get(0).SSID);

		// Portal login once the platform has joined: the probe page's LoginURL, then the issued account.
		AppTestSupport.connected("ChinaNet", BSSID, id);
		AppTestSupport.waitForClock("the status report", 60000, () -> received("AccountStatusServlet").size() == 1);
		AppTestSupport.waitForClock("the login shown", 30000, () -> header(a).equals("已连接 ChinaNet 中国电信"));
		List<String> logins = received("/wispr/login");
		assertEquals(1, logins.size());
		assertTrue(logins.get(0), logins.get(0).contains("wlanacname=hotspot UserName="
				+ AppUtils.getPref(a, "com.dallario.wifi.account_card_code") + "&Password="
				+ AppUtils.getPref(a, "com.dallario.wifi.account_card_pwd") + "&"));
		assertEquals("http://portal.example/wispr/logoff", AppUtils.getPref(a, "com.dallario.wifi.portal_logout_url"));
		assertNull(ShadowToast.getTextOfLatestToast());

		// Status after login, then a heartbeat every three minutes, both for the card the server issued.
		String cardCode = AppUtils.getPref(a, "com.dallario.wifi.card_code_disconnect");
		assertTrue(received("AccountStatusServlet").get(0).contains("cardCode=" + cardCode + "&cardStatus=1"));
		heartbeatTick();
		AppTestSupport.waitFor("the heartbeat", 30000, () -> received("AccountHeartBeatServlet").size() == 1);
		assertTrue(received("AccountHeartBeatServlet").get(0).endsWith("cardCode=" + cardCode + "&ip=127.0.0.1"));

		// The portal log: every part that logs reaches the log listener (logcat tag DKF).
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DKF")) {
			log.add(item.msg);
		}
		assertTrue(log.toString(), log.contains("openCard")
				&& log.contains("/cardmanage/service/foreign/AccountOpenServlet")
				&& log.contains("execute(httpUriRequest)")
				&& log.contains("get last login url: http://portal.example/wispr/login?wlanuserip=127.0.0.1&wlanacname=hotspot"));
	}
}
