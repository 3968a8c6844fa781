package com.drarivik.kwifi.widget;

/**
 * Intro of the speed dial: fades the arc and icons in, asks for the first sample, then keeps
 * redrawing until the view is stopped.
 */
final class SweepThread extends Thread {
    final KDetectSpeedView view;

    SweepThread(KDetectSpeedView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.drawState = 0;
        // fadeStep 0..10 gives alpha 0..250 in the intro drawing.
        for (int step = 0; step <= 10; step++) {
            view.fadeStep = step;
            view.postInvalidate();
            KDetectSpeedView.sleepQuietly(view.frameDelay);
        }
        view.drawState = 1;
        view.stateListener.onSignalChanged(0);
        while (!view.stopped) {
            view.postInvalidate();
            KDetectSpeedView.sleepQuietly(view.frameDelay);
        }
    }
}
