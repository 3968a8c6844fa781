package com.drarivik.kwifi.widget;

/**
 * Final run of the dial: waits for the running sample to settle, moves to the average speed and
 * plays the result animation.
 */
final class SpeedCountThread extends Thread {
    final KDetectSpeedView view;
    final int speedInKB;

    SpeedCountThread(KDetectSpeedView view, int speedInKB) {
        this.view = view;
        this.speedInKB = speedInKB;
    }

    @Override
    public final void run() {
        while (view.animating) {
            KDetectSpeedView.sleepQuietly(view.frameDelay);
        }
        view.targetSpeed = KDetectSpeedView.speedToAngle(speedInKB);
        SpeedSettleThread.stepTo(view, view.targetSpeed);
        KDetectSpeedView.playResultAnimation(view);
    }
}
