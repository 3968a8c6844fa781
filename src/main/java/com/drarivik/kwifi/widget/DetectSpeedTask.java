/*
 * Timer task that, on each run, posts an empty message with what = 0 to the layout's tickHandler,
 * handing each tick to that handler's thread.
 */
package com.drarivik.kwifi.widget;

import java.util.TimerTask;

final class DetectSpeedTask extends TimerTask {
	final KDetectSpeedLayout layout;

	DetectSpeedTask(KDetectSpeedLayout detectSpeedLayout) {
		this.layout = detectSpeedLayout;
	}

	@Override
	public final void run() {
		layout.tickHandler.sendEmptyMessage(0);
	}
}
