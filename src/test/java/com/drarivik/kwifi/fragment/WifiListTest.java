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

/** The Wi-Fi list on the main screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class WifiListTest {

	/** Each shown row: group title or "name|hint|signal|lock|logo". */
	static List<String> rows(MainActivity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.list_wifi);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.text_title) != null) {
				out.add(((TextView) row.findViewById(R.id.text_title)).getText().toString());
			} else if (row.getId() == R.id.button_option) {
				TextView hint = (TextView) row.findViewById(R.id.text_wifi_desc);
				ImageView logo = (ImageView) row.findViewById(R.id.image_avatar);
				out.add(((TextView) row.findViewById(R.id.text_wifi_name)).getText() + "|"
						+ (hint.getVisibility() == View.VISIBLE ? hint.getText() : "") + "|"
						+ ((TextView) row.findViewById(R.id.signal_text)).getText() + "|"
						+ (row.findViewById(R.id.lock).getVisibility() == View.VISIBLE ? "lock" : "") + "|"
						+ a.getResources().getResourceEntryName(shadowOf(logo.getDrawable()).getCreatedFromResId()));
			}
		}
		return out;
	}

	@Test
	public void scannedNetworksShowInTheirGroupsStrongestFirst() throws Exception {
		// An earlier cloud sync left HomeNet's shared password in the local table.
		SrvAPInfo stored = new SrvAPInfo();
		stored.localId = -1;
		stored.ssid = "HomeNet";
		stored.bssid = "00:11:22:33:44:02";
		stored.encType = 4;
		stored.srvPwd = "secret99";
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(stored);
		AppTestSupport.inRange(ap("Other", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -70),
				ap("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60),
				ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40),
				ap("CMCC", "00:11:22:33:44:03", "[ESS]", -50));
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 20000, () -> rows(a).size() == 6);
		System.out.println("DBG " + rows(a));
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

}
