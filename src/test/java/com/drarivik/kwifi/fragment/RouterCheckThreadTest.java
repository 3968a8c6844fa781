/*
 * Opens the detail panel for PcNet through KDetectSpeedLayoutTest.openPanel with the servers
 * running, and waits for the tools row. It checks the row's four tool labels and that the normal
 * layout is invisible. It then queries the content provider to confirm that PcNet's router column
 * is 1.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.widget.KDetectSpeedLayoutTest;

import java.util.Arrays;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router companion: the PC tool kit answering at the gateway enables the tools row. */
@RunWith(RobolectricTestRunner.class)
public class RouterCheckThreadTest {

	@Test
	public void companionAtTheGatewayStoresTheRouterAndShowsTheTools() throws Exception {
		AppTestSupport.servers();
		MainActivity a = KDetectSpeedLayoutTest.openPanel("PcNet", "00:11:22:33:44:05").get();
		View panel = a.findViewById(R.id.layout_detail);
		// Polls with waitForClock for up to 10 seconds until layout_function becomes visible.
		AppTestSupport.waitForClock("the tools row", 10000,
				() -> a.findViewById(R.id.layout_function).getVisibility() == View.VISIBLE);
		assertTrue(texts(panel).containsAll(Arrays.asList("遥控关机与关屏", "遥控电脑", "传图到电脑", "隔空传物")));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_normal).getVisibility());

		// Reads only the router column of the rows whose ssid is PcNet; moveToFirst fails the test
		// if there is no such row.
		Cursor c = a.getContentResolver().query(KwifiMainContract.kwifiMainUri, new String[] {"router"},
				"ssid=?", new String[] {"PcNet"}, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
