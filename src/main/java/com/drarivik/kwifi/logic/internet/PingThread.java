/*
 * Runs the ping side of a check once. It calls isLieBaoWifi and, when that is false, pings the
 * probe_server host with a 5-second timeout. It records the flag on the check copy and posts
 * message 3, with arg1 1 or 0 for the flag and arg2 the ping result, which stays -1 when the ping
 * is skipped.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.util.log.Logger;

final class PingThread extends Thread {
    Handler handler;
    KCheckBase base;
    final InternetChecker manager;

    /**
     * Set by cancel; run reads it only in a log line.
     */
    boolean stopped = false;

    private final String[] pingHosts = {
            PrefsUtil.getString("probe_server", "203.0.113.10"),
            PrefsUtil.getString("probe_server", "203.0.113.10")
    };

    public PingThread(InternetChecker manager, Handler h, KCheckBase param) {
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
        int check = -1;
        boolean liebaoWifi = InternetChecker.isLieBaoWifi();
        if (!liebaoWifi) {
            base.liebaoWifi = false;
            Logger.debug("KInternetCheck", "It is not LieBaoWifi, start to ping");
            int timeoutInterval = 5000;
            check = NetworkProbe.ping(pingHosts[0], timeoutInterval);
            Logger.debug("KInternetCheck", "Http Check Result:" + check + "-" + stopped);
        } else {
            base.liebaoWifi = true;
        }
        Message msg = handler.obtainMessage(3);
        msg.arg1 = liebaoWifi ? 1 : 0;
        msg.arg2 = check;
        msg.obj = base;
        handler.sendMessage(msg);

    }
}
