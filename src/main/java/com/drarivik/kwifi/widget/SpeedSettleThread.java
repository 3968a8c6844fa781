package com.drarivik.kwifi.widget;

/**
 * Moves the dial 2 degrees per frame to the target angle of one speed sample, then clears
 * animating so the next sample is taken.
 */
final class SpeedSettleThread extends Thread {
    final KDetectSpeedView view;
    private float targetAngle;

    SpeedSettleThread(KDetectSpeedView view) {
        this.view = view;
    }

    final void updateTarget(float angle) {
        targetAngle = angle;
    }

    /**
     * Steps progress by 2 toward the angle, updating the icons and redrawing at each step. It
     * stops within 2 degrees of the angle.
     */
    static void stepTo(KDetectSpeedView view, float angle) {
        while (Math.abs(angle - view.getAngle()) >= 2) {
            if (view.progress < angle) {
                KDetectSpeedView.advanceProgress(view);
            } else {
                view.progress -= 2;
            }
            view.updateStateForSpeed(view.getAngle());
            view.updateIconAlpha(view.getAngle());
            view.postInvalidate();
            KDetectSpeedView.sleepQuietly(view.frameDelay);
        }
    }

    @Override
    public final void run() {
        stepTo(view, targetAngle);
        view.animating = false;
    }
}
