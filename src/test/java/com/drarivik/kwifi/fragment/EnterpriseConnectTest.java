/*
 * Checks that tapping an EAP network's row opens a dialog with a visible user field and an
 * account-password hint. Connecting with typed values must save a configuration with that identity
 * and the PEAP method, enable it and show the connecting header.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.fragment.ConnectTest.header;
import static com.drarivik.kwifi.fragment.ConnectTest.lastEnabled;
import static com.drarivik.kwifi.fragment.ConnectTest.row;
import static com.drarivik.kwifi.fragment.ConnectTest.tap;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.view.View;
import android.widget.EditText;

import com.drarivik.kwifi.activity.MainActivity;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An 802.1x network asks for a user name with the password. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseConnectTest {

	@Test
	public void userNameAndPasswordJoinThroughPeap() throws Exception {
		MainActivity a = ConnectTest.start(ap("CorpNet", "00:11:22:33:44:06", "[WPA2-EAP-CCMP][ESS]", -50));
		// A plain click suffices here because only the dialog is needed; no progress bar has to
		// draw yet.
		row(a, "CorpNet").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText user = (EditText) d.findViewById(R.id.et_user);
		EditText pwd = (EditText) d.findViewById(R.id.et_pwd);
		assertEquals(View.VISIBLE, user.getVisibility());
		assertEquals("请输入帐号对应的密码", pwd.getHint().toString());
		user.setText("alice");
		pwd.setText("corp-pass1");
		// tap gives the header frames and idle time, so the connecting state asserted below has
		// been drawn.
		tap(a, d.findViewById(R.id.btn_connect));

		// The lookup is by quoted SSID. A null here would make the identity check throw rather
		// than fail an assertion.
		WifiConfiguration c = ConnectTest.config("CorpNet");
		assertEquals("alice", c.enterpriseConfig.getIdentity());
		assertEquals(WifiEnterpriseConfig.Eap.PEAP, c.enterpriseConfig.getEapMethod());
		assertEquals(c.networkId, lastEnabled());
		assertEquals("正在连接 CorpNet", header(a));
	}
}
