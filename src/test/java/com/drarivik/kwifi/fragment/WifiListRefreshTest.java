package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

import java.util.ArrayList;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refreshing the Wi-Fi list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class WifiListRefreshTest {

	static List<String> rows(MainActivity a) {
		return WifiListTest.rows(a);
	}

	private static void drag(View v, float fromY, float toY) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullToRefreshShowsANewNetwork() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 20000, () -> rows(a).size() == 3);
		System.out.println("DBG0 " + AppTestSupport.texts(a.getWindow().getDecorView()));
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40), ap("NewNet", "00:11:22:33:44:09", "[ESS]", -45));
		View list = a.findViewById(R.id.list_wifi);
		drag(list, 200, 600);
		System.out.println("DBG1 " + AppTestSupport.texts(a.getWindow().getDecorView()));
		AppTestSupport.waitFor("the new network", 20000, () -> rows(a).toString().contains("NewNet"));
		System.out.println("DBG2 " + AppTestSupport.texts(a.getWindow().getDecorView()));
		AppTestSupport.idle(1000);
		System.out.println("DBG3 " + AppTestSupport.texts(a.getWindow().getDecorView()));
	}

}
