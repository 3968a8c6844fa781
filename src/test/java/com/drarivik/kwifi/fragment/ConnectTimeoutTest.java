/*
 * Checks that a connect to an open network that never completes ends with the timeout toast and an
 * empty header. Each round of the loop feeds a scanning supplicant state and idles a second, for
 * at most 30 seconds of real time.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.fragment.ConnectTest.header;
import static com.drarivik.kwifi.fragment.ConnectTest.row;
import static com.drarivik.kwifi.fragment.ConnectTest.tap;
import static org.junit.Assert.assertEquals;

import android.net.wifi.SupplicantState;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A connect the network never answers. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTimeoutTest {

	@Test
	public void hangingConnectTimesOut() throws Exception {
		MainActivity a = ConnectTest.start(ap("FarNet", "00:11:22:33:44:05", "[ESS]", -85));
		tap(a, row(a, "FarNet"));
		assertEquals("正在连接 FarNet", header(a));
		// The bound uses wall-clock time, so a timeout that never fires fails the final assertion
		// instead of hanging the test.
		long end = System.currentTimeMillis() + 30000;
		// The supplicant finds no answer and keeps scanning, reporting each round.
		while (!"连接超时".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			// The empty SSID and network id -1 describe a supplicant attached to no network.
			AppTestSupport.supplicant("", -1, SupplicantState.SCANNING, 0);
			AppTestSupport.idle(1000);
		}
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
		assertEquals("", header(a));
	}
}
