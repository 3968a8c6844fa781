/*
 * Stores HomeNet in the app's database with a password and three earlier joins, and saves it on
 * the phone. It checks that the long-press dialog shows the count, and that its password button
 * opens a view-password dialog showing that password. Copying must put the password on the
 * clipboard with a toast. Finally, the connect button of the row's more dialog must enable the
 * saved network id.
 */
package com.drarivik.kwifi.fragment;

import static com.drarivik.kwifi.AppTestSupport.ap;
import static com.drarivik.kwifi.fragment.ConnectTest.header;
import static com.drarivik.kwifi.fragment.ConnectTest.lastEnabled;
import static com.drarivik.kwifi.fragment.ConnectTest.row;
import static com.drarivik.kwifi.fragment.ConnectTest.tap;
import static com.drarivik.kwifi.fragment.ConnectTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.logic.apscan.SrvAPInfo;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The item dialog of a list row: connect count, the stored password and connect. */
@RunWith(RobolectricTestRunner.class)
public class ItemDialogTest {

	@Test
	public void itemDialogShowsCountAndCopiesThePassword() throws Exception {
		// HomeNet is saved with its password and was joined three times before.
		SrvAPInfo home = new SrvAPInfo();
		home.ssid = "HomeNet";
		home.bssid = "00:11:22:33:44:02";
		// This is the same encType value, 4, that ConnectTest uses for a WPA2 network and that
		// PasswordDialogTest passes to getPassword.
		home.encType = 4;
		home.pwd = "secret99";
		home.connectTimes = 3;
		// Only pwd is set here, unlike srvPwd in ConnectTest, and the view-password dialog below
		// shows it.
		new ApDatabaseHelper(AppTestSupport.app()).saveInfo(home);
		int id = AppTestSupport.saved("HomeNet", true);
		MainActivity a = ConnectTest.start(ap("HomeNet", "00:11:22:33:44:02", ConnectTest.WPA2, -50));

		row(a, "HomeNet").performLongClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Texts are joined with "|" in view order, so the prefix pins the title with its
		// not-connected marker, the count label, and "3次" from connectTimes.
		assertTrue(texts(d), texts(d).startsWith("HomeNet（未连接）|我的连接次数：|3次|"));
		d.findViewById(R.id.button_get_password).performClick();
		Dialog pwd = ShadowDialog.getLatestDialog();
		assertTrue(texts(pwd), texts(pwd).startsWith("HomeNet 查看密码|"));
		assertEquals("secret99", ((EditText) pwd.findViewById(R.id.et_pwd)).getText().toString());
		pwd.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("secret99", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("密码已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		pwd.findViewById(R.id.btn_cancel).performClick();

		row(a, "HomeNet").findViewById(R.id.button_more).performClick();
		d = ShadowDialog.getLatestDialog();
		// On a network that is not joined, this dialog's button_disconnected starts a connect. It
		// must enable the id that saved returned rather than a new configuration.
		tap(a, d.findViewById(R.id.button_disconnected));
		assertEquals(id, lastEnabled());
		assertEquals("正在连接 HomeNet", header(a));
	}
}
