/*
 * Writes and reads saved AP rows through the content provider at KwifiMainContract.kwifiMainUri,
 * encrypting passwords with AesCipher on the way in and decrypting them on the way out. saveInfo
 * inserts or updates one row by local id. updateBySsid, unshareBySrvId and updatePassword update
 * every row matching their filter, and getPassword reads the first match. The two instance
 * updaters also ask KWifiManager to refresh the AP scanner.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiManager;
import com.drarivik.kwifi.logic.UserInfo;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.AesCipher;
import com.drarivik.kwifi.utils.Md5Util;

public final class ApDatabaseHelper {
    
    private ContentResolver resolver;
    
    public ApDatabaseHelper(Context context) {
        resolver = context.getContentResolver();
    }
    
    /**
     * Inserts when localId is -1 and stores the new row id back into apInfo.localId; otherwise it
     * updates the row with that id. Either way it returns apInfo.localId.
     */
    public final long saveInfo(SrvAPInfo apInfo) {
        ContentValues values = null;
        // Built before the branch but used only by the update.
        String strArgs[] = {apInfo.localId + ""};
        values = new ContentValues();
        values.put("pwd", AesCipher.encrypt(apInfo.pwd));
        values.put("srv_pwd", AesCipher.encrypt(apInfo.srvPwd));
        values.put("user_count", apInfo.userCount);
        values.put("status", apInfo.status);
        values.put("my_share", apInfo.shared);
        values.put("provider_id", apInfo.providerId);
        values.put("connect_times", apInfo.connectTimes);
        values.put("max_speed", apInfo.maxSpeed);
        values.put("tips_times", apInfo.tipsTimes);
        values.put("cloud_sync", apInfo.cloudSync);
        values.put("router", apInfo.router);
        // update_dt holds wall-clock milliseconds.
        values.put("update_dt", System.currentTimeMillis());
        if (apInfo.localId != -1) {
            resolver.update(KwifiMainContract.kwifiMainUri,
                            values,
                            "id =? ",
                            strArgs);
        }
        else {
            // Identity and location columns are written only on insert; an update leaves ssid,
            // bssid, enc_type and location as first saved.
            values.put("srv_id", apInfo.srvId);
            values.put("ssid", apInfo.ssid);
            values.put("bssid", apInfo.bssid);
            values.put("enc_type", apInfo.encType);
            values.put("location_x", apInfo.locationX);
            values.put("location_y", apInfo.locationY);
            Uri uriRet = resolver.insert(KwifiMainContract.kwifiMainUri, values);
            // parseId reads the trailing numeric segment of the URI the provider returns.
            apInfo.localId = ContentUris.parseId(uriRet);
        }
        return apInfo.localId;
    }
    
    /**
     * Updates every row with this ssid and enc_type, forces cloud_sync to 1, sets my_share when the
     * provider is the current user (as unshareBySrvId reads it) and asks the scanner to refresh.
     * Returns the number of rows changed.
     */
    public final int updateBySsid(SrvAPInfo apInfo) {
        ContentValues values = null;
        String strArgs[] = {apInfo.ssid, apInfo.encType + ""};
        values = new ContentValues();

        values.put("srv_id", apInfo.srvId);
        values.put("pwd", AesCipher.encrypt(apInfo.pwd));
        values.put("srv_pwd", AesCipher.encrypt(apInfo.srvPwd));
        values.put("status", apInfo.status);
        values.put("provider_id", apInfo.providerId);
        values.put("cloud_sync", 1);
        String userId = UserInfo.getUserId();
        // When UserInfo.getUserId returns null, my_share is written as false.
        values.put("my_share", userId != null && Md5Util.getStringMd5(userId).equals(apInfo.providerId));
        values.put("update_dt", System.currentTimeMillis());
        values.put("location_x", apInfo.locationX);
        values.put("location_y", apInfo.locationY);
        // Every row sharing the SSID and type is updated, whatever its bssid.
        int count = resolver.update(KwifiMainContract.kwifiMainUri,
                                    values,
                                    "ssid=? and enc_type = ?",
                                    strArgs);
        KWifiManager.getInstance().refreshApScanner();
        return count;
    }
    
    /**
     * Clears server id, provider and my_share on rows with this srvId that the current user
     * provided. When UserInfo.getUserId is null, it returns 0 without touching the database or
     * refreshing the scanner.
     */
    public final int unshareBySrvId(String srvId) {
        int count = 0;
        String strArgs[];
        ContentValues values = null;
        String userId = UserInfo.getUserId();
        if (userId != null) {
            strArgs = new String[]{srvId, Md5Util.getStringMd5(userId)};
            values = new ContentValues();
            values.put("srv_id", "");
            values.put("provider_id", "");
            values.put("my_share", "0");
            count = resolver.update(KwifiMainContract.kwifiMainUri,
                                    values,
                                    "srv_id =?  and provider_id = ? ",
                                    strArgs);
            KWifiManager.getInstance().refreshApScanner();
        }
        return count;
    }
    
    /**
     * Static, so it works through the application's resolver. It returns the number of rows
     * changed, 0 when no row has this SSID and type, and it does not refresh the scanner.
     */
    public static long updatePassword(String ssid, int type, String password) {
        KWifiApplication app = KWifiApplication.getInstance();
        ContentValues values = null;
        long row = 0;
        String strArgs[] = {ssid, type + ""};

        values = new ContentValues();
        values.put("pwd", AesCipher.encrypt(password));
        values.put("update_dt", System.currentTimeMillis());
        row = app.getContentResolver().update(KwifiMainContract.kwifiMainUri,
                                              values, 
                                              "ssid=? and enc_type = ?",
                                              strArgs);
        return row;
    }
    
    /**
     * Returns the decrypted password of the lowest-id row with this SSID and type, or an empty
     * string when there is none.
     */
    public static String getPassword(String ssid, int type) {
        KWifiApplication app = KWifiApplication.getInstance();
        String pwd = "";
        String[] selectionArgs = {ssid, type + ""};
        Cursor cursor = app.getContentResolver().query(KwifiMainContract.kwifiMainUri,
                                                       new String[] {"pwd"},
                                                       "ssid=? and enc_type = ?",
                                                       selectionArgs,
                                                       "id");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            pwd = cursor.getString(cursor.getColumnIndex("pwd"));
            pwd = AesCipher.decrypt(pwd);
        }
        // The cursor is closed in both outcomes.
        if (cursor != null) {
            cursor.close();
        }
        return pwd;
    }
}
