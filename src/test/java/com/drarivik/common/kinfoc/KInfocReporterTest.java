package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.activity.SettingActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.InfocServer;

/** Usage reports: kept while offline, sent to the collector when the network comes up. */
@RunWith(RobolectricTestRunner.class)
public class KInfocReporterTest {

	@Test
	public void serviceAliveAndUiActiveReachTheCollectorWhenOnline() throws Exception {
		InfocServer infoc = AppTestSupport.servers().area(InfocServer.class);
		ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.button_participate_switch).performClick();
		AppTestSupport.startService();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.idle(500);
		assertTrue(infoc.lines.isEmpty());

		AppTestSupport.connected("\"Home\"", "00:11:22:33:44:55", 1);
		AppTestSupport.waitFor("the reports", 10000,
				() -> !infoc.table("mwifi_service_active").isEmpty() && !infoc.table("mwifi_ui_active").isEmpty());
		assertEquals("table=mwifi_service_active&net=-1", infoc.table("mwifi_service_active").get(0));
		String ui = infoc.table("mwifi_ui_active").get(0);
		assertTrue(ui.contains("&net=1") && ui.contains("&source=1"));
	}
}
