package com.drarivik.kwifi.fragment;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final WifiListFragment owner;

    RefreshTimerTask(WifiListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so it only posts what=100 to the owner's handler.
        owner.handler.sendEmptyMessage(100);
    }
}
