/*
 * Checks how KStartupActivity chooses between the guide pager and the splash. With no
 * start_version_code saved, it shows the three-page guide and starts KWifiService, whose install
 * report is awaited at InfocServer. With version 1 saved, it shows the splash and starts
 * MainActivity after a delay. The instruction extra forces the guide, and a running KWifiService
 * makes it open MainActivity and finish at once. startedActivity() pops from the application's
 * record of started activities, so each call sees the next start in order.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.services.KWifiService;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.time.Duration;
import java.util.Collections;

import mianfei.wifi.zhushou.best.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.InfocServer;
import stubs.StubServer;

/** Startup: the guide on a first start, otherwise the splash; both lead to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Returns null when nothing was started, which lets the test assert that no start has happened
	 * yet.
	 */
	private static String startedActivity() {
		Intent next = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Before
	public void freshSingletons() throws Exception {
		AppTestSupport.resetStatics(KWifiManager.class, "instance");
		AppTestSupport.resetStatics(KInfocReporter.class, "appContext", "reportDir", "started");
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensMain() throws Exception {
		PrefsUtil.saveBoolean("participate_experience", true);
		StubServer server = AppTestSupport.servers();
		KStartupActivity a = Robolectric.buildActivity(KStartupActivity.class).setup().get();

		// The started service sends the kept install report.
		assertEquals(KWifiService.class.getName(),
				shadowOf(AppTestSupport.app()).getNextStartedService().getComponent().getClassName());
		// Robolectric only records the service start, so the service is started by hand here.
		AppTestSupport.startService();
		AppTestSupport.waitFor("the install report", 20000,
				() -> server.area(InfocServer.class).table("mwifi_install").contains("table=mwifi_install&reinstall=0"));

		ViewPager pager = (ViewPager) a.findViewById(R.id.guidePages);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.viewGroup);
		// Three pages and three dots, with the first dot enabled.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(dots.getChildCount() == 3 && dots.getChildAt(0).isEnabled());
		// Jumping to the last page without animation moves the enabled dot from 0 to 2 and hides
		// the dot row.
		pager.setCurrentItem(2, false);
		assertTrue(!dots.getChildAt(0).isEnabled() && dots.getChildAt(2).isEnabled());
		assertEquals(View.INVISIBLE, dots.getVisibility());
		// Nothing has started yet: only the confirm button leaves the guide.
		assertNull(startedActivity());
		// The confirm button is looked up in the pager's last child view.
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.button_confirm).performClick();
		assertEquals(MainActivity.class.getName(), startedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterStartsShowTheSplashOrTheGuideOnRequest() throws Exception {
		// Seen this version already: splash for 1.5 s, then MainActivity.
		PrefsUtil.saveInt("start_version_code", 1);
		KStartupActivity a = Robolectric.buildActivity(KStartupActivity.class).setup().get();
		// No pager here, so the splash layout is in use.
		assertNull(a.findViewById(R.id.guidePages));
		assertTrue(AppTestSupport.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.app_name)));
		// At 1.4 seconds nothing has started; 0.2 seconds more passes the 1.5-second mark, and
		// MainActivity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(startedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(MainActivity.class.getName(), startedActivity());

		// About's "function" entry asks for the guide again.
		a = Robolectric.buildActivity(KStartupActivity.class,
				new Intent(AppTestSupport.app(), KStartupActivity.class).putExtra("instruction", true)).setup().get();
		assertEquals(3, ((ViewPager) a.findViewById(R.id.guidePages)).getAdapter().getCount());

		// With the service already running, MainActivity opens at once.
		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(AppTestSupport.app(), KWifiService.class);
		ActivityManager am = (ActivityManager) AppTestSupport.app().getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager now reports KWifiService as running.
		shadowOf(am).setServices(Collections.singletonList(running));
		// Clears the starts left by the earlier activities, so the next read sees only this one.
		shadowOf(AppTestSupport.app()).clearNextStartedActivities();
		a = Robolectric.buildActivity(KStartupActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), startedActivity());
		assertTrue(a.isFinishing());
	}
}
