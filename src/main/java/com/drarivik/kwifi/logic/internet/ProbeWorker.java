/*
 * Runs one probe for a check and posts its result to the checker's handler, with the worker index
 * in arg1 and the check copy in obj. The constructor sets mode 0, so run takes the HTTP branch and
 * posts message 1, which InternetChecker stores in results[index].
 */
package com.drarivik.kwifi.logic.internet;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.util.log.Logger;

public final class ProbeWorker extends Thread {
    // Read from the probe_server setting when the worker is created.
    public final String[] pingIps = {
            PrefsUtil.getString("probe_server", "203.0.113.10"),
            PrefsUtil.getString("probe_server", "203.0.113.10")
    };
    public final String[] httpUrls = {
        "http://" + PrefsUtil.getString("probe_server", "203.0.113.10") + "/abc",
        "http://" + PrefsUtil.getString("probe_server", "203.0.113.10") + "/abc"
    };

    private int mode = 0;
    private Handler handler;
    private int index = 0;
    /**
     * Timeout in ms passed to either probe kind.
     */
    private int timeout = 7000;
    private KCheckBase base;
    private boolean cancelled = false;

    public ProbeWorker(Handler h, KCheckBase param, int i) {
        handler = h;
        base = param;
        index = i;
        mode = 0;
    }

    final public void cancel() {
        cancelled = true;
    }

    @Override
    final public void run() {
        if(mode == 1) {
            // index % 2 picks the entry: indices 0, 2 and 4 use the first, 1 and 3 the second.
            int pingResult = NetworkProbe.ping(pingIps[index % 2], timeout);
            // Checked after the blocking call returns, so a worker cancelled in the meantime posts
            // nothing.
            if(cancelled == false) {
                Logger.debug("KInternetCheckThread", "Ping Check Result:"+pingResult+"-"+cancelled);
                sendResult(3, pingResult);
            }
        } else {
            int httpResult = NetworkProbe.checkHttp(httpUrls[index % 2], timeout);
            if(cancelled == false) {
                Logger.debug("KInternetCheckThread", "Http Check Result:"+httpResult+"-"+cancelled);
                sendResult(1, httpResult);
            }
        }
    }

	private void sendResult(int action, int checkResult) {
		Message msg = handler.obtainMessage(action);
		msg.arg1 = index;
		msg.arg2 = checkResult;
		msg.obj = base;
		handler.sendMessage(msg);
	}
}
