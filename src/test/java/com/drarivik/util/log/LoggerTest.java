/*
 * Writes setting.xml under LB_WIFI/Log on mounted external storage, reruns the application's
 * onCreate so the file is read, and logs three messages. Only the debug message with the listed
 * tag KTest may reach run.log and logcat. A tag outside the logtag list, and the error level whose
 * print and write are false, must leave no trace in either.
 */
package com.drarivik.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Log;

import com.drarivik.kwifi.AppTestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The log settings file on the SD card, read when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	@Test
	public void settingXmlChoosesTheTagsAndWhatIsPrintedAndWritten() throws Exception {
		// The storage state is set to mounted before the settings directory is created on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "LB_WIFI/Log");
		dir.mkdirs();
		Files.write(new File(dir, "setting.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<logsetting>\n"
				+ "  <logprint tag=\"debug\"><isprint>true</isprint><iswrite>true</iswrite></logprint>\n"
				+ "  <logprint tag=\"error\"><isprint>false</isprint><iswrite>false</iswrite></logprint>\n"
				+ "  <logtag><tagname>KTest</tagname></logtag>\n</logsetting>\n").getBytes("UTF-8"));
		// onCreate runs again after the file exists, because the settings are read at start.
		AppTestSupport.app().onCreate();

		Logger.debug("KTest", "kept");
		Logger.debug("Other", "not in the tag list");
		Logger.error("KTest", "errors switched off");
		String written = new String(Files.readAllBytes(new File(dir, "run.log").toPath()), "UTF-8");
		// Written debug lines carry the level and the tag between >> and << before the message.
		assertTrue(written.contains(" Debug:>>KTest<<  kept"));
		assertFalse(written.contains("not in the tag list") || written.contains("errors switched off"));
		assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("KTest").get(0).type);
		// Exactly one KTest entry in logcat shows the error call printed nothing.
		assertEquals(1, ShadowLog.getLogsForTag("KTest").size());
	}
}
