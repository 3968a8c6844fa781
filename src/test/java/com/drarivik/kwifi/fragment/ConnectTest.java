package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	static View row(MainActivity a, String ssid) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView name = (TextView) v.findViewById(R.id.text_wifi_name);
			if (v.getId() == R.id.button_option && name != null && ssid.equals(name.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static void frames(android.app.Activity a, int n) {
		View root = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < n; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(0, 0, root.getWidth(), root.getHeight());
			root.draw(new android.graphics.Canvas(b));
		}
		System.out.println("PROGRESS " + ((com.drarivik.kwifi.widget.ConnectView) a.findViewById(R.id.progress_connect)).getVisibility());
	}

	@Test
	public void openNetworkConnects() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
		AppTestSupport.servers();
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		AppTestSupport.startService();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("row", 10000, () -> row(a, "OpenNet") != null);
		row(a, "OpenNet").performClick();
		frames(a, 6);
		AppTestSupport.idle(300);
		System.out.println("LAST " + shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork());
		System.out.println("CFG " + AppTestSupport.wifi().getConfiguredNetworks());
		System.out.println("TX1 " + AppTestSupport.texts(a.getWindow().getDecorView()));
		AppTestSupport.connected("\"OpenNet\"", "00:11:22:33:44:01", shadowOf(AppTestSupport.wifi()).getLastEnabledNetwork().first);
		AppTestSupport.idle(3000);
		System.out.println("TX2 " + AppTestSupport.texts(a.getWindow().getDecorView()));
	}
}
