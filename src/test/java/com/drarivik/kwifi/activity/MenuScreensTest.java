/*
 * Opens the three screens reached from the main menu directly, without going through MainActivity.
 * The settings test switches Wi-Fi through the shadow WifiManager and flips two preference
 * switches. The about test follows each entry into the share intent, the guide and the license
 * page. The feedback test walks the form's validation toasts and then waits for the submitted text
 * at the InfocServer report collector. Singletons are cleared before every test, so each one
 * starts from a fresh manager and reporter.
 */
package com.drarivik.kwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.InputStream;

import mianfei.wifi.zhushou.best.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.InfocServer;

/** The screens the main menu opens: settings, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Resets KWifiManager's instance and KInfocReporter's context, report folder and started flag,
	 * so nothing left by an earlier test in the same JVM carries into this one.
	 */
	@Before
	public void freshSingletons() throws Exception {
		AppTestSupport.resetStatics(KWifiManager.class, "instance");
		AppTestSupport.resetStatics(KInfocReporter.class, "appContext", "reportDir", "started");
	}

	@Test
	public void settingsSwitchesTakeEffect() throws Exception {
		// Wi-Fi starts enabled, so the label reads as on and the first tap on the switch turns it
		// off.
		shadowOf(AppTestSupport.wifi()).setWifiState(WifiManager.WIFI_STATE_ENABLED);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView label = (TextView) a.findViewById(R.id.textview_wifiswitch);
		assertEquals("WiFi已开启", label.getText().toString());
		CheckedTextView share = (CheckedTextView) a.findViewById(R.id.button_share_switch);
		CheckedTextView participate = (CheckedTextView) a.findViewById(R.id.button_participate_switch);
		// On a fresh install both preference switches start unchecked.
		assertFalse(share.isChecked() || participate.isChecked());

		a.findViewById(R.id.button_wifi_switch).performClick();
		assertFalse(AppTestSupport.wifi().isWifiEnabled());
		assertEquals("WiFi已关闭", label.getText().toString());
		share.performClick();
		participate.performClick();
		// Each tap flips its switch and writes the matching key, so both keys read true
		// afterwards.
		assertTrue(PrefsUtil.getBoolean2("auto_share_contacts") && PrefsUtil.getBoolean2("participate_experience"));
	}

	@Test
	public void aboutEntriesOpenTheirScreens() throws Exception {
		KAboutActivity a = Robolectric.buildActivity(KAboutActivity.class).setup().get();
		assertEquals("WiFi助手 1.0.0", ((TextView) a.findViewById(R.id.tv_about)).getText().toString());

		// The recommend entry starts a plain ACTION_SEND intent whose text is the app's share
		// message.
		a.findViewById(R.id.text_recommand).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(R.string.string_share_msg), share.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.text_function).performClick();
		// The intent the about screen started is fed into a new KStartupActivity, which must then
		// show the guide pager.
		KStartupActivity guide = Robolectric.buildActivity(KStartupActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		assertNotNull(guide.findViewById(R.id.guidePages));

		a.findViewById(R.id.text_license).performClick();
		CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		assertEquals("file:///android_asset/license.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(AppTestSupport.texts(web.getWindow().getDecorView()).contains("用户许可协议"));
		// A first byte read above 0 shows the asset exists and has content; an empty file would
		// give -1.
		InputStream license = web.getAssets().open("license.html");
		assertTrue(license.read() > 0);
		license.close();
	}

	@Test
	public void feedbackNeedsBothFieldsAndReachesTheCollector() throws Exception {
		// The InfocServer area records each report it receives under its table name.
		InfocServer infoc = AppTestSupport.servers().area(InfocServer.class);
		AppTestSupport.startService();
		KFeedbackActivity a = Robolectric.buildActivity(KFeedbackActivity.class).setup().get();
		a.findViewById(R.id.bottom_button).performClick();
		// With the description empty, the first check fails and the screen stays open.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_des)).setText("连不上网");
		a.findViewById(R.id.bottom_button).performClick();
		// With a description but no contact, the second check fails.
		assertEquals("请留下您的联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_connect)).setText("12345");
		a.findViewById(R.id.bottom_button).performClick();
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// Once both fields are filled, the submit succeeds and the screen finishes.
		assertTrue(a.isFinishing());

		// The user never joined the experience programme: the feedback still goes, usage reports do not.
		AppTestSupport.connected("\"Home\"", "00:11:22:33:44:55", 1);
		// A connection to Home is reported first, and then the test waits up to 10 seconds for the
		// first mwifi_feedback row.
		AppTestSupport.waitFor("the feedback", 10000, () -> !infoc.table("mwifi_feedback").isEmpty());
		// The contact goes into the qq field, and the description is URL-encoded as UTF-8 into
		// content.
		assertEquals("table=mwifi_feedback&qq=12345&content=%E8%BF%9E%E4%B8%8D%E4%B8%8A%E7%BD%91",
				infoc.table("mwifi_feedback").get(0));
		// No service-active row arrives, since participate_experience was never set in this test.
		assertTrue(infoc.table("mwifi_service_active").isEmpty());
	}
}
