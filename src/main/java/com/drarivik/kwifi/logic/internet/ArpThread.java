/*
 * Runs one ARP check away from the caller's thread and reports it to the checker's handler as
 * message 4. arg1 is 1 for a pass and 0 otherwise, and obj is the check copy;
 * InternetChecker.onSecurityResult consumes it.
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kwifi.logic.ArpChecker;

final class ArpThread extends Thread{
        ArpChecker arpProber;
        Handler handler;
        KCheckBase base;

        final InternetChecker manager;

        public ArpThread(InternetChecker manager, Handler h, KCheckBase param) {
            super();
            this.manager = manager;
            // Reads manager.current, so the checker must set current before building this thread,
            // as startCheck does.
            arpProber = new ArpChecker(manager.current.dhcpInfo);
            handler = h;
            base = param;
        }

    // The ARP check cannot be interrupted; it always runs to completion.
    public static void cancel() {
    }

    @Override
    public final void run() {
        boolean arpOK = arpProber.awaitArpCheck();
        Message msgArp = handler.obtainMessage(4);
        msgArp.arg1 = arpOK ? 1 : 0;
        msgArp.obj = base;
        handler.sendMessage(msgArp);
    }
    }
