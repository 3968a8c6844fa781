/*
 * Checks that update and delete through a single-row uri returned by insert touch one row, even
 * when the selection matches two. Two rows are inserted through the content resolver. The counts
 * that update and delete return on the second row's uri are then asserted.
 */
package com.drarivik.kwifi.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.drarivik.kwifi.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The content provider's row uris (kwifi_main/#). */
@RunWith(RobolectricTestRunner.class)
public class KAccessPointProviderTest {

	/**
	 * Inserts a row that holds only an ssid and returns the uri the provider hands back, which the
	 * test uses as a row uri.
	 */
	private static Uri insert(ContentResolver resolver, String ssid) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		return resolver.insert(KwifiMainContract.kwifiMainUri, values);
	}

	@Test
	public void aRowUriChangesOnlyItsRowWhateverTheSelection() {
		ContentResolver resolver = AppTestSupport.app().getContentResolver();
		insert(resolver, "HomeNet");
		Uri office = insert(resolver, "OfficeNet");
		ContentValues values = new ContentValues();
		values.put("pwd", "secret99");
		// The selection names both networks, so a count of 1 shows that the row id in the uri, not
		// the selection, limits the change.
		assertEquals(1, resolver.update(office, values, "ssid=? or ssid=?", new String[] {"HomeNet", "OfficeNet"}));
		assertEquals(1, resolver.delete(office, "ssid=? or ssid=?", new String[] {"HomeNet", "OfficeNet"}));
	}
}
