package com.drarivik.kwifi.widget;

/**
 * Pulse of a lit speed icon: a copy grows to twice its size about its centre while fading out.
 */
final class IconPulseThread extends Thread {
	final KIconImageView view;

	IconPulseThread(KIconImageView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		for (int step = 0; step <= 10; step++) {
			float scale = 1f + step / 10f;
			view.matrix.reset();
			view.matrix.postScale(scale, scale, view.frameCenter.x, view.frameCenter.y);
			view.matrix.postTranslate(view.viewCenter.x / 2, view.viewCenter.y / 2);
			view.paint.setAlpha(255 - step * 25);
			view.postInvalidate();
			KIconImageView.sleepQuietly(30);
		}
		view.paint.setAlpha(255);
		view.fading = false;
		view.postInvalidate();
	}
}
