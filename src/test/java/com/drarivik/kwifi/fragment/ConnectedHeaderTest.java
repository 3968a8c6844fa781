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

/** The connected network above the list, and its detail panel. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
public class ConnectedHeaderTest {

	static List<String> rows(MainActivity a) {
		return WifiListTest.rows(a);
	}

	@Test
	public void connectedHeaderAndBack() throws Exception {
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40), ap("Other", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -70));
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", AppTestSupport.saved("OpenNet", false));
		AppTestSupport.startService();
		// The splash screen's KWifiManager has bound the scanner before the main screen opens.
		com.drarivik.kwifi.logic.KWifiManager.getInstance().bindScannerService(AppTestSupport.app());
		AppTestSupport.waitFor("the scanner", 20000, () -> com.drarivik.kwifi.logic.KWifiManager.getInstance().getApList() != null);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.waitFor("the list", 20000, () -> rows(a).toString().contains("Other"));
		AppTestSupport.idle(1000);
		System.out.println("DBG0 " + AppTestSupport.texts(a.getWindow().getDecorView()) + rows(a));
		a.findViewById(R.id.item_connected).performClick();
		AppTestSupport.idle(1000);
		View detail = a.findViewById(R.id.layout_detail);
		System.out.println("DBG1 " + detail.getVisibility() + AppTestSupport.texts(detail));
		a.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle(1000);
		System.out.println("DBG2 " + detail.getVisibility() + " " + a.isFinishing());
		a.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		AppTestSupport.idle(200);
		System.out.println("DBG3 " + detail.getVisibility() + " " + a.isFinishing());
	}
}
