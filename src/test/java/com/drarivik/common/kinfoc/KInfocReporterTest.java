package com.drarivik.common.kinfoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.activity.SettingActivity;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.File;
import java.nio.file.Files;

import mianfei.wifi.zhushou.best.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.InfocServer;

/** Usage reports: kept while offline, sent to the collector when the network comes up. */
@RunWith(RobolectricTestRunner.class)
public class KInfocReporterTest {

	@Before
	public void freshSingletons() throws Exception {
		// Static fields outlive a single test in this JVM, so the manager instance and the
		// reporter's context, directory and started flag are set back to null or false before each
		// test.
		AppTestSupport.resetStatics(KWifiManager.class, "instance");
		AppTestSupport.resetStatics(KInfocReporter.class, "appContext", "reportDir", "started");
	}

	@Test
	public void serviceAliveAndUiActiveReachTheCollectorWhenOnline() throws Exception {
		InfocServer infoc = AppTestSupport.servers().area(InfocServer.class);
		ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network and Wi-Fi reported as disconnected, so the reports made at start stay
		// unsent.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// This click on the settings switch comes first in both tests, before the service and the
		// main screen start.
		Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.button_participate_switch).performClick();
		AppTestSupport.startService();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.idle(500);
		// Half a second of looper and worker time has passed, and still nothing reached the
		// collector while offline.
		assertTrue(infoc.lines.isEmpty());

		// The connect broadcasts bring the network up, and the kept reports are then sent.
		AppTestSupport.connected("\"Home\"", "00:11:22:33:44:55", 1);
		AppTestSupport.waitFor("the reports", 10000,
				() -> !infoc.table("mwifi_service_active").isEmpty() && !infoc.table("mwifi_ui_active").isEmpty());
		// The service report must match exactly, while the UI report is checked only for its net
		// and source fields.
		assertEquals("table=mwifi_service_active&net=-1", infoc.table("mwifi_service_active").get(0));
		String ui = infoc.table("mwifi_ui_active").get(0);
		assertTrue(ui.contains("&net=1") && ui.contains("&source=1"));
	}

	/** Android hands a new intent to the stopped main screen before restarting it: one return, handled for that intent. */
	@Test
	public void aReturnWithANewIntentIsHandledOnceForThatIntent() throws Exception {
		Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.button_participate_switch).performClick();
		AppTestSupport.startService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		File pending = new File(AppTestSupport.app().getFilesDir(), "kinfoc/pending.txt");
		// Reports are written to pending.txt under the files directory; the file existing means
		// the launch report is there.
		AppTestSupport.waitFor("the launch report", 10000, () -> pending.exists());
		main.pause().stop();
		// Without this reset, the returns below would fall inside the gap between UI reports.
		PrefsUtil.saveLong("last_report_UI_active", 0L); // the reports' five minutes have passed

		// a tap on the detail notice: a "showdetail" start reports nothing
		main.newIntent(new Intent(AppTestSupport.app(), MainActivity.class).putExtra("startflag", "showdetail"));
		main.restart().start().resume();
		AppTestSupport.idle(300);
		// Still one line: only the launch report, none for the showdetail return.
		assertEquals(1, Files.readAllLines(pending.toPath()).stream().filter(l -> l.contains("mwifi_ui_active")).count());

		// a later plain return is reported again
		main.pause().stop();
		PrefsUtil.saveLong("last_report_UI_active", 0L);
		main.restart().start().resume();
		// Two lines now: the launch report plus this plain return.
		assertEquals(2, Files.readAllLines(pending.toPath()).stream().filter(l -> l.contains("mwifi_ui_active")).count());
	}
}
