/*
 * Checks crash capture, crash upload and the ANR watch, with process kills recorded in
 * KeepProcess.killed. A crash is handed to the default uncaught handler. It must write a crash log
 * ending with the dump key, start the report and upload services in that order, open the feedback
 * screen, broadcast SYSTEM_EXIT and kill the process; the feedback screen then builds a mail. The
 * upload test runs the started service intents through KCrashReportService by hand, and the ANR
 * test blocks the main looper until an ANR log appears.
 */
package com.drarivik.kwifi.logic.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.activity.KCrashFeedbackActivity;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.services.KCrashReportService;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.CrashServer;
import stubs.StubServer;

/** Crash capture, crash upload and the ANR watch, each ending the process as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.KeepProcess.class)
public class CrashHandlerTest {
	/**
	 * A single shared exception, so the dump key a test generates matches the key the handler
	 * computed for the same throwable.
	 */
	private static final Throwable BOOM = new IllegalStateException("boom");

	private static File[] logs(String dirKey, String prefix) {
		// The directory path comes from preferences by key; listFiles gives null when the
		// directory does not exist, and that becomes an empty array.
		File[] files = new File(PrefsUtil.getDirPath(dirKey)).listFiles((d, name) -> name.startsWith(prefix));
		return files == null ? new File[0] : files;
	}

	/** The services the crash handling started, in order. */
	private static List<Intent> startedServices() {
		List<Intent> out = new ArrayList<Intent>();
		// Drains the shadow's queue of started services, so each call returns only those started
		// since the previous drain.
		for (Intent i; (i = shadowOf(AppTestSupport.app()).getNextStartedService()) != null;) {
			out.add(i);
		}
		return out;
	}

	private static void run(Intent serviceIntent) {
		// Creates the service and delivers the intent with start id 1, which runs the report or
		// upload the intent asks for.
		Robolectric.buildService(KCrashReportService.class, serviceIntent).create().startCommand(0, 1);
	}

	@Before
	public void noKillYet() {
		// The killed list is static and outlives a test, so it is cleared before each one.
		AppTestSupport.KeepProcess.killed.clear();
	}

	@Test
	public void crashIsSavedReportedAndOffersMail() throws Exception {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), BOOM);
		String key = DumpKeyGenerator.generate(BOOM);
		File[] crash = logs("crash_file_dir", "crash_");
		assertEquals(1, crash.length);
		String log = new String(Files.readAllBytes(crash[0].toPath()), "UTF-8");
		assertTrue(log.contains("sdk=") && log.contains("storage=") && log.contains("java.lang.IllegalStateException: boom")
				&& log.endsWith("----dumpkey---\n" + key));

		List<Intent> services = startedServices();
		assertEquals("com.drarivik.kwifi.crash.report", services.get(0).getAction());
		// The report URL carries the same dump key as the last line of the log.
		assertTrue(services.get(0).getStringExtra("extra_url").contains("&dumpkey=" + key + "&"));
		assertEquals("com.drarivik.kwifi.crash.upload", services.get(1).getAction());
		Intent feedback = shadowOf(AppTestSupport.app()).getNextStartedActivity();
		assertEquals(KCrashFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertTrue(shadowOf(AppTestSupport.app()).getBroadcastIntents().stream()
				.anyMatch(i -> KWiFiActions.SYSTEM_EXIT.equals(i.getAction())));
		assertTrue(AppTestSupport.KeepProcess.killed.contains(android.os.Process.myPid()));

		KCrashFeedbackActivity a = Robolectric.buildActivity(KCrashFeedbackActivity.class, feedback).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
		assertEquals("WiFi助手问题反馈 1.0.0-Crash-" + key, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedLogsAreUploadedAndDeletedOnceAccepted() throws Exception {
		StubServer stub = AppTestSupport.servers();
		CrashServer server = stub.area(CrashServer.class);
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), BOOM);
		// Adds an ANR log for a package, passing 42, which later appears in the ANR file name, so
		// two files wait for upload.
		CrashHandler.getInstance().handleAnr("com.example.stuck", 42L);
		List<Intent> services = startedServices();
		run(services.get(0));
		AppTestSupport.waitFor("the dump key", 10000, () -> server.dumpKeys.contains(DumpKeyGenerator.generate(BOOM)));

		// While the server refuses, both uploads are attempted and both files must stay on disk.
		server.setRefusing(true);
		run(services.get(1));
		AppTestSupport.waitFor("the refused uploads", 10000, () -> stub.requests.stream()
				.filter(r -> r.equals("POST upload.example/uploadsample")).count() == 2
				&& logs("crash_file_dir", "crash_").length + logs("anr_file_dir", "anr_").length == 2);
		assertEquals(1, logs("crash_file_dir", "crash_").length);
		assertEquals(1, logs("anr_file_dir", "anr_").length);

		server.setRefusing(false);
		run(services.get(1));
		AppTestSupport.waitFor("the uploads", 10000, () -> server.uploads.size() == 2);
		// Each upload is a zip whose name carries the kind and 1000000, and the ANR name also
		// carries the 42 passed above; the crash zip also holds other_info.txt.
		assertTrue(server.uploads.get(0).fileName.matches("crash_1000000_.*\\.txt\\.zip"));
		assertTrue(server.uploads.get(0).entries.containsKey("other_info.txt"));
		assertTrue(server.uploads.get(1).fileName.matches("anr_1000000_42_.*\\.txt\\.zip"));
		AppTestSupport.waitFor("the deletes", 5000, () -> logs("crash_file_dir", "crash_").length == 0
				&& logs("anr_file_dir", "anr_").length == 0);
	}

	@Test
	public void blockedMainThreadIsReportedAsAnr() throws Exception {
		// The posted task holds the main thread and moves the system clock one second per loop,
		// until an ANR log appears or 20 seconds of real time pass.
		new Handler(Looper.getMainLooper()).post(() -> {
			// The main thread is busy: time passes and the watchdog's ticks wait.
			long end = System.currentTimeMillis() + 20000;
			while (logs("anr_file_dir", "anr_").length == 0 && System.currentTimeMillis() < end) {
				SystemClock.sleep(1000);
				try {
					// A real pause gives the watchdog thread time to run and write the log.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		File[] anr = logs("anr_file_dir", "anr_");
		assertEquals(1, anr.length);
		assertTrue(new String(Files.readAllBytes(anr[0].toPath()), "UTF-8").contains("----start to dump anr---\nmianfei.wifi.zhushou.best"));
		AppTestSupport.waitFor("the exit", 5000, () -> AppTestSupport.KeepProcess.killed.contains(android.os.Process.myPid()));
		// The first service started after the ANR is the upload service.
		assertEquals("com.drarivik.kwifi.crash.upload", startedServices().get(0).getAction());
	}
}
