package com.drarivik.kwifi.logic.internet;

import android.os.Handler;

import com.drarivik.util.log.Logger;

final class ProbeThread extends Thread {
    Handler handler;
    KCheckBase base;
    final InternetChecker manager;

    boolean stopped = false;

    public ProbeThread(InternetChecker manager, Handler h, KCheckBase param) {
        super();
        this.manager = manager;
        handler = h;
        base = param;
    }

    public final void cancel() {
        stopped = true;
    }

    /**
     * Starts the five ProbeWorkers 500 ms apart, each with its index. Cancel is noticed only
     * before a start; the workers already running are then cancelled and no more start.
     */
    @Override
    public final void run() {
        int urlCount = 5;
        ProbeWorker[] workers = new ProbeWorker[urlCount];
        for(int ii = 0; ii < urlCount; ii++) {
            if(!stopped) {
                Logger.debug("KInternetCheck", " Start to check:"+ii);
                workers[ii] = new ProbeWorker(handler, base, ii);
                workers[ii].start();
            } else {
                for(int jj = 0; jj < ii; jj++) {
                    workers[jj].cancel();
                }
                break;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
