/*
 * Starts five ProbeWorkers for indices 0 to 4, 500 ms apart, so the last starts about 2 s after
 * the first; each worker then reports on its own.
 */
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

    @Override
    public final void run() {
        int urlCount = 5;
        ProbeWorker[] workers = new ProbeWorker[urlCount];
        for(int i = 0; i < urlCount; i++) {
            // If cancel arrives between starts, the workers already started are cancelled so they
            // post nothing, and no more are started. workers[j] is set for every j below i.
            if(!stopped) {
                Logger.debug("KInternetCheck", " Start to check:"+i);
                workers[i] = new ProbeWorker(handler, base, i);
                workers[i].start();
            } else {
                for(int j = 0; j < i; j++) {
                    workers[j].cancel();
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
