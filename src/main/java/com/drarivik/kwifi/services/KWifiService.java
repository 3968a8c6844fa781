/*
 * Background service that, when created, starts KInfocReporter, makes sure four cache directories
 * exist, initializes several logic singletons and starts wifi monitoring. It then registers
 * TopLevelReceiver, builds the scanner and internet binders and starts the alive reporting.
 * Clients bind with one of the KWiFiActions service actions and receive the matching binder.
 * reportServiceAlive is re-entered hourly through AliveHandler and whenever TopLevelReceiver sees
 * a toplevel broadcast, and it records the day it last reported, so the event goes out at most
 * once per calendar day. onDestroy unregisters the receiver and drops the pending hourly message.
 */
package com.drarivik.kwifi.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.kwifi.interfaces.KWiFiActions;
import com.drarivik.kwifi.logic.KAPProducerMgr;
import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.KWifiMonitor;
import com.drarivik.kwifi.logic.apscan.ScannerStub;
import com.drarivik.kwifi.logic.ApDownloadManager;
import com.drarivik.kwifi.logic.internet.InternetServiceImpl;
import com.drarivik.kwifi.logic.BlackDnsList;
import com.drarivik.kwifi.utils.PrefsUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class KWifiService extends Service {
    private ApDownloadManager apManager;
    private ScannerStub apScanner;
    private InternetServiceImpl internetMonitor;
    /**
     * Both helpers are built with this service at construction and call back into
     * reportServiceAlive.
     */
    private BroadcastReceiver topLevelReceiver = new TopLevelReceiver(this);
    private Handler aliveHandler = new AliveHandler(this);

    public void onCreate() {
        super.onCreate();
        KInfocReporter.init(KWifiApplication.getInstance().getApplicationContext());
        KInfocReporter.start(KWifiApplication.getInstance().getApplicationContext());
        ensureDir("/pageimg", "page_img");
        ensureDir("/tmp", "tmp_dir");
        ensureDir("/crash", "crash_file_dir");
        ensureDir("/anr", "anr_file_dir");
        // The returned instances are discarded; the calls just create these singletons before any
        // client binds.
        KAPProducerMgr.getInstance();
        BlackDnsList.getInstance();
        this.apManager = ApDownloadManager.getInstance();
        KWifiMonitor.getInstance().startMonitoring();
        IntentFilter filter = new IntentFilter();
        filter.addAction(KWiFiActions.ACTION_TOP_LEVEL);
        registerReceiver(this.topLevelReceiver, filter);
        this.apScanner = new ScannerStub(this);
        this.internetMonitor = new InternetServiceImpl(this);
        // Starts the hourly alive loop; this first call reports at once unless today was already
        // recorded.
        reportServiceAlive();
    }

    // Creates the cache sub directory and remembers its path, or recreates a remembered one.
    private static void ensureDir(String subDir, String prefKey) {
        if (PrefsUtil.getString2(prefKey) == "null") {
            File externalCacheDir = KWifiApplication.getInstance().getExternalCacheDir();
            // Falls back to the internal cache when getExternalCacheDir returns null, as it does
            // when external storage is unavailable.
            File baseDir = externalCacheDir == null ? KWifiApplication.getInstance().getCacheDir() : externalCacheDir;
            File dir = new File(baseDir.getAbsolutePath() + subDir);
            dir.mkdirs();
            // The resolved path is saved, so later starts reuse it instead of resolving the base
            // again.
            PrefsUtil.saveString(prefKey, dir.getAbsolutePath());
            return;
        }
        File dirFile = new File(PrefsUtil.getString2(prefKey));
        // A remembered directory that was deleted, for example by clearing the cache, is recreated
        // at the same path.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    public void onDestroy() {
        unregisterReceiver(this.topLevelReceiver);
        // Dropping the pending message stops AliveHandler from calling into this service after it
        // is destroyed.
        this.aliveHandler.removeMessages(1);
        super.onDestroy();
    }

    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        if (intent.getAction().equals(KWiFiActions.AP_MANAGER_SERVICE)) {
            try {
                // Start failures are only printed; the binder is still returned.
                this.apManager.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return this.apManager;
        } else if (intent.getAction().equals(KWiFiActions.AP_SCANNER_SERVICE)) {
            return this.apScanner;
        } else {
            if (intent.getAction().equals(KWiFiActions.INTERNET_SERVICE)) {
                return this.internetMonitor;
            }
            // Every other action, INTERNET_SERVICE included, gets the internet binder.
            return this.internetMonitor;
        }
    }

    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // Reports once per day that the service is alive and checks again in an hour.
    final void reportServiceAlive() {
        Calendar c = Calendar.getInstance();
        // Encodes the day as year*1000 plus day of year, so day 7 adds 7 to year*1000. Day of year
        // never exceeds 366, so each day gets a distinct value.
        int date = (c.get(Calendar.YEAR) * 1000) + c.get(Calendar.DAY_OF_YEAR);
        if (date != PrefsUtil.getInt2("int_service_alive")) {
            Map<String, String> params = new HashMap<>();
            // net carries the active network type, or -1 when none can be read.
            params.put("net", Integer.toString(getNetworkType()));
            KInfocReporter.report(params, "mwifi_service_active", false);
            PrefsUtil.saveInt("int_service_alive", date);
        }
        // Removing first keeps exactly one pending message, so extra calls from TopLevelReceiver
        // reset the one-hour timer instead of stacking loops.
        this.aliveHandler.removeMessages(1);
        this.aliveHandler.sendEmptyMessageDelayed(1, 3600000L);
    }

    private int getNetworkType() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return -1;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }
            return networkInfo.getType();
        } catch (Exception e) {
            return -1;
        }
    }
}
