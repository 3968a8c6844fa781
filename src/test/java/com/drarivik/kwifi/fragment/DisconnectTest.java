/*
 * Runs with AppTestSupport's DisconnectingWifi shadow and opens the header's item dialog through
 * its more button twice. The first time is while associating, where the dialog's disconnect button
 * cancels the connect and the configuration is gone. The second time is after joining, where the
 * same button disconnects. After each, a DISCONNECTED supplicant state is fed in and the header
 * must be empty.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.fragment.ConnectTest.header;
import static com.drarivik.kwifi.fragment.ConnectTest.lastEnabled;
import static com.drarivik.kwifi.fragment.ConnectTest.row;
import static com.drarivik.kwifi.fragment.ConnectTest.tap;
import static com.drarivik.kwifi.fragment.ConnectTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.wifi.SupplicantState;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cancelling a connect and disconnecting, from the header's item dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.DisconnectingWifi.class)
public class DisconnectTest {

	/**
	 * Returns the most recently shown dialog, so the click must open its dialog before this
	 * returns; otherwise an earlier dialog would come back.
	 */
	static Dialog headerDialog(MainActivity a) {
		a.findViewById(R.id.connect).findViewById(R.id.button_more).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void cancelAConnectThenDisconnect() throws Exception {
		MainActivity a = ConnectTest.start(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		tap(a, row(a, "OpenNet"));
		// ASSOCIATING for the network id the tap just enabled puts the header into its connecting
		// state, so the dialog title carries the in-progress marker.
		AppTestSupport.supplicant("OpenNet", lastEnabled(), SupplicantState.ASSOCIATING, 0);
		AppTestSupport.idle(200);
		Dialog d = headerDialog(a);
		assertTrue(texts(d), texts(d).startsWith("OpenNet（连接中）|"));
		d.findViewById(R.id.button_disconnected).performClick();
		assertEquals("取消连接成功", ShadowToast.getTextOfLatestToast());
		// The cancel removed the configuration the tap had added, so the lookup by SSID returns
		// null.
		assertNull(ConnectTest.config("OpenNet"));
		// The header is only asserted empty after the platform's own disconnected report.
		AppTestSupport.supplicant("", -1, SupplicantState.DISCONNECTED, 0);
		AppTestSupport.idle(200);
		assertEquals("", header(a));

		// The second tap adds a configuration again, so lastEnabled supplies its new id to
		// connected.
		tap(a, row(a, "OpenNet"));
		AppTestSupport.connected("OpenNet", "00:11:22:33:44:01", lastEnabled());
		AppTestSupport.waitFor("connected", 10000, () -> header(a).equals("已连接 OpenNet"));
		d = headerDialog(a);
		assertTrue(texts(d), texts(d).contains("OpenNet（已连接）|") && texts(d).contains("断开连接"));
		d.findViewById(R.id.button_disconnected).performClick();
		assertEquals("断开连接成功", ShadowToast.getTextOfLatestToast());
		AppTestSupport.supplicant("", -1, SupplicantState.DISCONNECTED, 0);
		AppTestSupport.idle(200);
		assertEquals("", header(a));
	}
}
