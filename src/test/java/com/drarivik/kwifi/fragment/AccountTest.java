/*
 * Drives AccountActivity against AccountServer, opened on its login or register page by the
 * fragment extra. The login test checks the reset-password link and sends wrong passwords until
 * the server asks for a captcha. It then logs in with the captcha the server issued. The register
 * test requests an SMS code, watches the 60-second countdown, fills the form and registers. Both
 * tests wait for the success dialog, the saved user_id and the screen finishing with RESULT_OK. A
 * third test switches pages and recreates the activity to check the fragment container.
 */
package com.drarivik.kwifi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.AccountActivity;
import com.drarivik.kwifi.activity.CommonWebActivity;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.time.Duration;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;

/** The account screen: log in (fragment 4) and register (fragment 3) at the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The fragment extra picks the page: 4 for login, 3 for register.
	 */
	static AccountActivity open(int fragment) {
		return Robolectric.buildActivity(AccountActivity.class,
				new Intent(AppTestSupport.app(), AccountActivity.class).putExtra("fragment", fragment)).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Joins the texts of the latest dialog with bars; there must already be a dialog, or
	 * getLatestDialog gives null.
	 */
	static String dialogText() {
		return String.join("|", AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	/** Taps the view and waits for the next toast, which must read want. */
	static void toast(View v, String want) throws Exception {
		// The count is taken before the tap, so an older toast with the same text cannot end the
		// wait.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		AppTestSupport.waitFor(want, 10000, () -> ShadowToast.shownToastCount() > shown);
		assertEquals(want, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAsksForTheCaptchaAfterFailures() throws Exception {
		AccountServer server = AppTestSupport.servers().area(AccountServer.class);
		server.accounts.put("13800138000", "pass1234");
		AccountActivity a = open(4);

		a.findViewById(R.id.textview_resetpwd).performClick();
		CommonWebActivity reset = Robolectric.buildActivity(CommonWebActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The reset link opens in CommonWebActivity at the account server's forget page.
		assertEquals("http://account.example/forget?act=forget",
				shadowOf((android.webkit.WebView) reset.findViewById(R.id.webview)).getLastLoadedUrl());

		type(a, R.id.edit_phone_num, "13800138000");
		type(a, R.id.edit_pwd, "wrong000");
		toast(a.findViewById(R.id.button_login), "登录失败，账号或密码错误");
		toast(a.findViewById(R.id.button_login), "登录失败，账号或密码错误");
		// On the third failure the server asks for a captcha instead of reporting a wrong
		// password.
		toast(a.findViewById(R.id.button_login), "需要验证码");
		ImageView code = (ImageView) a.findViewById(R.id.imageview_code);
		AppTestSupport.waitFor("the captcha", 10000, () -> code.getVisibility() == View.VISIBLE);
		// The captcha image has been loaded and is 64 pixels wide.
		assertEquals(64, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());

		// The server keeps the captchas it issued in a map, and the one issued here is typed back.
		type(a, R.id.edit_authentic_code, server.captchas.values().iterator().next());
		type(a, R.id.edit_pwd, "pass1234");
		a.findViewById(R.id.button_login).performClick();
		AppTestSupport.waitFor("the login", 10000, () -> dialogText().contains("登录成功"));
		assertEquals("13800138000", PrefsUtil.getString2("user_id"));
		// Finishing comes after the success dialog, so it is awaited separately.
		AppTestSupport.waitForClock("the close", 10000, a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		AccountServer server = AppTestSupport.servers().area(AccountServer.class);
		AccountActivity a = open(3);
		TextView getCode = (TextView) a.findViewById(R.id.button_get_code);
		View register = a.findViewById(R.id.button_register);

		type(a, R.id.edit_phone_num, "13900139000");
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		// One second after the tap, the countdown reads 59 seconds and the button is disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		AppTestSupport.waitFor("the SMS", 10000, () -> server.sms.containsKey("13900139000"));

		type(a, R.id.edit_authentic_code, server.sms.get("13900139000"));
		// The code is filled but the password is still empty, so register stays disabled.
		assertFalse(register.isEnabled());
		type(a, R.id.edit_pwd, "newpass123");
		assertTrue(register.isEnabled());
		// The agreement box is ticked before registering.
		a.findViewById(R.id.checked_agree).performClick();
		register.performClick();
		AppTestSupport.waitFor("the account", 10000, () -> dialogText().contains("注册成功"));
		assertEquals("newpass123", server.accounts.get("13900139000"));
		assertEquals("13900139000", PrefsUtil.getString2("user_id"));
		AppTestSupport.waitForClock("the close", 10000, a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Sixty more seconds end the countdown, and the button text and enabled state return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
	}

	@Test
	public void recreatedScreenKeepsOneCopyOfEachFragment() {
		ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class,
				new Intent(AppTestSupport.app(), AccountActivity.class).putExtra("fragment", 3)).setup();
		// Opened on the register page, the test switches to login and then recreates the activity.
		c.get().findViewById(R.id.text_login).performClick();
		c.recreate();
		// Two children: the register and login fragments once each, with no copies added by the
		// recreate.
		assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.container)).getChildCount());
		// After the recreate the login page is still the one shown.
		assertTrue(c.get().findViewById(R.id.button_login).isShown());
		assertFalse(c.get().findViewById(R.id.button_register).isShown());
	}
}
