/*
 * Drives Wi-Fi radio state changes through the Robolectric Wi-Fi shadow and the state-change
 * broadcast, and checks that the main screen swaps its network list for a text switch and back.
 * The radio starts disabled, and the activity is expected to enable it on launch. The test then
 * walks the radio through disabling, disabled, a switch tap, enabling and enabled, idling after
 * each broadcast so the UI has handled it before the texts and visibilities are checked.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Wi-Fi switch shown in place of the list while Wi-Fi is off. */
@RunWith(RobolectricTestRunner.class)
public class WifiSwitchTest {

	/**
	 * Sets the shadow's state before broadcasting, so code that queries the WifiManager instead of
	 * reading the intent extra sees the same state.
	 */
	private static void radio(int state) {
		shadowOf(AppTestSupport.wifi()).setWifiState(state);
		AppTestSupport.app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, state));
	}

	@Test
	public void wifiOffShowsTheSwitchWhichTurnsItOn() throws Exception {
		// Opening the list with Wi-Fi off switches it on.
		AppTestSupport.inRange(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		// Only the shadow state is set here, with no broadcast; the activity has to read it on
		// start, which the next assertion shows by finding the radio enabled.
		shadowOf(AppTestSupport.wifi()).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		AppTestSupport.startService();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(AppTestSupport.wifi().isWifiEnabled());
		View list = a.findViewById(R.id.list_wifi);
		TextView wifiSwitch = (TextView) a.findViewById(R.id.checked_text_wifi);
		AppTestSupport.waitFor("the list", 20000, () -> AppTestSupport.texts(list).contains("OpenNet"));

		// Switched off elsewhere: the list gives way to the switch.
		radio(WifiManager.WIFI_STATE_DISABLING);
		AppTestSupport.idle(100);
		assertEquals("正在关闭WiFi…", wifiSwitch.getText().toString());
		radio(WifiManager.WIFI_STATE_DISABLED);
		AppTestSupport.idle(100);
		assertTrue(list.getVisibility() == View.INVISIBLE && wifiSwitch.getVisibility() == View.VISIBLE);
		assertEquals("点击开启WiFi", wifiSwitch.getText().toString());

		// The tap itself must enable the radio; the enabling and enabled broadcasts after it are
		// sent by hand to move the switch through its texts.
		wifiSwitch.performClick();
		assertTrue(AppTestSupport.wifi().isWifiEnabled());
		radio(WifiManager.WIFI_STATE_ENABLING);
		AppTestSupport.idle(100);
		assertEquals("正在开启WiFi…", wifiSwitch.getText().toString());
		assertFalse(wifiSwitch.isEnabled());
		radio(WifiManager.WIFI_STATE_ENABLED);
		AppTestSupport.idle(100);
		assertTrue(list.getVisibility() == View.VISIBLE && wifiSwitch.getVisibility() == View.INVISIBLE);
	}
}
