package com.drarivik.kwifi.fragment;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    final WifiListFragment owner;

    RefreshTimerTask(WifiListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so it only posts MSG_UPDATE_SPEED to the owner's handler.
        owner.handler.sendEmptyMessage(WifiListFragment.MSG_UPDATE_SPEED);
    }
}
