/*
 * Shows OpenNet, then changes the scan results to add NewNet and pulls the list down 400 pixels.
 * The header must show its refreshing text right after the release. The list must later contain
 * NewNet with the header back at its pull text.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull-to-refresh: the header follows the finger, the release rescans, the list takes the new scan. */
@RunWith(RobolectricTestRunner.class)
public class WifiListRefreshTest {

	/**
	 * Builds one gesture from a single down time: a down at fromY, then ten moves 20 ms apart,
	 * each a tenth of the way. For 200 to 600 the moves land at 240, 280 and so on up to 600.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		// t + 220 is 20 ms after the tenth move at t + 200, with the finger lifted at toY.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullingTheListDownRescansAndShowsANewNetwork() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View list = a.findViewById(R.id.list_wifi);
		AppTestSupport.waitFor("the list", 20000, () -> AppTestSupport.texts(list).contains("OpenNet"));
		// Before any pull, the header shows its idle pull text.
		assertTrue(AppTestSupport.texts(list).contains("下拉刷新"));

		// The new scan is set before the drag, so the rescan started by the release finds NewNet.
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("NewNet", "00:11:22:33:44:09", "[ESS]", -45));
		drag(list, 200, 600);
		assertTrue(AppTestSupport.texts(list).contains("正在刷新…"));
		AppTestSupport.waitFor("the new network", 20000, () -> AppTestSupport.texts(list).contains("NewNet")
				&& AppTestSupport.texts(list).contains("下拉刷新"));
	}
}
