/*
 * checkUpdate fetches the update XML, parses it with SAX into an UpdateInfo, compares its
 * versionCode with the installed one, and records latestUpdate and state. update then uses both:
 * in state 4 it installs the package at once. Otherwise it streams the package into the app's
 * external files dir, posts progress to the caller's Handler, checks the MD5 and starts the
 * installer. checkUpdate has to succeed first, or update only posts 204. state is volatile, so
 * reset from another thread ends the download loop at its next chunk.
 */
package com.drarivik.kwifi.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.utils.Md5Util;
import com.drarivik.kwifi.utils.WifiHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks the update server for a newer version, downloads the package and starts its install.
 * State: 0 idle, 1 update found, 3 downloading, 4 package downloaded and verified.
 */
public final class KUpdateManager {

    /** GET; reply XML <update><versionCode>N</versionCode><title>…</title><describes><describe>line</describe>…</describes><url>package URL</url><md5>hex</md5></update>. */
    private static final String UPDATE_URL = "http://update.example/kwifi/update.xml";

    private static final String APK_NAME = "kwifi_update.apk";

    private static KUpdateManager instance;

    /**
     * Written by checkUpdate and read by update and the getters, possibly on different threads.
     */
    private volatile UpdateInfo latestUpdate;
    /**
     * The download loop rechecks this before every read, so setting it to 0 through reset stops
     * the download.
     */
    private volatile int state = 0;

    /**
     * The update check could not reach the server.
     */
    public static final class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    public static synchronized KUpdateManager getInstance() {
        if (instance == null) {
            instance = new KUpdateManager();
        }
        return instance;
    }

    /**
     * The update found by the last checkUpdate, or null.
     */
    public UpdateInfo getLatestUpdate() {
        return latestUpdate;
    }

    public int getState() {
        return state;
    }

    /**
     * Cancels a running download and returns to idle.
     */
    public void reset() {
        state = 0;
    }

    /**
     * Blocking. True when the server offers a versionCode above the installed one; that update is
     * then getLatestUpdate(), and the state is 4 if its package is already downloaded, else 1.
     * background is not used by the check.
     */
    public boolean checkUpdate(boolean background) throws NetworkException, SAXException {
        String xml;
        try {
            // Any IOException from the fetch, including a non-200 reply thrown by download, is
            // reported as a NetworkException.
            xml = new String(download(UPDATE_URL), "UTF-8");
        } catch (IOException e) {
            throw new NetworkException("update check failed: " + e);
        }
        final UpdateInfo info = new UpdateInfo();
        DefaultHandler handler = new DefaultHandler() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Clearing at each start tag leaves only leaf-element text at an end tag;
                // container tags such as describes end with blank text and match no branch.
                text.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                String value = text.toString().trim();
                if ("versionCode".equals(qName)) {
                    try {
                        // A non-numeric versionCode aborts the parse as a SAXException instead of
                        // leaving 0.
                        info.versionCode = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        throw new SAXException("bad versionCode: " + value);
                    }
                } else if ("title".equals(qName)) {
                    info.title = value;
                } else if ("describe".equals(qName)) {
                    // Each describe element adds one line, in document order.
                    info.describes.add(value);
                } else if ("url".equals(qName)) {
                    info.url = value;
                } else if ("md5".equals(qName)) {
                    info.md5 = value;
                }
                // Cleared after each end tag as well, so text between a closing tag and the next
                // tag never joins the next value.
                text.setLength(0);
            }
        };
        try {
            // Configuration and read errors are wrapped so callers handle only NetworkException
            // and SAXException.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
        Context context = KWifiApplication.getInstance();
        // An equal or older server version clears any earlier result. For example, installed 12
        // and server 12 gives false; server 13 gives true.
        if (info.versionCode <= WifiHelper.getVersionCode(context)) {
            latestUpdate = null;
            return false;
        }
        latestUpdate = info;
        File apk = getApkFile();
        // A package left from an earlier download with a matching MD5 skips the download (state
        // 4). getFileMd5 returns null for a missing file, which never matches, so the state
        // becomes 1.
        state = (apk != null && info.md5 != null && info.md5.equalsIgnoreCase(Md5Util.getFileMd5(apk))) ? 4 : 1;
        return true;
    }

    /**
     * In state 4 starts the install at once. Otherwise blocks while downloading the latest update,
     * posting 202 (arg1 = percent), then 203 if the MD5 does not match, then 204 (close); a good
     * package is then installed. reset() during the download stops it.
     */
    public void update(Handler handler) {
        UpdateInfo info = latestUpdate;
        File apk = getApkFile();
        // The package saved in state 4 is installed without re-hashing it.
        if (state == 4 && apk != null) {
            install(apk);
            return;
        }
        // If there is no update, no package URL or no external storage, only the close message 204
        // is sent.
        if (info == null || info.url == null || apk == null) {
            handler.sendEmptyMessage(204);
            return;
        }
        // Set before connecting so that a reset during the connection also ends the loop.
        state = 3;
        boolean complete = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(info.url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The value is -1 when the length is unknown; the total > 0 check then suppresses
            // progress messages.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[4096];
            int done = 0;
            int lastPercent = -1;
            int len;
            while (state == 3 && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // The long arithmetic keeps done * 100 from overflowing int on packages larger
                // than about 21 MB. With total 2,000,000 and done 1,000,000 the percent is 50; a
                // message is sent only when the percent changes.
                if (total > 0 && done * 100L / total != lastPercent) {
                    lastPercent = (int) (done * 100L / total);
                    handler.obtainMessage(202, lastPercent, 0).sendToTarget();
                }
            }
            // True only if the stream ended while the state was still 3; a reset makes it false.
            complete = (state == 3);
        } catch (IOException e) {
            Logger.error("KUpdateManager", "download failed: " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // A partial file is deleted; the state falls back to 1 unless reset already set it to 0.
        if (!complete) {
            apk.delete();
            if (state == 3) {
                state = 1;
            }
            handler.sendEmptyMessage(204);
            return;
        }
        // A missing MD5 counts as a mismatch, so the package is never installed unchecked.
        if (info.md5 == null || !info.md5.equalsIgnoreCase(Md5Util.getFileMd5(apk))) {
            apk.delete();
            state = 1;
            handler.sendEmptyMessage(203);
            handler.sendEmptyMessage(204);
            return;
        }
        // Set before install, so a later update call reinstalls the saved file without downloading
        // again.
        state = 4;
        handler.sendEmptyMessage(204);
        install(apk);
    }

    /**
     * The package file in the app's external files dir, readable by the installer; null without
     * external storage.
     */
    private static File getApkFile() {
        File dir = KWifiApplication.getInstance().getExternalFilesDir(null);
        return dir == null ? null : new File(dir, APK_NAME);
    }

    private static void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Required because the activity is started from the Application context, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KWifiApplication.getInstance().startActivity(intent);
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Non-200 replies become an IOException, which checkUpdate turns into a
            // NetworkException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
