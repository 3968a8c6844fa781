package com.drarivik.kwifi.widget;

/**
 * Short shake of a speed icon: the icon turns a few degrees either way about its centre.
 */
final class IconShakeThread extends Thread {
	private static final int[] ANGLES = {-12, 12, -8, 8, -4, 4, 0};
	final KIconImageView view;

	IconShakeThread(KIconImageView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		for (int angle : ANGLES) {
			view.matrix.reset();
			view.matrix.postRotate(angle, view.frameCenter.x, view.frameCenter.y);
			view.matrix.postTranslate(view.viewCenter.x / 2, view.viewCenter.y / 2);
			view.postInvalidate();
			KIconImageView.sleepQuietly(40);
		}
		view.rotating = false;
		view.postInvalidate();
	}
}
