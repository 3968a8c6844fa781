/*
 * Static helpers for user identity values: the stored user id, a device uuid that is generated
 * once and then cached in preferences, and the phone's line number normalized by ContactsSync.
 */
package com.drarivik.kwifi.logic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.PrefsUtil;

public final class UserInfo {

    public static String getUserId() {
        String userId = PrefsUtil.getString2("user_id");
        // A stored text of "null" counts as not registered or logged in and becomes a real null.
        if (userId.equals("null")) {
            Logger.info("user_manager", "please regist or login");
            userId = null;
        }
        return userId;
    }

    public static String getUuid() {
        String uuid = PrefsUtil.getString2("uuid");
        if (uuid.equals("null")) {
            TelephonyManager tm = (TelephonyManager)KWifiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Hashes the device id concatenated with Build.SERIAL and saves the result, so later
            // calls return the stored value without recomputing it.
            uuid = Md5Util.getStringMd5(tm.getDeviceId() + Build.SERIAL);
            PrefsUtil.saveString("uuid", uuid);
        }
        return uuid;
    }

    public static String getPhoneNumber() {
        String phone;
        TelephonyManager tm = (TelephonyManager)KWifiApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        phone = tm.getLine1Number();
        // Both null and empty numbers return null before any normalization.
        if (phone == null || phone.length() == 0) {
            return null;
        }
        return ContactsSync.normalizePhone(phone);
    }
}
