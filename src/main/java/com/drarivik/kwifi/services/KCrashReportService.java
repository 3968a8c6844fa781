/*
 * Runs crash-related work on an IntentService worker thread, one queued intent at a time. The
 * report action sends a request to the url carried in extra_url and discards the answer, while the
 * upload action hands off to CrashUploader. startReport and startUpload build the matching
 * explicit intents from the application instance, so callers need no Context.
 */
package com.drarivik.kwifi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.crash.CrashUploader;

import java.net.HttpURLConnection;
import java.net.URL;

public class KCrashReportService extends IntentService {
    public KCrashReportService() {
        super("KCrashReportService");
    }

    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.drarivik.kwifi.crash.report".equals(action)) {
            String url = intent.getStringExtra("extra_url");
            // A missing or empty url skips the request entirely.
            if (!TextUtils.isEmpty(url)) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both connect and read are capped at 30 seconds, so a stalled server holds
                    // the worker thread for a bounded time.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (connection != null) {
                        // getResponseCode is what actually sends the request; the code and body
                        // are ignored.
                        connection.getResponseCode();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    // Failures such as a malformed url or a timeout are only printed, and the
                    // intent still finishes.
                    e.printStackTrace();
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Throwable th) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    throw th;
                }
            }
        }
        // A separate if rather than else: the two action strings differ, so at most one branch
        // runs.
        if ("com.drarivik.kwifi.crash.upload".equals(action)) {
            CrashUploader.getInstance().upload();
        }
    }

    public static void startReport(String url) {
        Context context = KWifiApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, KCrashReportService.class);
        intent.setAction("com.drarivik.kwifi.crash.report");
        intent.putExtra("extra_url", url);
        context.startService(intent);
    }

    public static void startUpload() {
        Context context = KWifiApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, KCrashReportService.class);
        intent.setAction("com.drarivik.kwifi.crash.upload");
        context.startService(intent);
    }
}
