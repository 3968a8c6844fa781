/*
 * Exercises the update check against a stub update server, both from the About screen with a
 * visible progress dialog and silently from the main screen. A fixed 20000-byte package is
 * published under a version code. The tests follow the prompt, the download and the install intent
 * for the saved file. They also cover a corrupted package that must be refused and deleted, an
 * equal version reported as latest, a once-per-day limit stored in preferences, and no check on
 * mobile data. Requests logged by the stub are counted to tell whether a check ran.
 */
package com.drarivik.kwifi.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.KAboutActivity;
import com.drarivik.kwifi.activity.MainActivity;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import mianfei.wifi.zhushou.best.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;
import stubs.UpdateServer;

/** The update check from About and the main screen: prompt, download, verification and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Package body filled with a single repeated byte, so the file handed to the installer can be
	 * compared byte for byte.
	 */
	private static final byte[] APK = new byte[20000];

	static {
		Arrays.fill(APK, (byte) 7);
	}

	/**
	 * Joins all texts of the latest dialog with "|", or gives an empty string when no dialog is
	 * showing, so a dismissed dialog reads as empty.
	 */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : String.join("|", AppTestSupport.texts(d.getWindow().getDecorView()));
	}

	private static UpdateServer publish(int versionCode) throws Exception {
		UpdateServer update = AppTestSupport.servers().area(UpdateServer.class);
		// Every test publishes the same title and two notes; the prompt shows the notes as
		// dash-prefixed lines joined by CRLF, as the first test asserts.
		update.publish(versionCode, "新版 1.0.1", APK, "修复连接问题", "列表更快");
		return update;
	}

	/** Makes a connected network of this type the active one. */
	private static void activeNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets the active network to a connected one of the given type; the main screen checks on
		// Wi-Fi and skips on mobile, as the last two tests show.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static void checkFromAbout() {
		KAboutActivity about = Robolectric.buildActivity(KAboutActivity.class).setup().get();
		about.findViewById(R.id.text_check_update).performClick();
		assertTrue(dialogText().contains("正在检测升级..."));
	}

	@Test
	public void aboutFindsUpdateDownloadsAndInstalls() throws Exception {
		publish(1000001);
		checkFromAbout();
		AppTestSupport.waitFor("the prompt", 10000, () -> dialogText().contains("新版 1.0.1|- 修复连接问题\r\n- 列表更快"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		// The confirm tap turns the dialog into a download progress that starts at 0%.
		assertTrue(dialogText().contains("0%"));
		Intent[] install = new Intent[1];
		AppTestSupport.waitFor("the install", 10000,
				() -> (install[0] = shadowOf(AppTestSupport.app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		assertEquals("", dialogText());
		assertTrue(StubServer.start().requests.contains("GET update.example/kwifi/kwifi_1000001.apk"));
	}

	@Test
	public void damagedPackageIsRefusedAndSameVersionIsLatest() throws Exception {
		publish(1000002).corrupt();
		checkFromAbout();
		AppTestSupport.waitFor("the prompt", 10000, () -> dialogText().contains("新版 1.0.1"));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		AppTestSupport.waitFor("the refusal", 10000, () -> dialogText().contains("升级文件校验失败"));
		assertNull(shadowOf(AppTestSupport.app()).getNextStartedActivity());
		assertFalse(new File(AppTestSupport.app().getExternalFilesDir(null), "kwifi_update.apk").exists());

		// Publishing version 1000000 must give the latest-version answer instead of a prompt.
		publish(1000000);
		checkFromAbout();
		AppTestSupport.waitFor("the answer", 10000, () -> dialogText().contains("当前已是最新版本"));
	}

	@Test
	public void mainScreenChecksSilentlyOncePerDay() throws Exception {
		publish(1000003);
		activeNetwork(ConnectivityManager.TYPE_WIFI);
		AppTestSupport.startService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.waitFor("the prompt", 10000, () -> dialogText().contains("新版 1.0.1"));
		assertFalse(dialogText().contains("正在检测升级..."));
		Calendar cal = Calendar.getInstance();
		// The stored day stamp is the year times 1000 plus the day of year, so day 45 of year Y
		// gives Y*1000+45, and any later check on the same day finds the same stamp.
		assertEquals(cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR), PrefsUtil.getInt2("lastCheckTime"));
		long checks = checks();
		// Pausing and resuming the activity on the same day must not send another update.xml
		// request.
		main.pause().resume();
		AppTestSupport.idle(1000);
		assertEquals(checks, checks());
	}

	@Test
	public void mainScreenDoesNotCheckOnMobileData() throws Exception {
		publish(1000003);
		activeNetwork(ConnectivityManager.TYPE_MOBILE);
		AppTestSupport.startService();
		long checks = checks();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppTestSupport.idle(2000);
		assertEquals(checks, checks());
	}

	private static long checks() throws Exception {
		// Counts every logged stub request whose text contains update.xml; the tests compare this
		// count before and after an action.
		return StubServer.start().requests.stream().filter(r -> r.contains("update.xml")).count();
	}
}
