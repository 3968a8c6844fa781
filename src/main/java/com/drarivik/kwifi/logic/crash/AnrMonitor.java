package com.drarivik.kwifi.logic.crash;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drarivik.kwifi.logic.KWifiApplication;

/**
 * Main-looper watchdog: a thread posts a tick to the main thread every second and reports an ANR
 * when the oldest tick not yet run has waited for the timeout. Time is SystemClock.uptimeMillis,
 * the clock of Android's own ANR timeouts, which stops in deep sleep.
 */
public final class AnrMonitor {

    private static final long INTERVAL = 1000;
    private static final long TIMEOUT = 5000;

    private static AnrMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AnrListener listener;
    /** Uptime when the oldest tick not yet run was posted; -1 once a tick has run. */
    private volatile long pendingSince = -1;
    private Thread watchdog;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            pendingSince = -1;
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
        boolean reported = false;
        while (true) {
            long since = pendingSince;
            long now = SystemClock.uptimeMillis();
            if (since < 0) {
                pendingSince = now;
                reported = false;
            } else if (!reported && now - since >= TIMEOUT) {
                // one report per stall: the next one needs a tick to run first
                reported = true;
                AnrListener l = listener;
                if (l != null) {
                    l.onAnr(KWifiApplication.getInstance().getPackageName(), System.currentTimeMillis());
                }
            }
            mainHandler.post(tick);
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
