/*
 * Downloads one URL in a loop and feeds byte counts into the shared SpeedTester fields, which the
 * tester reads to report speeds. It tries the primary URL first and, after an I/O failure, the
 * backup URL once, so each thread makes at most two attempts. Reading stops when the tester's
 * stopped flag is set or the stream ends. A stream that ends sets stopped itself, which halts the
 * other download threads too.
 */
package com.drarivik.kwifi.logic.internet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

final class DownloadThread extends Thread {
    final SpeedTester tester;
    /**
     * When false, data is still read and hasData set, but no speed figures are updated.
     */
    boolean measure;
    String url;
    String backupUrl;

    public DownloadThread(SpeedTester tester, String url, String backupUrl, boolean measure) {
        super();
        this.tester = tester;
        this.url = url;
        this.backupUrl = backupUrl;
        this.measure = measure;
    }

    @Override
    public final void run() {
        InputStream response = null;
        int count = 0;
        long currTime = 0;

        boolean useBackup = false;
        boolean counted = false;

        // count rises only on a failed attempt, and a successful pass breaks out, so the body runs
        // once or twice.
        while(count < 2) {
            try
            {
                URL targetUrl;
                if(useBackup) {
                    targetUrl = new URL(backupUrl);
                } else {
                    targetUrl = new URL(url);
                }
                URLConnection urlConnection = targetUrl.openConnection();
                urlConnection.setConnectTimeout(5000);
                response = urlConnection.getInputStream();
                
                byte[] buffer = new byte[1500];
                // Counted only once the stream is open, so failed connects never count as active,
                // and only once per thread, so a retry after a failed read does not count it again.
                if (!counted) {
                    counted = true;
                    synchronized (tester) {
                        tester.activeThreads++;
                    }
                }
                while (!tester.stopped)
                {
                    int readCount = response.read(buffer);
                    if (readCount == -1)
                    {
                        break;
                    }

                    tester.hasData = true;

                    if(measure) {
                        currTime = (new Date()).getTime();
                        tester.readBytes += readCount;

                        // Samples happen at most once a second. For example, 600000 bytes read
                        // 1200 ms after the last sample give speed 600000 * 1000 / 1200 = 500000
                        // bytes per second. lastTime and lastBytes then move up to start the next
                        // window.
                        int timeSpan = (int)(currTime - tester.lastTime);
                        int bytesSpan = (int)(tester.readBytes - tester.lastBytes);
                        if (timeSpan >= 1000)
                        {
                            tester.lastTime = currTime;
                            tester.lastBytes = tester.readBytes;
                            int speed = bytesSpan * 1000 / timeSpan;

                            tester.totalTime += timeSpan;
                            tester.totalBytes += bytesSpan;

                            if(speed > tester.peakSpeed) {
                                tester.peakSpeed = speed;
                            }
                            tester.currentSpeed = speed;
                        }
                    }
                    try{
                        // Pauses 10 ms between reads; an interrupt is printed and the loop goes
                        // on.
                        Thread.sleep(10);
                    }catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on end of stream or on stop; setting stopped here also ends the read
                // loops of the sibling threads.
                tester.stopped = true;
                response.close();
                break;
            } catch (IOException e)
            {
                e.printStackTrace();
                // A read that failed leaves the stream open; close it before the retry replaces it.
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                // The next attempt, if there is one, uses the backup URL.
                useBackup = true;
                count++;
            }
        }
    }
}
