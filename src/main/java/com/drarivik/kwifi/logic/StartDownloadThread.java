/*
 * Runs the update manager's update on its own thread, passing this handler along.
 */
package com.drarivik.kwifi.logic;

final class StartDownloadThread extends Thread {
    final UpdateUiHandler handler;

    StartDownloadThread(UpdateUiHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.updateManager.update(handler);
    }

}
