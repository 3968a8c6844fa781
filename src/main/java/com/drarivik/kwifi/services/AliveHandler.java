/*
 * Delivers message 1, scheduled hourly by KWifiService.reportServiceAlive, back to that method,
 * which schedules it again, so the check repeats every hour; any other message is ignored.
 */
package com.drarivik.kwifi.services;

import android.os.Handler;
import android.os.Message;

final class AliveHandler extends Handler {
    final KWifiService service;

    AliveHandler(KWifiService service) {
        this.service = service;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.service.reportServiceAlive();
                return;
            default:
                return;
        }
    }
}
