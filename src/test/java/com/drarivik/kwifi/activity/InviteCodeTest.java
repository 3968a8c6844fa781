/*
 * Exercises the invite code screen against a server that refuses every code and against no server
 * at all. In both cases the screen stays put and starts no activity. dialogText joins the latest
 * dialog's texts with "|", so a wait can look for a message anywhere in that dialog.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.utils.PrefsUtil;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The launcher: the invite check, whose server always refuses. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return String.join("|", AppTestSupport.texts(d.getWindow().getDecorView()));
	}

	@Test
	public void emptyCodeAsksForOneAndTypedCodeIsRefused() throws Exception {
		StubServer server = AppTestSupport.servers();
		KInviteCodeActivity activity = Robolectric.buildActivity(KInviteCodeActivity.class).setup().get();
		// With the field still empty, the click shows only a toast.
		activity.findViewById(R.id.button_verify).performClick();
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.edit_invitecode)).setText("ABC123");
		activity.findViewById(R.id.button_verify).performClick();
		AppTestSupport.waitFor("the refusal", 10000, () -> dialogText().contains("验证失败"));
		// The request log proves the typed code was sent. The INVITECODE flag stays false after
		// the refusal.
		assertTrue(server.requests.toString().contains("checkCode&code=ABC123"));
		assertFalse(PrefsUtil.getBoolean2("INVITECODE"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noServerShowsTheNetworkError() throws Exception {
		// With the server stopped the request has nowhere to go, so the wait below allows 20000
		// rather than the 10000 used for the refusal.
		StubServer.stop();
		KInviteCodeActivity activity = Robolectric.buildActivity(KInviteCodeActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_invitecode)).setText("ABC123");
		activity.findViewById(R.id.button_verify).performClick();
		AppTestSupport.waitFor("the network error", 20000, () -> dialogText().contains("网络错误"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
