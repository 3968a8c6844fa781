/*
 * Covers the tool kit, reached both from the main screen's detail panel and by opening it
 * directly. Each tool button must start KWifiToolKit with its title. The kit must load the
 * matching page from toolbox.example, or a bundled error page when no server answers. packageInfo
 * installs the companion package with no activities, so it is listed but cannot be launched.
 * Adding a launcher activity then makes the remote control start the companion instead of the kit.
 * loaded reads the WebView's last loaded URL, which stays null until the kit loads a page.
 */
package com.drarivik.kwifi.activity;

import static com.drarivik.kwifi.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.widget.KDetectSpeedLayoutTest;

import java.io.File;
import java.io.FileOutputStream;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import stubs.ToolKitServer;

/** The PC tool kit: the tool buttons of the detail panel and the companion's pages. */
@RunWith(RobolectricTestRunner.class)
public class KWifiToolKitTest {
	/**
	 * Package name of the companion app. The tests control its presence and its launcher activity
	 * through the package manager shadow.
	 */
	private static final String COMPANION_APP = "com.LimitlessRemote.liebao";

	/** The main screen with the detail panel open and its tools row shown (the companion answers at the gateway). */
	private static MainActivity tools(String ssid, String bssid) throws Exception {
		MainActivity a = KDetectSpeedLayoutTest.openPanel(ssid, bssid).get();
		View row = a.findViewById(R.id.layout_function);
		// The tools row is polled until visible, for up to 10000, before any button in it is
		// clicked.
		AppTestSupport.waitForClock("the tools row", 10000, () -> row.getVisibility() == View.VISIBLE);
		return a;
	}

	private static KWifiToolKit open(Intent started) throws Exception {
		assertEquals(KWifiToolKit.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(KWifiToolKit.class, started).setup().get();
	}

	private static String loaded(KWifiToolKit kit) {
		return shadowOf((WebView) kit.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void toolButtonsOpenTheKitOnTheCompanionPage() throws Exception {
		StubServer server = AppTestSupport.servers();
		MainActivity a = tools("PcNet", "00:11:22:33:44:05");
		// The companion app is listed but cannot be started: the remote control opens the kit too.
		shadowOf(a.getPackageManager()).installPackage(packageInfo());
		int[] buttons = {R.id.button_remote_shutdown, R.id.button_remote_control, R.id.button_to_computer,
				R.id.button_to_phone};
		String[] titles = {"遥控关机与关屏", "遥控电脑", "传图到电脑", "隔空传物"};
		Intent shutdown = null;
		// All four buttons are clicked in order, and each must start the kit with the title at the
		// same index. Only the first intent, the shutdown one, is kept to open the kit afterwards.
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(KWifiToolKit.class.getName(), started.getComponent().getClassName());
			assertEquals(titles[i], started.getStringExtra("title"));
			shutdown = i == 0 ? started : shutdown;
		}

		KWifiToolKit kit = open(shutdown);
		assertTrue(texts(kit.findViewById(R.id.titlebar)).contains("遥控关机与关屏"));
		AppTestSupport.waitFor("the page", 10000, () -> loaded(kit) != null);
		// The shutdown title maps to the poweroff fragment of the tool page, and the server log
		// shows that the page was fetched.
		assertEquals("http://toolbox.example:8735/tool/#poweroff", loaded(kit));
		assertTrue(server.requests.contains("GET toolbox.example/tool/"));

		// The companion app, once it can be started, takes the remote control itself.
		ComponentName main = new ComponentName(COMPANION_APP, COMPANION_APP + ".Main");
		// The activity plus a MAIN/LAUNCHER filter gives the companion a launchable entry, so the
		// same button now starts that component instead of the kit.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
		a.findViewById(R.id.button_remote_control).performClick();
		assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void listedCompanionThatCannotStartLeavesRemoteControlToTheKit() throws Exception {
		AppTestSupport.servers();
		KWifiToolKit kit = open(new Intent(AppTestSupport.app(), KWifiToolKit.class).putExtra("title", "遥控电脑"));
		shadowOf(kit.getPackageManager()).installPackage(packageInfo());
		AppTestSupport.waitFor("the page", 10000, () -> loaded(kit) != null);
		assertEquals("http://toolbox.example:8735/app/#yaokong", loaded(kit));
		// The page's remote control link: with no launcher activity the app is not started, the page loads.
		WebView web = (WebView) kit.findViewById(R.id.webview);
		// The kit's client claims the link by returning true, yet starts nothing because the
		// package has no launcher activity. The loaded URL stays the same.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, loaded(kit)));
		assertNull(shadowOf(kit).getNextStartedActivity());
		assertEquals("http://toolbox.example:8735/app/#yaokong", loaded(kit));
	}

	/**
	 * Only the package and application info are filled in, with no activities, so the package
	 * manager lists the package but finds no launcher for it.
	 */
	private static android.content.pm.PackageInfo packageInfo() {
		android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
		p.packageName = COMPANION_APP;
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = COMPANION_APP;
		return p;
	}

	@Test
	public void pictureGoesUpToTheComputer() throws Exception {
		StubServer server = AppTestSupport.servers();
		KWifiToolKit kit = open(new Intent(AppTestSupport.app(), KWifiToolKit.class).putExtra("title", "传图到电脑"));
		AppTestSupport.waitFor("the page", 10000, () -> loaded(kit) != null);
		assertEquals("http://toolbox.example:8735/tool/#upload", loaded(kit));
		// The WebView's part: the page is in. The kit then asks for a picture.
		WebView web = (WebView) kit.findViewById(R.id.webview);
		// The kit asks for a picture only after onPageFinished, which the test calls itself; the
		// kit then starts a chooser for result.
		shadowOf(web).getWebViewClient().onPageFinished(web, loaded(kit));
		Intent chooser = shadowOf(kit).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The picked file lives in the kit's cache directory, and its file URI goes back as the
		// chooser's data. The server then records the upload as file name, colon, content.
		File photo = new File(kit.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		out.write("picture bytes".getBytes("UTF-8"));
		out.close();
		shadowOf(kit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		AppTestSupport.waitFor("the upload", 10000, () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.area(ToolKitServer.class).uploads.contains("photo.jpg:picture bytes"));
	}

	@Test
	public void unreachableCompanionShowsTheErrorPage() throws Exception {
		// With the server stopped, the kit falls back to the bundled tool_error.html asset instead
		// of a server page.
		StubServer.stop();
		KWifiToolKit kit = open(new Intent(AppTestSupport.app(), KWifiToolKit.class).putExtra("title", "隔空传物"));
		AppTestSupport.waitFor("the page", 10000, () -> loaded(kit) != null);
		assertEquals("file:///android_asset/tool_error.html", loaded(kit));
	}
}
