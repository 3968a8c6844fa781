package com.drarivik.kwifi.widget;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.provider.KwifiMainContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.SpeedFileServer;
import stubs.StubServer;

/** The speed test of the connected network, from its detail panel. */
@RunWith(RobolectricTestRunner.class)
public class KDetectSpeedLayoutTest {

	/** The main screen with ssid (a secured network saved on the device) connected and its detail panel open. */
	public static ActivityController<MainActivity> openPanel(String ssid, String bssid) throws Exception {
		AppTestSupport.inRange(ap(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", -50));
		AppTestSupport.startService();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		View list = a.findViewById(R.id.list_wifi);
		AppTestSupport.waitFor("the list", 30000, () -> texts(list).contains(ssid));
		AppTestSupport.connected(ssid, bssid, AppTestSupport.saved(ssid, true));
		AppTestSupport.gateway(StubServer.ADDRESS);
		AppTestSupport.waitForClock("connected", 30000, () -> texts(list).contains("已连接 " + ssid));
		AppTestSupport.openPanel(a);
		return c;
	}

	private static int maxSpeed(String ssid) {
		Cursor c = AppTestSupport.app().getContentResolver().query(KwifiMainContract.kwifiMainUri,
				new String[] {"max_speed"}, "ssid=?", new String[] {ssid}, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -2;
		} finally {
			c.close();
		}
	}

	@Test
	public void speedTestShowsAndStoresTheAverageAndCancelReturns() throws Exception {
		StubServer server = AppTestSupport.servers();
		// Three downloads of 40 KB/s each: the test measures 120 KB/s, the games level.
		server.area(SpeedFileServer.class).setSize(1 << 20);
		server.area(SpeedFileServer.class).setRate(40 * 1024);
		ActivityController<MainActivity> c = openPanel("HomeNet", "00:11:22:33:44:02");
		MainActivity a = c.get();
		View panel = a.findViewById(R.id.layout_detail);
		View speed = a.findViewById(R.id.layout_check_speed);
		View detail = a.findViewById(R.id.layout_content);
		TextView timer = (TextView) a.findViewById(R.id.textview_surplus_timer);
		AppTestSupport.waitForClock("the check result", 30000, () -> texts(panel).contains("检测网速"));

		panel.findViewById(R.id.layout_network).performClick();
		assertEquals(View.VISIBLE, speed.getVisibility());
		assertEquals(View.INVISIBLE, detail.getVisibility());
		List<String> counted = new ArrayList<String>();
		counted.add(timer.getText().toString());
		AppTestSupport.waitForClock("the result", 20000, () -> {
			if (!counted.contains(timer.getText().toString())) {
				counted.add(timer.getText().toString());
			}
			return detail.getVisibility() == View.VISIBLE;
		});
		// 9 down to 1 (a slow test machine may skip one between two looks).
		List<String> down = new ArrayList<String>(counted);
		Collections.sort(down, Collections.reverseOrder());
		assertEquals(down, counted);
		assertEquals("剩余时间9秒", counted.get(0));
		assertEquals("剩余时间1秒", counted.get(counted.size() - 1));
		assertEquals(View.INVISIBLE, speed.getVisibility());
		assertTrue(server.requests.toString().contains("GET files.example/speedtest/"));

		int average = maxSpeed("HomeNet");
		assertTrue("average " + average, average > 100 * 1024 && average < 150 * 1024);
		// The dial moved to the average and played its result animation.
		KDetectSpeedView dial = ((KDetectSpeedGroupView) a.findViewById(R.id.layout_detectspeed_view)).speedView;
		assertEquals(4, dial.drawState);
		assertEquals(KDetectSpeedView.speedToAngle(average / 1024), dial.getAngle(), 2);
		String shown = texts(panel).toString();
		String kb = String.format("%.0fK/s", average / 1024f);
		assertTrue(shown, shown.contains("平均网速 " + kb) && shown.contains("网速很快，可在线游戏")
				&& shown.contains("重新测速"));

		// Next time the panel shows the network, the last speed is on its button.
		c.pause().resume();
		AppTestSupport.waitForClock("the last speed", 10000, () -> texts(panel).toString().contains("上次测速"));
		assertTrue(texts(panel).contains("上次测速" + kb + "，可在线游戏"));

		// A new test, cancelled: back to the detail view, the countdown stops and nothing is stored.
		panel.findViewById(R.id.layout_network).performClick();
		AppTestSupport.waitForClock("the countdown", 5000, () -> timer.getText().toString().equals("剩余时间7秒"));
		a.findViewById(R.id.button_cancel).performClick();
		assertEquals(View.INVISIBLE, speed.getVisibility());
		assertEquals(View.VISIBLE, detail.getVisibility());
		AppTestSupport.idle(3000);
		assertEquals("剩余时间7秒", timer.getText().toString());
		assertTrue(texts(panel).contains("上次测速" + kb + "，可在线游戏"));
		assertEquals(average, maxSpeed("HomeNet"));
	}

	@Test
	public void dialAtFullScaleShowsTheTopFigure() throws Exception {
		// The dial as the speed test's layout builds it, on a screen of its own.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		KDetectSpeedGroupView group = new KDetectSpeedGroupView(a, null);
		a.setContentView(group);
		KDetectSpeedView dial = group.speedView;
		dial.resetAnimation();
		AppTestSupport.waitFor("the intro", 5000, () -> dial.drawState == 1 && dial.arcRect != null);
		AppTestSupport.idle(100);
		AppTestSupport.waitFor("the first sample", 10000, () -> !dial.animating);
		// A sample of 2000 KB/s, past the top of the scale: the dial runs to 270 degrees.
		dial.startSpeedAnimation(2000);
		AppTestSupport.waitFor("full scale", 20000, () -> dial.getAngle() == 270 && !dial.animating);
		List<String> drawn = new ArrayList<String>();
		dial.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		dial.markStopped();
		// 150 plus 14.566667 for each of the 70 degrees above 200.
		assertEquals("[1169 , K/s]", drawn.toString());
	}
}
