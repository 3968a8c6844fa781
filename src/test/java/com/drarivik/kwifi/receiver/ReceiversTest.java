/*
 * Sends the system broadcasts the manifest receivers listen for and checks what follows. Boot
 * completion must start KWifiService. Package removal, with the participate_experience preference
 * on, must lead to a reinstall report at the InfocServer stub once a Wi-Fi connection is
 * simulated.
 */
package com.drarivik.kwifi.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarivik.kwifi.AppTestSupport;
import com.drarivik.kwifi.services.KWifiService;
import com.drarivik.kwifi.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.InfocServer;

/** The receivers declared in the manifest: boot and package removal. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void bootStartsTheService() throws Exception {
		AppTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// idle(0) lets the queued broadcast reach its receiver before the shadow's started-service
		// queue is read.
		AppTestSupport.idle(0);
		assertEquals(KWifiService.class.getName(),
				shadowOf(AppTestSupport.app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void packageRemovalIsReported() throws Exception {
		InfocServer infoc = AppTestSupport.servers().area(InfocServer.class);
		// The report is expected only with this preference set to true, so it is set before the
		// broadcast.
		PrefsUtil.saveBoolean("participate_experience", true);
		// Robolectric registers manifest receivers by their actions only, so the platform's "package:" data is left off.
		AppTestSupport.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED));
		AppTestSupport.idle(0);
		// A connection is simulated before the wait, and the report is then given up to 10 seconds
		// to appear in the mwifi_install table.
		AppTestSupport.connected("\"Home\"", "00:11:22:33:44:55", 1);
		AppTestSupport.waitFor("the report", 10000, () -> !infoc.table("mwifi_install").isEmpty());
		assertEquals("table=mwifi_install&reinstall=1", infoc.table("mwifi_install").get(0));
	}
}
