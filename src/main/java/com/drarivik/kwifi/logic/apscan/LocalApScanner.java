/*
 * Loads stored AP rows for a batch of scanned APs and copies their columns onto the matching
 * SrvAPInfo objects in place. It builds one ssid IN query from the batch, indexes the batch by
 * WifiHelper.getApKey, and matches each returned row by SSID and type. A stored type 2 may match a
 * scanned type 3, 4 or 5, and that row's type is then rewritten. The instance is a singleton that
 * keeps the first context it was given.
 */
package com.drarivik.kwifi.logic.apscan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.AesCipher;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.utils.TextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class LocalApScanner {

    private static String TAG = "LocalScanner";

    private static LocalApScanner instance = null;
    private static Context appContext = null;

    ContentResolver resolver = null;
    
    public static synchronized LocalApScanner getInstance(Context context) {
        if (null == instance) {
            instance = new LocalApScanner(context);
        }
        return instance;
    }
    
    private LocalApScanner(Context context) {
        appContext = context;
        resolver = appContext.getContentResolver();
    }
    
    /**
     * Returns the same list it was given with matched items filled in, or null when no row came
     * back. Callers pass a non-empty list, as APScanner.applyServerInfo does only after its scan
     * found APs.
     */
    public final List<SrvAPInfo> queryServerInfo(List<SrvAPInfo> aps) {
        String strSsid = "ssid in ( ";
        HashMap<String, SrvAPInfo> mapPending = new HashMap<String, SrvAPInfo>(aps.size());
        String[] projection = new String[] {
            "ssid",
            "enc_type",
            "id",
            "srv_id",
            "pwd",
            "srv_pwd",
            "user_count",
            "status",
            "my_share",
            "provider_id",
            "connect_times",
            "max_speed",
            "tips_times",
            "cloud_sync",
            "router"
        };
        String selection = null;
        Iterator<SrvAPInfo> iterator = aps.iterator();
        SrvAPInfo srvInfo = null;
        // The loop's update step adds each item to mapPending after its SSID is appended; two
        // items with the same AP key keep only the later one.
        for (; iterator.hasNext(); mapPending.put(WifiHelper.getApKey(srvInfo), srvInfo)) {
            srvInfo = iterator.next();
            // Quotes are doubled for SQL, so the SSIDs Bob's and Home append 'Bob''s','Home', with
            // a trailing comma.
            strSsid += (new StringBuilder("'")).append(srvInfo.ssid.replace("'", "''")).append("',").toString();
        }
        // Drops the last comma and closes the list, giving ssid in ( 'Bob''s','Home' ).
        strSsid = strSsid.substring(0, strSsid.length() - 1) + " )";
        selection = strSsid;
        List<SrvAPInfo> results = null;
        Cursor cursor = resolver.query(KwifiMainContract.kwifiMainUri,
                projection,
                selection,
                null,
                "id");
        // results stays null unless at least one row came back; rows whose AP is not in the batch
        // are skipped.
        if(cursor!=null && cursor.getCount() >0){
            results = aps;
            Logger.debug(TAG, "Query mainwifi database with " + cursor.getCount() + " APs");
            while(cursor.moveToNext()){
                strSsid = cursor.getString(cursor.getColumnIndex("ssid"));
                int encType = cursor.getInt(cursor.getColumnIndex("enc_type"));
                String ssid = TextUtil.stripQuotes(strSsid);
                // Type 2 rows try the scanned type 3, then 4, then 5, so a scan holding 3 and 4
                // under one SSID matches 3.
                if (encType == 2) {            
                    srvInfo = mapPending.get(WifiHelper.joinSsidIndex(ssid, 3));
                    if (srvInfo == null) {
                        srvInfo = mapPending.get(WifiHelper.joinSsidIndex(ssid, 4));
                        if (srvInfo == null) {
                            srvInfo = mapPending.get(WifiHelper.joinSsidIndex(ssid, 5));
                        }
                    }
                }
                else {
                    srvInfo = mapPending.get(WifiHelper.joinSsidIndex(ssid, encType));
                }
                if (srvInfo != null) {
                    // Setting localId here is what keeps APScanner.assignLocalIds from inserting a
                    // second row for this AP.
                    srvInfo.localId = cursor.getLong(cursor.getColumnIndex("id"));
                    srvInfo.srvId = cursor.getString(cursor.getColumnIndex("srv_id"));
                    strSsid = cursor.getString(cursor.getColumnIndex("pwd"));
                    // Passwords are decrypted as they are read, matching the AesCipher encryption
                    // in ApDatabaseHelper.
                    srvInfo.pwd = AesCipher.decrypt(strSsid);
                    strSsid = cursor.getString(cursor.getColumnIndex("srv_pwd"));
                    srvInfo.srvPwd = AesCipher.decrypt(strSsid);
                    srvInfo.userCount = cursor.getInt(cursor.getColumnIndex("user_count"));
                    srvInfo.status = cursor.getInt(cursor.getColumnIndex("status"));
                    // Flag columns count as true only when they hold exactly 1.
                    srvInfo.shared = cursor.getInt(cursor.getColumnIndex("my_share")) == 1;
                    srvInfo.providerId = cursor.getString(cursor.getColumnIndex("provider_id"));
                    srvInfo.connectTimes = cursor.getInt(cursor.getColumnIndex("connect_times"));
                    srvInfo.maxSpeed = cursor.getInt(cursor.getColumnIndex("max_speed"));
                    srvInfo.tipsTimes = cursor.getInt(cursor.getColumnIndex("tips_times"));
                    srvInfo.cloudSync = cursor.getInt(cursor.getColumnIndex("cloud_sync")) == 1;
                    srvInfo.router = cursor.getInt(cursor.getColumnIndex("router"));
                    
                    // store the auth type seen in the scan for rows saved with type 2
                    if (encType == 2) {
                        long lid = srvInfo.localId;
                        // srvInfo.encType is the type seen in the scan, so afterwards the row
                        // matches lookups by SSID and that type.
                        int resolvedAuth = srvInfo.encType;
                        ContentValues values = new ContentValues();
                        ContentResolver contentResolver = appContext.getContentResolver();
                        values.put("enc_type", resolvedAuth);
                        String[] idArgs = {"" + lid};
                        contentResolver.update(KwifiMainContract.kwifiMainUri, values, "id=? ", idArgs);
                    }
                }
            }
        }
        // The cursor is closed whether or not rows were read.
        if (cursor != null) {
            cursor.close();
        }
        
        return results;
    }

}
