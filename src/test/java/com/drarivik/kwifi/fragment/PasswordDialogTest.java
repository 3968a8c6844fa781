/*
 * Takes a WPA2 network with no known password through the password dialog. The connect button
 * stays disabled for a seven-character entry and enables for a nine-character one, and connecting
 * saves the quoted key. A refused handshake then shows the failure toast, removes the
 * configuration, clears the header and reopens the dialog with a wrong-password title. The retry
 * joins and stores the new password in the database.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.fragment.ConnectTest.header;
import static com.drarivik.kwifi.fragment.ConnectTest.lastEnabled;
import static com.drarivik.kwifi.fragment.ConnectTest.row;
import static com.drarivik.kwifi.fragment.ConnectTest.tap;
import static com.drarivik.kwifi.fragment.ConnectTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.wifi.SupplicantState;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.utils.PrefsUtil;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A secured network without a known password: the password dialog, a wrong password and the retry. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

	@Test
	public void typedPasswordConnectsAndAWrongOneIsAskedAgain() throws Exception {
		MainActivity a = ConnectTest.start(ap("HomeNet", "00:11:22:33:44:02", ConnectTest.WPA2, -50));
		row(a, "HomeNet").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d), texts(d).startsWith("HomeNet|"));
		EditText pwd = (EditText) d.findViewById(R.id.et_pwd);
		pwd.setText("1234567");
		// Disabled at seven characters and enabled at nine, consistent with WPA's eight-character
		// minimum for a passphrase.
		assertFalse(d.findViewById(R.id.btn_connect).isEnabled());
		pwd.setText("wrongpass");
		assertTrue(d.findViewById(R.id.btn_connect).isEnabled());
		// The click leaves a PasswordTransformationMethod on the field and stores true under
		// "hidepwd".
		d.findViewById(R.id.ctv_checktext).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertTrue(PrefsUtil.getBoolean("hidepwd"));

		tap(a, d.findViewById(R.id.btn_connect));
		// The dialog closes on connect, so the retry below comes from a new dialog.
		assertFalse(d.isShowing());
		assertEquals("\"wrongpass\"", ConnectTest.config("HomeNet").preSharedKey);
		assertEquals("正在连接 HomeNet", header(a));

		// The router refuses the key during the handshake.
		int id = lastEnabled();
		// FOUR_WAY_HANDSHAKE followed by DISCONNECTED with last argument 1, on the same network
		// id, is the sequence this test feeds for a refused key.
		AppTestSupport.supplicant("HomeNet", id, SupplicantState.FOUR_WAY_HANDSHAKE, 0);
		AppTestSupport.idle(200);
		AppTestSupport.supplicant("HomeNet", id, SupplicantState.DISCONNECTED, 1);
		AppTestSupport.idle(200);
		assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
		assertNull(ConnectTest.config("HomeNet"));
		assertEquals("", header(a));
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(texts(again), texts(again).startsWith("HomeNet 密码错误，请重新输入|"));
		pwd = (EditText) again.findViewById(R.id.et_pwd);
		// The rejected entry is carried over into the retry dialog.
		assertEquals("wrongpass", pwd.getText().toString());

		pwd.setText("rightpass");
		tap(a, again.findViewById(R.id.btn_connect));
		AppTestSupport.connected("HomeNet", "00:11:22:33:44:02", lastEnabled());
		AppTestSupport.waitFor("connected", 10000, () -> header(a).equals("已连接 HomeNet"));
		// After the successful join, the database returns the new password for this SSID and
		// encType 4.
		assertEquals("rightpass", ApDatabaseHelper.getPassword("HomeNet", 4));
	}
}
