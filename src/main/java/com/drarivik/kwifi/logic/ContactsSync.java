package com.drarivik.kwifi.logic;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.kwifi.utils.PrefsUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the address book before a share and keeps the number of distinct phone numbers found.
 * There is no upload endpoint; only the count leaves the device (in KAPManager's report).
 */
public final class ContactsSync {

    /**
     * Last count from sync, kept in preferences so the UI thread can read it without a query.
     */
    public static int size() {
        return PrefsUtil.getInt2("contacts_count");
    }

    /**
     * Blocking. Returns 0 when the contacts were read, 10 when they cannot be read (no permission
     * or no cursor).
     */
    public static int sync() {
        Cursor cursor;
        try {
            cursor = KWifiApplication.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
        } catch (SecurityException e) {
            return 10;
        }
        if (cursor == null) {
            return 10;
        }
        Set<String> phones = new HashSet<String>();
        try {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                if (phone != null) {
                    phones.add(normalizePhone(phone));
                }
            }
        } finally {
            cursor.close();
        }
        PrefsUtil.saveInt("contacts_count", phones.size());
        return 0;
    }

    /**
     * Strips spaces, "-" and a leading +86 or 0086: "+86 138-0013-8000" gives "13800138000".
     */
    public static String normalizePhone(String phone) {
        String result = phone.replace(" ", "").replace("-", "");
        if (result.startsWith("+86")) {
            result = result.substring(3);
        } else if (result.startsWith("0086")) {
            result = result.substring(4);
        }
        return result;
    }
}
