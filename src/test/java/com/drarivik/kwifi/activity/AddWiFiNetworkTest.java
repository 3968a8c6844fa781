/*
 * Drives the add-network form from the main list's footer through to its result. The main
 * activity's started-for-result intent is built into AddWiFiNetwork, and the form is submitted
 * until validation passes. The result is then handed back to the main activity, which saves and
 * enables the hidden network. findList locates the security-type list inside the dialog that the
 * form opens.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.fragment.ConnectTest;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a network by hand from the list's footer (request 4). */
@RunWith(RobolectricTestRunner.class)
public class AddWiFiNetworkTest {

	@Test
	public void filledFormConnectsWithTheTypedPassword() throws Exception {
		MainActivity a = ConnectTest.start(ap("OpenNet", "00:11:22:33:44:01", "[ESS]", -40));
		a.findViewById(R.id.item_add).performClick();
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		// Only the low 16 bits are compared, so any bits set above them in the recorded request
		// code do not affect the check against 4.
		assertEquals(4, request.requestCode & 0xffff);
		AddWiFiNetwork add = Robolectric.buildActivity(AddWiFiNetwork.class, request.intent).setup().get();

		// The first submit has an empty SSID and must be refused with a toast. The second submit
		// has an SSID and a secured type but no password, and is refused too.
		add.findViewById(R.id.title_btn_right).performClick();
		assertEquals("ssid不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_ssid)).setText("HiddenNet");
		add.findViewById(R.id.security_option).performClick();
		ListView types = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Position and id 2 pick the third entry of the dialog's list; the label check below shows
		// which type that entry maps to.
		types.performItemClick(types.getChildAt(2), 2, 2);
		assertEquals("WPA/WPA2 PSK", ((android.widget.TextView) add.findViewById(R.id.security_option)).getText().toString());
		add.findViewById(R.id.title_btn_right).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edit_passwd)).setText("hidden-pass1");
		add.findViewById(R.id.title_btn_right).performClick();
		assertTrue(add.isFinishing());

		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
				AppTestSupport.parcelled(shadowOf(add).getResultIntent()));
		AppTestSupport.frames(a, 5);
		AppTestSupport.idle(200);
		WifiConfiguration c = ConnectTest.config("HiddenNet");
		// The passphrase is stored wrapped in double quotes, the form WifiConfiguration uses for
		// an ASCII key, and the network is marked hidden because it was typed in rather than
		// scanned.
		assertEquals("\"hidden-pass1\"", c.preSharedKey);
		assertTrue(c.hiddenSSID);
		assertEquals(c.networkId, ConnectTest.lastEnabled());
		assertEquals("正在连接 HiddenNet", ConnectTest.header(a));
	}

	/**
	 * Depth-first search that returns the first ListView found in the tree, or null when there is
	 * none.
	 */
	static ListView findList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
