package com.drarivik.kwifi.logic.crash;

import android.os.Handler;
import android.os.Looper;

import com.drarivik.kwifi.logic.KWifiApplication;

/**
 * Main-looper watchdog: a thread posts a tick to the main thread and reports an ANR when the tick
 * has not run within the timeout.
 */
public final class AnrMonitor {

    private static final long INTERVAL = 3000;
    private static final long TIMEOUT = 5000;

    private static AnrMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AnrListener listener;
    private volatile boolean ticked;
    private Thread watchdog;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public static synchronized AnrMonitor getInstance() {
        if (instance == null) {
            instance = new AnrMonitor();
        }
        return instance;
    }

    /**
     * Sets the listener and starts the watchdog on the first call.
     */
    public synchronized void setListener(AnrListener l) {
        listener = l;
        if (watchdog == null) {
            watchdog = new Thread("AnrMonitor") {
                @Override
                public void run() {
                    watch();
                }
            };
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    private void watch() {
        while (true) {
            ticked = false;
            mainHandler.post(tick);
            try {
                Thread.sleep(TIMEOUT);
                if (!ticked) {
                    AnrListener l = listener;
                    if (l != null) {
                        l.onAnr(KWifiApplication.getInstance().getPackageName(), System.currentTimeMillis());
                    }
                    // one report per stall: wait until the main thread runs the tick again
                    while (!ticked) {
                        Thread.sleep(INTERVAL);
                    }
                }
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
